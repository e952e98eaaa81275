// Stand-in for the video player library's manager: holds the global config and the player that
// plays now, so a screen can release it when it leaves.
package com.dueeeke.videoplayer.player;

public class VideoViewManager {
    private static final VideoViewManager instance = new VideoViewManager();
    private static VideoViewConfig config;
    private VideoView current;

    public static void setConfig(VideoViewConfig videoViewConfig) {
        config = videoViewConfig;
    }

    public static VideoViewConfig getConfig() {
        return config;
    }

    public static VideoViewManager instance() {
        return instance;
    }

    void setCurrentVideoView(VideoView videoView) {
        if (current != null && current != videoView) current.release();
        current = videoView;
    }

    public void release() {
        if (current != null) current.release();
        current = null;
    }

    /** Whether the player took the back press; the stand-in has no full screen to leave. */
    public boolean onBackPressed() {
        return false;
    }
}
