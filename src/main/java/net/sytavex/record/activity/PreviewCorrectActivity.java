/*
 * Shows an already-corrected answer inside a Wkb board and plays media attached to its tags.
 * initView looks up the views, reads the answer id from the intent extras, sets up the top bar and
 * then asks for permissions. Once they are granted, the board is initialised after the wrapper has
 * been laid out, and the correction data is posted to the server and loaded into the board. Tag
 * clicks, tag closing and audio completion all go through the shared curPlayTag, which decides
 * which tag animates and when the player is released.
 */
package net.sytavex.record.activity;

import android.Manifest;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.classic.common.MultipleStatusView;
import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.luojilab.router.facade.annotation.RouteNode;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import net.loren.vvview.VVTagListener;
import net.loren.vvview.VVTagParams;
import net.sytavex.record.R;
import net.sytavex.record.api.RecordApiConstant;
import net.sytavex.record.bean.CorrectedDetail;
import net.sytavex.record.controller.AudioPlayController;

import org.json.JSONException;
import org.json.JSONObject;

import wkb.core2.export.Wkb;

/**
 * Other components open this screen through this route path and pass an int extra named answerid.
 */
@RouteNode(path = "/previewcorrected", desc = "预览已经批改的作业")
public class PreviewCorrectActivity extends BaseActivity {
    private TopBar topBar;
    private FrameLayout wkbwraper;
    /**
     * The same id is passed to Wkb.bind on every initialisation.
     */
    private final String WKBID = "1";
    private VideoView player;
    private MultipleStatusView msv;

    /**
     * Stays 0 when the intent carries no extras, and 0 is still sent in the request.
     */
    private int answerid;

    /**
     * Passed to Wkb.init; returning false leaves every board message unhandled here.
     */
    private Handler wkbMsgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected int getLayoutResId() {
        return R.layout.re_preview_correct;
    }

    /**
     * findView must run first because the top bar, the player and the board setup all use the
     * fields it fills. getIntentData must also run before the permission grant leads to getData.
     */
    @Override
    protected void initView() {
        findView();
        getIntentData();
        initTorBar();
        checkNeedPermission();
    }

