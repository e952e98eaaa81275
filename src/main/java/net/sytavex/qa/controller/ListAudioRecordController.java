package net.sytavex.qa.controller;

import android.content.Context;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.BaseVideoController;

import net.sytavex.qa.R;

/**
 * The controls of an audio answer in the detail list: its length, and a button that plays or
 * pauses it.
 */
public class ListAudioRecordController extends BaseVideoController {
    private TextView tvTime;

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
        findViewById(R.id.iv_play).setOnClickListener(v -> {
            if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
            else mMediaPlayer.start();
        });
    }

    /** Shows the length, in milliseconds, as minutes and seconds. */
    public void visTime(int length) {
        int seconds = length / 1000;
        tvTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }
}
