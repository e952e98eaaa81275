// Stand-in for the video player library's VideoView: plays its url with android.media.MediaPlayer,
// one player at a time, under the controller view it is given.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

import java.io.IOException;

public class VideoView extends FrameLayout {
    private String url;
    private MediaPlayer mediaPlayer;
    private BaseVideoController controller;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoController(BaseVideoController controller) {
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        if (controller.getParent() != null) ((FrameLayout) controller.getParent()).removeView(controller);
        addView(controller);
        controller.setMediaPlayer(this);
    }

    public void start() {
        VideoViewManager.instance().setCurrentVideoView(this);
        if (mediaPlayer != null) {
            mediaPlayer.start();
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            release();
        }
    }

    public void pause() {
        if (isPlaying()) mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void release() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
    }
}
