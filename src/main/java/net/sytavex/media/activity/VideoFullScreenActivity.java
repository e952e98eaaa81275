/*
 * Plays a video full screen. initView titles the top bar, sets the url on the VideoView, attaches
 * an inline controller, wires the play text and starts playback. The controller relabels the play
 * text on each player state and forwards that state to onPlayState, which subclasses override to
 * react to playback. The player is paused in onPause and released in onDestroy.
 */
package net.sytavex.media.activity;

import android.widget.TextView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.TopBar;

import net.sytavex.media.R;

/**
 * Plays the video at "url" under its "title" (route media/screen/video, landscape); a tap pauses or
 * plays on.
 */
public class VideoFullScreenActivity extends BaseActivity {
    /**
     * Protected so that subclasses can read its duration and position and release it themselves.
     */
    protected VideoView player;
    private TextView tvPlay;

    @Override
    protected int getLayoutResId() {
        return R.layout.media_act_video;
    }

    @Override
    protected void initView() {
        TopBar topBar = findViewById(R.id.topBar);
        topBar.setCenterText(getIntent().getStringExtra("title"));
        player = findViewById(R.id.player);
        player.setUrl(getIntent().getStringExtra("url"));
        player.setVideoController(new BaseVideoController(this) {
            @Override
            protected int getLayoutId() {
                return R.layout.media_video_controller;
            }

            @Override
            public void setPlayState(int playState) {
                // tvPlay is looked up only after the controller is attached, so states reported
                // before then skip the label. Unlike the audio row, preparing still shows play.
                if (tvPlay != null) tvPlay.setText(playState == VideoView.STATE_PLAYING ? R.string.media_pause : R.string.media_play);
                // Every state reaches the hook, whether or not the label was updated.
                onPlayState(playState);
            }
        });
        tvPlay = findViewById(R.id.tv_play);
        tvPlay.setOnClickListener(v -> {
            if (player.isPlaying()) player.pause();
            else player.start();
        });
        // Playback starts without a tap.
        player.start();
    }

    /** Each play state of the player. */
    protected void onPlayState(int playState) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground. Nothing resumes playback automatically on
        // return.
        player.pause();
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
