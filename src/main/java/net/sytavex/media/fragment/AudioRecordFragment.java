/*
 * Records microphone audio to an AAC file and reports it through EventBus. A null recorder is the
 * idle state: the record view starts a recording when recorder is null and stops one otherwise.
 * releaseRecorder frees the recorder and nulls it, so cancel, stop and view teardown each leave
 * the fragment idle.
 */
package net.sytavex.media.fragment;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.basicbean.event.AudioRecordOverEvent;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.luojilab.component.basiclib.utils.util.ToastUtils;

import net.sytavex.media.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The audio recorder MediaService gives: the first tap records into the audio cache, the second
 * stops and posts AudioRecordOverEvent with the file and its duration in ms; cancel drops it.
 * It removes itself when done.
 */
public class AudioRecordFragment extends Fragment {
    private MediaRecorder recorder;
    private String path;
    private long startTime;
    private TextView tvRecord;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_fragment_audio_record, container, false);
        tvRecord = view.findViewById(R.id.tv_record);
        tvRecord.setOnClickListener(v -> {
            if (recorder == null) start();
            else stop();
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (recorder != null) {
                releaseRecorder();
                // The file is deleted only if a recording was running; a cancel before the first
                // tap just closes.
                new File(path).delete();
            }
            close();
        });
        return view;
    }

    private void start() {
        // Named by the start time in ms, so recordings begun in different milliseconds get
        // different files.
        path = VVConfiguration.getAudioCachePath() + File.separator + System.currentTimeMillis() + Constant.AAC_SUFFIX;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // If setup or start fails, the recorder is freed and left null, so the next tap tries
            // again; startTime and the button text are untouched.
            releaseRecorder();
            ToastUtils.showShort(getString(R.string.media_record_fail));
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        tvRecord.setText(R.string.media_record_stop);
    }

    private void stop() {
        // Taken before stop, on the boot clock, which wall-clock changes don't move: started at
        // 10000 and stopped at 13500 gives 3500 ms.
        long duration = SystemClock.elapsedRealtime() - startTime;
        try {
            // stop throws when no valid audio was captured, as on a stop right after start;
            // swallowing the exception means the recorder is still freed and the event still
            // posted.
            recorder.stop();
        } catch (RuntimeException ignored) {
        }
        releaseRecorder();
        EventBus.getDefault().post(new AudioRecordOverEvent(path, duration));
        close();
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
    }

    private void close() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDestroyView() {
        // Frees the microphone if the view goes away mid-recording; the partial file stays and no
        // event is posted.
        if (recorder != null) releaseRecorder();
        super.onDestroyView();
    }
}
