// Stand-in for the video player library's VideoView: plays its url with android.media.MediaPlayer
// on a surface of its own, one player at a time, under the controller view it is given, which it
// tells of each play state.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

public class VideoView extends FrameLayout implements SurfaceHolder.Callback {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private String url;
    private MediaPlayer mediaPlayer;
    private BaseVideoController controller;
    private SurfaceHolder holder;
    private int playState = STATE_IDLE;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
        controller.setPlayState(playState);
    }

    public void start() {
        VideoViewManager.instance().setCurrentVideoView(this);
        if (mediaPlayer != null) {
            if (playState == STATE_PREPARING) return;
            mediaPlayer.start();
            setPlayState(STATE_PLAYING);
            return;
        }
        // Always plays with android.media.MediaPlayer and ignores the factory that VideoViewConfig
        // names; the library builds its player from that factory.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            if (holder != null) mediaPlayer.setDisplay(holder);
            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                // Goes from preparing straight to playing, while the library reports a prepared
                // state in between, which this stub never enters.
                setPlayState(STATE_PLAYING);
            });
            mediaPlayer.setOnCompletionListener(mp -> setPlayState(STATE_PLAYBACK_COMPLETED));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                setPlayState(STATE_ERROR);
                return true;
            });
            mediaPlayer.prepareAsync();
            setPlayState(STATE_PREPARING);
        } catch (Exception e) {
            release();
            setPlayState(STATE_ERROR);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** The length in ms, 0 until it is known. */
    public long getDuration() {
        return mediaPlayer == null || playState <= STATE_PREPARING ? 0 : mediaPlayer.getDuration();
    }

    /** Where it plays, in ms. */
    public long getCurrentPosition() {
        return mediaPlayer == null || playState <= STATE_PREPARING ? 0 : mediaPlayer.getCurrentPosition();
    }

    public void release() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        setPlayState(STATE_IDLE);
    }

    private void setPlayState(int state) {
        playState = state;
        if (controller != null) controller.setPlayState(state);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        if (mediaPlayer != null) mediaPlayer.setDisplay(null);
    }
}
