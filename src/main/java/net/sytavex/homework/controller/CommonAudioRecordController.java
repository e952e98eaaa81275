/*
 * Drives one recording row on top of the video player library's controller. The layout supplies a
 * play text, a time text and a delete icon. The play text toggles the player that the base class
 * holds in mMediaPlayer, and setPlayState relabels it whenever the player reports a new state.
 * visTime and setDeleteVis are set from outside for each row.
 */
package net.sytavex.homework.controller;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;

import net.sytavex.homework.R;

/**
 * The row of a recording: a button that plays or pauses it, its length, and a delete button when
 * allowed.
 */
public class CommonAudioRecordController extends BaseVideoController {
    private TextView tvPlay;
    private TextView tvTime;
    private View ivDelete;

    public CommonAudioRecordController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ho_audio_record_controller;
    }

    @Override
    protected void initView() {
        tvPlay = findViewById(R.id.tv_play);
        tvTime = findViewById(R.id.tv_time);
        ivDelete = findViewById(R.id.iv_delete);
        tvPlay.setOnClickListener(v -> {
            // Toggles on the player's current state, so a tap during playback pauses and any other
            // tap starts or resumes.
            if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
            else mMediaPlayer.start();
        });
    }

    /** Shows the length, given in seconds, as 1'05'' or 5''. */
    public void visTime(int duration) {
        // Minutes use integer division and the seconds are zero-padded: 125 gives 2'05'', while 59
        // stays below the threshold and gives 59''.
        tvTime.setText(duration >= 60 ? duration / 60 + "'" + String.format("%02d", duration % 60) + "''" : duration + "''");
    }

    public void setDeleteVis(boolean visible, View.OnClickListener listener) {
        ivDelete.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The listener is attached even when the icon is hidden, and a hidden icon cannot be
        // tapped.
        ivDelete.setOnClickListener(listener);
    }

    @Override
    public void setPlayState(int playState) {
        // Preparing counts as playing, so the button already offers pause while the audio loads.
        tvPlay.setText(playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PREPARING ? R.string.ho_pause : R.string.ho_play);
    }
}
