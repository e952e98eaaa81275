/*
 * Adds watch reporting to the full-screen player. Reaching the end of playback or pressing back
 * leads to report, which releases the player and posts the watched and total seconds together with
 * resid and an owner id. When the server answers, onReported runs and the screen finishes. On
 * error, only the finish happens. Subclasses change the owner key, the endpoint and the onReported
 * hook, as the cloud disk screen does to drop the event.
 */
package net.sytavex.media.activity;

import com.bilibili.basicbean.event.VideoPlayOverEvent;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.baserx.WrapperException;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import net.sytavex.media.api.MediaApiConstant;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lesson of a homework (route media/homeworkvideofullscreen, with "taskid" and "resid"): when it
 * ends or the student leaves, reports how far it was watched (seconds), then posts
 * VideoPlayOverEvent and closes.
 */
public class HomeworkVideoFullScreenActivity extends VideoFullScreenActivity {
    /**
     * Completion and back can both trigger a report, and back can be pressed again while a request
     * is pending. This flag keeps report to a single run.
     */
    private boolean reporting;

    @Override
    protected void onPlayState(int playState) {
        // A finished video reports its full length as watched.
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) report(true);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen closes only through finish after the request answers
        // or fails.
        report(false);
    }

    /** The extra, sent under the same key, that names what the video belongs to. */
    protected String ownerKey() {
        return "taskid";
    }

    protected String watchRecordUrl() {
        return MediaApiConstant.HOMEWORK_WATCH_RECORD;
    }

    /**
     * Runs only after the server accepts the report. Subclasses may override it to send nothing.
     */
    protected void onReported() {
        EventBus.getDefault().post(new VideoPlayOverEvent());
    }

    private void report(boolean completed) {
        if (reporting) return;
        reporting = true;
        // Both values are read before release, because they come from the player being released.
        long total = player.getDuration();
        // Durations are in milliseconds. A back press at 125,400 ms of a 300,000 ms video reports
        // 125 of 300 seconds.
        long watched = completed ? total : player.getCurrentPosition();
        // Releasing here stops playback while the request is pending.
        player.release();
        JSONObject body = new JSONObject();
        try {
            // A missing extra is sent as -1.
            body.put(ownerKey(), getIntent().getIntExtra(ownerKey(), -1));
            body.put("resid", getIntent().getIntExtra("resid", -1));
            // Integer division truncates, so 999 ms becomes 0 seconds.
            body.put("watchlen", watched / 1000);
            body.put("totallen", total / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DefaultSubscriber<BaseResponse> subscriber = new DefaultSubscriber<BaseResponse>(this, true) {
            @Override
            protected void onSafeNext(BaseResponse response) {
                onReported();
                finish();
            }

            @Override
            protected void _onError(WrapperException e) {
                super._onError(e);
                // On failure, onReported is skipped and no event is posted, but the screen still
                // closes.
                finish();
            }
        };
        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(watchRecordUrl())
                .addJSONObjectBody(body)
                .build()
                .getParseObservable(new TypeToken<BaseResponse>() {
                })
                .compose(RxSchedulers.<BaseResponse>io_main())
                .subscribe(subscriber);
    }
}
