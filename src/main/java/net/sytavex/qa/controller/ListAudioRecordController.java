package net.sytavex.qa.controller;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;

import net.sytavex.qa.R;

/**
 * The controls of an audio answer in the detail list: its length, and a button that plays or
 * pauses it and blinks while it plays.
 */
public class ListAudioRecordController extends BaseVideoController {
    private TextView tvTime;
    private View ivPlay;

    public ListAudioRecordController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qa_list_audio_controller;
    }

    @Override
    protected void initView() {
        tvTime = findViewById(R.id.tv_time);
        ivPlay = findViewById(R.id.iv_play);
        ivPlay.setOnClickListener(v -> {
            if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
            else mMediaPlayer.start();
        });
    }

    /** Shows the length, in milliseconds, as minutes and seconds. */
    public void visTime(int length) {
        int seconds = length / 1000;
        tvTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void setPlayState(int playState) {
        if (playState == VideoView.STATE_PLAYING) {
            Animation blink = new AlphaAnimation(1f, 0.3f);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            ivPlay.startAnimation(blink);
        } else {
            ivPlay.clearAnimation();
        }
    }
}
