package net.sytavex.media.activity;

import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.baserx.WrapperException;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import net.sytavex.media.api.MediaApiConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video of a class cloud disk (route media/clouddiskvideofullscreen, with "clsid" and "resid"):
 * when it ends or the student leaves, reports how far it was watched (seconds) and closes.
 */
public class CloudDiskVideoFullScreenActivity extends VideoFullScreenActivity {
    private boolean reporting;

    @Override
    protected void onPlayState(int playState) {
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) report(true);
    }

    @Override
    public void onBackPressed() {
        report(false);
    }

    private void report(boolean completed) {
        if (reporting) return;
        reporting = true;
        long total = player.getDuration();
        long watched = completed ? total : player.getCurrentPosition();
        player.release();
        JSONObject body = new JSONObject();
        try {
            body.put("clsid", getIntent().getIntExtra("clsid", -1));
            body.put("resid", getIntent().getIntExtra("resid", -1));
            body.put("watchlen", watched / 1000);
            body.put("totallen", total / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DefaultSubscriber<BaseResponse> subscriber = new DefaultSubscriber<BaseResponse>(this, true) {
            @Override
            protected void onSafeNext(BaseResponse response) {
                finish();
            }

            @Override
            protected void _onError(WrapperException e) {
                super._onError(e);
                finish();
            }
        };
        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(MediaApiConstant.CLOUDDISK_WATCH_RECORD)
                .addJSONObjectBody(body)
                .build()
                .getParseObservable(new TypeToken<BaseResponse>() {
                })
                .compose(RxSchedulers.<BaseResponse>io_main())
                .subscribe(subscriber);
    }
}