    /**
     * 获取传参数
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        answerid = bundle.getInt("answerid");
    }

    /**
     * 校验应用权限
     */
    private void checkNeedPermission() {
        // The Boolean is true only when every requested permission is granted, so a single refusal
        // closes the screen.
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .request(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            initWkbCore();
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * 初始化画板并获取批改的图片
     */
    private void initWkbCore() {
        // Posting waits until the wrapper has been laid out, so getWidth and getHeight return real
        // sizes instead of 0.
        wkbwraper.post(new Runnable() {
            @Override
            public void run() {
                msv.showLoading();

                // getRealSize gives the full physical screen size, including the system bars, for
                // the first two size arguments.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getRealSize(size);

                // The board id is bound before init, so the setup calls that follow act on that
                // board.
                Wkb.bind(WKBID);
                Wkb.init(PreviewCorrectActivity.this, wkbwraper,
                        size.x, size.y, wkbwraper.getWidth(), wkbwraper.getHeight(),
                        wkbwraper.getWidth(), wkbwraper.getHeight(), wkbMsgHandler);
                Wkb.setMultiTouchWhenWriting(true);
                // Tags can be opened but not edited, because this screen only previews the
                // correction.
                Wkb.setVVTagsEditable(false);
                Wkb.setVVTagListener(new VVTagListener() {
                    @Override
                    public void onClose(VVTagParams vvTagParams) {
                        // Closing a tag other than the one being played leaves the current
                        // playback running.
                        if (curPlayTag != null && vvTagParams.tagid.equals(curPlayTag.tagid)) {
                            stopPlayAnim();
                            releasePlayer();
                        }
                    }

                    @Override
                    public void onTagClick(VVTagParams vvTagParams, boolean forceRead) {
                        // The clicked tag is recorded before the type check, so it becomes the
                        // current tag even for video or unknown types. The tag clicked before
                        // stops its animation first.
                        stopPlayAnim();
                        curPlayTag = vvTagParams;
                        switch (vvTagParams.type) {
                            // Playback reuses the single player view. It is released before the
                            // new URL is set, so an earlier clip stops before this one starts.
                            case 702001:
                                //播放语音
                                if (!TextUtils.isEmpty(vvTagParams.target)) {
                                    startPlayAnim();
                                    releasePlayer();
                                    player.setUrl(vvTagParams.target);
                                    player.setVideoController(getController());
                                    player.start();
                                }
                                break;
                            case 702002:
                                //视频
                                if (!TextUtils.isEmpty(vvTagParams.target)) {
                                    // The full-screen video route gets an empty title and the tag
                                    // target as its url.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", "");
                                    bundle.putString("url", vvTagParams.target);
                                    UIRouter.getInstance().openUri(PreviewCorrectActivity.this, "vvstu://media/portraitfullscreenvideo", bundle);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                //获取批改图片
                getData();
            }
        });
    }

    /**
     * 获取批改图片
     */
    private void getData() {
        // The request body is a JSON object holding only the answer id, for example
        // {"answerid":42}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("answerid", answerid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DefaultSubscriber<BaseResponse<CorrectedDetail>> subscriber = new DefaultSubscriber<BaseResponse<CorrectedDetail>>(this, false) {
            @Override
            public void onSafeNext(BaseResponse<CorrectedDetail> response) {
                try {
                    String abstract_json = response.getData().getAuditdata();
                    // Missing data or a parse failure is logged and shows the empty state instead
                    // of an empty board.
                    Wkb.projectParseJson(abstract_json);
                    // Runs only after a successful parse, so the board changes action type only
                    // when it has content.
                    Wkb.setCurActionType(3000004);
                } catch (Exception e) {
                    e.printStackTrace();
                    msv.showEmpty();
                    return;
                }

                msv.showContent();
            }
        };
        // Registered with the base activity before subscribing, so the base class tracks this
        // request's subscription.
        addDisposableObserver(subscriber);
        // The request is built and subscribed only after the board exists. The board must be ready
        // because onSafeNext writes into it and into the status view.
        Rx2AndroidNetworking.post(RecordApiConstant.HOMEWORK_CORRECTED_PICTURE)
                .addJSONObjectBody(jsonObject)
                .build().getParseObservable(new TypeToken<BaseResponse<CorrectedDetail>>() {
        })
                .compose(RxSchedulers.<BaseResponse<CorrectedDetail>>io_main())
                .subscribe(subscriber);
    }


    private AudioPlayController audioPlayController;

    /**
     * Created lazily once and reused for every audio tag, so the completion listener is set only
     * once.
     */
    private BaseVideoController getController() {
        if (audioPlayController == null) {
            audioPlayController = new AudioPlayController(this);
            audioPlayController.setOnAudioPlayListener(new AudioPlayController.OnAudioPlayListener() {
                @Override
                public void onPlay() {

                }

                @Override
                public void onCompleted() {
                    // On completion only the animation stops; curPlayTag stays set, so a later
                    // close of that tag still releases the player.
                    if (curPlayTag != null) {
                        stopPlayAnim();
                    }
                }
            });
        }

        return audioPlayController;
    }

    private void releasePlayer() {
        // Also called from onDestroy, which can run when no tag was ever played; release is then
        // called on an idle player.
        if (player != null) {
            player.release();
        }
    }


    /**
     * 当前正在播放的tag
     */
    private VVTagParams curPlayTag;

    /**
     * 停止播放动画
     */
    private void stopPlayAnim() {
        // A click on the first tag arrives with no previous tag, so there is nothing to stop.
        if (curPlayTag == null) {
            return;
        }
        Wkb.vvTagAnimate(curPlayTag.tagid, false);
    }

    /**
     * 开启播放动画
     */
    private void startPlayAnim() {
        // Expects curPlayTag to be set already; onTagClick assigns it just before calling this.
        Wkb.vvTagAnimate(curPlayTag.tagid, true);
    }

    /**
     * 初始化头部信息
     */
    private void initTorBar() {
        topBar.setCenterText(getSafeString(R.string.re_see_corrected_pic));
        topBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only closes the screen. The player is released later in
                // onDestroy.
                finish();
            }
        });
    }

    private void findView() {
        topBar = findViewById(R.id.topBar);
        wkbwraper = findViewById(R.id.wkbwraper);
        player = findViewById(R.id.player);
        msv = findViewById(R.id.msv);
    }

    @Override
    protected void onDestroy() {
        // Releasing the player here stops any audio still playing when the screen is closed.
        super.onDestroy();
        releasePlayer();
    }
}
