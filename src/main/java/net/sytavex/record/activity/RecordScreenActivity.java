/*
 * Records the screen together with the microphone into an MP4 file and hands back its path and
 * length. The record button looks only at whether the recorder field is null: null asks the system
 * for a screen-capture grant, non-null stops. A granted result reaches start, which prepares a
 * MediaRecorder, then creates a projection and a virtual display that mirror the screen into the
 * recorder's surface, and only then starts recording. stop, a failed prepare and onDestroy all end
 * in release, which tears everything down and nulls the fields.
 */
package net.sytavex.record.activity;

import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.luojilab.component.basiclib.utils.util.ToastUtils;

import net.sytavex.record.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows the cropped picture ("cutImageUri") and records the screen with the voice from the
 * microphone: the first tap asks for the screen capture and starts, the second stops and returns
 * "videopath" and "duration" (ms).
 */
public class RecordScreenActivity extends BaseActivity {
    /**
     * The capture result must come back with this code before recording starts.
     */
    private static final int CAPTURE_REQ_CODE = Constant.CAPTURE_PERMISSION_REQUEST_CODE;
    private TextView record;
    private MediaProjectionManager projectionManager;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;
    private String videopath;
    /**
     * The elapsedRealtime reading taken when recording starts; stop subtracts it to get the
     * duration.
     */
    private long startTime;

    @Override
    protected int getLayoutResId() {
        return R.layout.re_record_screen;
    }

    @Override
    protected void initView() {
        ImageView image = findViewById(R.id.image);
        image.setImageURI((Uri) getIntent().getParcelableExtra("cutImageUri"));
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        record = findViewById(R.id.record);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recorder is null before the first start, after a failed prepare and after a
                // refused grant, so each of these cases asks for the grant again.
                if (recorder == null) {
                    startActivityForResult(projectionManager.createScreenCaptureIntent(), CAPTURE_REQ_CODE);
                } else {
                    stop();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_REQ_CODE && resultCode == RESULT_OK) {
            start(resultCode, data);
        }
    }

    private void start(int resultCode, Intent data) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The file is named by the current time in milliseconds, so each recording gets its own
        // file in the video cache folder.
        videopath = VVConfiguration.getVideoCachePath() + File.separator + System.currentTimeMillis() + Constant.MP4_SUFFIX;
        recorder = new MediaRecorder();
        // MediaRecorder needs its sources set before the output format, and the format set before
        // the file, size and encoders; reordering these calls makes it throw.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(videopath);
        // The video is the screen's full pixel size, the same size that the virtual display below
        // is given.
        recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncodingBitRate(2000000);
        recorder.setVideoFrameRate(25);
        try {
            // prepare has to come before getSurface, because a surface video source only has a
            // surface once the recorder is prepared.
            recorder.prepare();
        } catch (IOException e) {
            ToastUtils.showShort(e.getMessage());
            // release nulls the recorder, so the button again asks for a grant instead of calling
            // stop on a recorder that never started.
            release();
            return;
        }
        // The projection is only taken after prepare succeeds, so a failed prepare never holds a
        // capture session.
        projection = projectionManager.getMediaProjection(resultCode, data);
        virtualDisplay = projection.createVirtualDisplay("RecordScreen", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        // Starting after the display is attached means frames already flow into the surface when
        // recording begins.
        recorder.start();
        startTime = SystemClock.elapsedRealtime();
        record.setText(R.string.re_stop_record);
    }

    private void stop() {
        recorder.stop();
        // The length is measured with the elapsed clock rather than read from the file, for
        // example 12000 ms for twelve seconds of recording.
        long duration = SystemClock.elapsedRealtime() - startTime;
        release();
        Intent result = new Intent();
        result.putExtra("videopath", videopath);
        result.putExtra("duration", duration);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Display first, then projection, then recorder; the null checks and nulling let it run twice,
     * after stop and again in onDestroy.
     */
    private void release() {
        if (virtualDisplay != null) virtualDisplay.release();
        if (projection != null) projection.stop();
        if (recorder != null) recorder.release();
        virtualDisplay = null;
        projection = null;
        recorder = null;
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen mid-recording still frees the capture; after stop this does nothing.
        release();
        super.onDestroy();
    }
}
