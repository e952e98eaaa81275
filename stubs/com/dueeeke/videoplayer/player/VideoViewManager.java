// Stand-in for the video player library's manager: holds the global config.
package com.dueeeke.videoplayer.player;

public class VideoViewManager {
    private static VideoViewConfig config;

    public static void setConfig(VideoViewConfig videoViewConfig) {
        config = videoViewConfig;
    }

    public static VideoViewConfig getConfig() {
        return config;
    }
}
