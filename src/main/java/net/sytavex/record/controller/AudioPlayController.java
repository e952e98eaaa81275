/*
 * Reports a tag recording's player states: setPlayState sets the label on every change, then maps
 * the playing state to onPlay and the completed or error state to onCompleted. Every other state
 * only clears the label.
 */
package net.sytavex.record.controller;

import android.content.Context;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;

import net.sytavex.record.R;

/**
 * The controller of a tag's recording: shows that it plays, and tells when it starts and when it
 * is over (played to the end or failed).
 */
public class AudioPlayController extends BaseVideoController {
    private TextView state;
    private OnAudioPlayListener onAudioPlayListener;

    public AudioPlayController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.re_audio_play_controller;
    }

    @Override
    protected void initView() {
        state = findViewById(R.id.state);
    }

    public void setOnAudioPlayListener(OnAudioPlayListener onAudioPlayListener) {
        this.onAudioPlayListener = onAudioPlayListener;
    }

    @Override
    public void setPlayState(int playState) {
        // Every state that is not playing clears the label, including pause and buffering.
        state.setText(playState == VideoView.STATE_PLAYING ? getContext().getString(R.string.re_playing) : "");
        // The label is kept up to date even when no listener is set.
        if (onAudioPlayListener == null) return;
        if (playState == VideoView.STATE_PLAYING) {
            onAudioPlayListener.onPlay();
        } else if (playState == VideoView.STATE_PLAYBACK_COMPLETED || playState == VideoView.STATE_ERROR) {
            onAudioPlayListener.onCompleted();
        }
    }

    public interface OnAudioPlayListener {
        void onPlay();

        void onCompleted();
    }
}
