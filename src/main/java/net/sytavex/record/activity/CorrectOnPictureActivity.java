/*
 * An activity for marking homework drawn on a picture with the Wkb engine, which loads either
 * saved marking JSON or a local image into the wrapper view. Tool buttons switch the engine's
 * action type, and audio and screen recordings are placed on the page as tags that play when
 * clicked. Each new recording path is also recorded in CorrectOnPictureHelper. Pressing the
 * complete button uploads any pending files, writes the returned paths and file ids back into the
 * helper, and rewrites the exported project JSON with network URLs. The activity then posts that
 * JSON with every file id, broadcasts a completion event and finishes. The engine is set up only
 * after permissions are granted, and the tag listener, player and recording callbacks share
 * curPlayTag.
 */
package net.sytavex.record.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bilibili.basicbean.event.AudioRecordOverEvent;
import com.bilibili.basicbean.event.CorrectOnPicCompleteEvent;
import com.bilibili.basicbean.upload.UploadedAudio;
import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.network.upload.FileType;
import com.luojilab.component.basiclib.network.upload.dialog.DefaultUploadProgressListener;
import com.luojilab.component.basiclib.utils.dialog.MaterialDialogUtils;
import com.luojilab.component.basiclib.utils.util.TimeUtils;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.luojilab.componentservice.media.MediaService;
import com.luojilab.router.facade.annotation.RouteNode;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.socks.library.KLog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.loren.vvview.VVTagListener;
import net.loren.vvview.VVTagParams;
import net.sytavex.record.R;
import net.sytavex.record.api.RecordApiConstant;
import net.sytavex.record.bean.CorrectOnPictureRequestBean;
import net.sytavex.record.controller.AudioPlayController;
import net.sytavex.record.helper.CorrectOnPictureHelper;
import net.sytavex.record.view.RecordActionButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wkb.core2.export.Wkb;

@RouteNode(path = "/correctonpicture", desc = "在图片上批改作业")
public class CorrectOnPictureActivity extends BaseActivity {
    private static final String TAG = "CorrectOnPictureActivity";
    /**
     * Both request codes are matched in onActivityResult to run the crop result and then the
     * recording result.
     */
    private static final int SCREEN_RECORD_FOR_RESULT_REQ_CODE = Constant.REQUEST_SCREEN_RECORD;
    private static final int IMAGE_CROP_REQ_CODE = Constant.REQUEST_IMAGE_CROP;
    /**
     * Passed to every Wkb.bind call, so the init, resume and result paths all address the same
     * engine instance.
     */
    private final String WKBID = "1";
    private TopBar topBar;
    private FrameLayout wkbwraper;
    private VideoView player;

    private RecordActionButton actionPen;
    private RecordActionButton actionErasear;
    private RecordActionButton actionRight;
    private RecordActionButton actionWrong;
    private RecordActionButton actionAudio;
    private RecordActionButton actionRecord;

    /**
     * Returns false for every message, so engine messages fall through to Handler.handleMessage,
     * which does nothing by default.
     */
    private Handler wkbMsgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    private String localImgUrl;
    private AudioPlayController audioPlayController;
    private CorrectOnPictureHelper helper;
    private String netImgUrl;
    /**
     * The last tag clicked, which is read by onClose and by the audio controller's onCompleted. It
     * is null until the first click.
     */
    private VVTagParams curPlayTag;
    /**
     * Saved marking JSON from the intent. When it is present it is loaded in place of the local
     * image.
     */
    private String auditdata;
    /**
     * File ids passed in by the caller, which submit sends after the helper's ids.
     */
    private List<Integer> fileidlist;
    private String answerid;

    @Override
    protected int getLayoutResId() {
        return R.layout.re_correct_on_picture;
    }

    @Override
    protected void initView() {
        // findView runs first because every later step uses the view fields. getIntentData must
        // also come before checkNeedPermission, whose engine setup reads auditdata and
        // localImgUrl.
        findView();
        getIntentData();
        initTorBar();
        initTab();
        initHelper();
        checkNeedPermission();
    }


    private void initHelper() {
        helper = new CorrectOnPictureHelper();
    }

    private void getIntentData() {
        Bundle data = getIntent().getExtras();
        // With no extras every intent field stays null, so the engine starts with neither JSON nor
        // an image.
        if (data == null) return;
        answerid = data.getString("answerid");
        netImgUrl = data.getString("netImgUrl");
        localImgUrl = data.getString("localImgUrl");
        auditdata = data.getString("auditdata");
        fileidlist = data.getIntegerArrayList("fileidlist");
    }

    private void initTorBar() {
        topBar.setCenterText(getSafeString(R.string.re_correct_homework));
        topBar.setLeftOnClickListener(v -> onBackPressed());
        topBar.setRightText(getSafeString(R.string.re_complete), v -> {
            if (helper == null) return;
            // Only when the helper holds files does the upload run first. Without files the JSON
            // is rewritten and submitted directly.
            if (helper.hasFileToUpload()) {
                helper.upload(new DefaultUploadProgressListener(this) {
                    @Override
                    public void onUploadSingleFinish(int index, FileType fileType, String url) {
                        super.onUploadSingleFinish(index, fileType, url);
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<UploadedAudio>>() {
                        }.getType();
                        // The url argument is read as the JSON response body, for example
                        // {"data":{"fileid":..,"path":..}}, and the result's path and fileid go
                        // back to the helper at the same index.
                        BaseResponse<UploadedAudio> response = gson.fromJson(url, type);
                        UploadedAudio data = response.getData();
                        int fileid = data.getFileid();
                        String path = data.getPath();
                        helper.updateUrlAndFileIdByIndex(index, path, fileid);
                    }

                    @Override
                    public void onUploadFinish() {
                        super.onUploadFinish();
                        //通过Wkb核心获取json数据  把里面的本地路径替换为网址
                        modifyJsonLinkToNetUrl();
                    }
                });
            } else {
                modifyJsonLinkToNetUrl();
            }
        });
    }

    private void modifyJsonLinkToNetUrl() {
        showLoading();
        // Exporting and rewriting the project JSON runs on an io thread, and submit runs on the
        // main thread. An error ends the loading and is shown, and nothing is submitted.
        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // The project is exported only now, so it includes every tag and mark made up to
                // the tap.
                String json = Wkb.project2Json();
                KLog.d(TAG, json);
                String json4net = helper.replaceLocalPathToNetUrl(json, netImgUrl);
                KLog.d(TAG, json4net);
                e.onNext(json4net);
                e.onComplete();
            }
        });
        DefaultObserver<String> observer = new DefaultObserver<String>() {
            @Override
            public void onNext(String json) {
                submit(json);
            }

            @Override
            public void onError(Throwable e) {
                KLog.d(TAG, e.getMessage());
                cancelLoading();
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Builds the request from the rewritten JSON and the answer id. The file ids are the helper's
     * list followed by the intent's list, with duplicates kept.
     */
    private void submit(String json4net) {
        CorrectOnPictureRequestBean bean = new CorrectOnPictureRequestBean();
        bean.setFileids(new ArrayList<>());
        // Integer.valueOf throws for a null or non-numeric answerid. Because that happens before
        // the request is sent, nothing is posted.
        bean.setAnswerid(Integer.valueOf(answerid));
        bean.setAuitdata(json4net);
        //把help记录的fileid添加到列表中（可能没有）
        List<Integer> ids = helper.getFileIdList();
        List<Integer> fileids = bean.getFileids();
        if (ids != null) {
            fileids.addAll(ids);
        }
        //把传入的fileid添加到fileids中
        if (fileidlist != null) {
            fileids.addAll(fileidlist);
        }
        DefaultSubscriber<BaseResponse> subscriber = new DefaultSubscriber<BaseResponse>(this, false) {
            @Override
            public void onSafeNext(BaseResponse baseResponse) {
                // The loading view shown in modifyJsonLinkToNetUrl ends here on success. The
                // completion event then carries the numeric answer id before the screen closes.
                cancelLoading();
                KLog.d(TAG, "" + baseResponse.getMsg());
                EventBus.getDefault().post(new CorrectOnPicCompleteEvent(Integer.valueOf(answerid)));
                finish();
            }
        };
        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(RecordApiConstant.HOMEWORK_AUDIT_PICTURE)
                .addApplicationJsonBody(bean)
                .build()
                .getParseObservable(new TypeToken<BaseResponse>() {
                })
                .compose(RxSchedulers.io_main())
                .subscribe(subscriber);
    }

    private void checkNeedPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits a single boolean, which is true only when all four permissions are
        // granted. Any denial closes the screen, so the engine is never initialised without them.
        rxPermissions
                .request(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.INTERNET,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean jurisdiction) throws Exception {
                        if (jurisdiction) {
                            initWkbCore();
                        } else {
                            finish();
                        }
                    }
                });
    }

    private void initWkbCore() {
        // Posting to the wrapper defers the setup until after layout, so getWidth and getHeight
        // are not read as zero during initView.
        wkbwraper.post(new Runnable() {
            @Override
            public void run() {
                Display display = getWindowManager().getDefaultDisplay();
                Point outPoint = new Point();
                // getRealSize gives the full display size, including system bars, which is passed
                // alongside the wrapper's own size.
                display.getRealSize(outPoint);
                // The engine is bound to WKBID before init, so init and every setting below apply
                // to that instance.
                Wkb.bind(WKBID);
                Wkb.init(CorrectOnPictureActivity.this, wkbwraper,
                        outPoint.x, outPoint.y,
                        wkbwraper.getWidth(),wkbwraper.getHeight()
                        , wkbwraper.getWidth(),wkbwraper.getHeight()
                        , wkbMsgHandler);
                Wkb.setMultiTouchWhenWriting(true);
                Wkb.setVVTagsEditable(true);
                Wkb.ignoreLongPress(true);
                Wkb.setVVTagListener(new VVTagListener() {
                    @Override
                    public void onClose(VVTagParams params) {
                        // The player is released only when the closed tag is the one last clicked.
                        // Closing any other tag leaves playback running.
                        if (curPlayTag != null && params.tagid.equals(curPlayTag.tagid)) {
                            releasePlayer();
                        }
                        // Drops the tag's target path from the helper, the same path addToHelper
                        // stored when the tag was imported.
                        removeFromHelper(params.target);
                    }

                    @Override
                    public void onTagClick(VVTagParams params, boolean checked) {
                        // Remembered for every clicked tag, even types that are not played here,
                        // so onCompleted stops the animation of the last clicked tag. The tag
                        // clicked before stops its animation first.
                        if (curPlayTag != null) {
                            Wkb.vvTagAnimate(curPlayTag.tagid, false);
                        }
                        curPlayTag = params;
                        switch (params.type) {
                            // Tags of type 702001, imported in onAudioRecordOver, play inside this
                            // screen through the shared VideoView and controller. The player is
                            // released before setUrl so that only one source plays at a time.
                            case 702001:
                                if (!TextUtils.isEmpty(params.target)) {
                                    Wkb.vvTagAnimate(params.tagid, true);
                                    releasePlayer();
                                    player.setUrl(params.target); // 设置视频的播放地址
                                    player.setVideoController(getController()); // 设置控制器
                                    player.start();
                                } else {
                                    ToastUtils.showShort(getSafeString(R.string.play_url_null));
                                }
                                break;
                            // Tags of type 702002, imported from the screen recording result, open
                            // in a separate full-screen route with an empty title.
                            case 702002:
                                if (!TextUtils.isEmpty(params.target)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", "");
                                    bundle.putString("url", params.target);
                                    UIRouter.getInstance().openUri(CorrectOnPictureActivity.this, "vvstu://media/portraitfullscreenvideo", bundle);
                                } else {
                                    ToastUtils.showShort(getSafeString(R.string.play_url_null));
                                }
                                break;
                            default:
                                break;
                        }

                    }
                });
                // When both values are present the JSON wins and the image is ignored. When
                // neither is present the canvas stays empty.
                if (!TextUtils.isEmpty(auditdata)) {
                    //有审核json数据 解析data
                    try {
                        Wkb.projectParseJson(auditdata);
                        Wkb.setCurActionType(400002);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!TextUtils.isEmpty(localImgUrl)) {
                    //没有json数据，根据local添加图片
                    Uri uri = Uri.fromFile(new File(localImgUrl));
                    Wkb.addImage(uri, 10, 10);
                    Wkb.setCurActionType(400002);
                }
            }
        });
    }

    private void releasePlayer() {
        player.release();
    }

    @NonNull
    private BaseVideoController getController() {
        // A single controller is created lazily and reused for every playback, so its listener is
        // attached only once.
        if (audioPlayController == null) {
            audioPlayController = new AudioPlayController(this);
            audioPlayController.setOnAudioPlayListener(new AudioPlayController.OnAudioPlayListener() {
                @Override
                public void onPlay() {

                }

                @Override
                public void onCompleted() {
                    // Playback end stops the animation of the last clicked tag, which was started
                    // in onTagClick.
                    if (curPlayTag != null) {
                        Wkb.vvTagAnimate(curPlayTag.tagid, false);
                    }
                }
            });
        }
        return audioPlayController;
    }

    private void initTab() {
        // Pen and eraser allow multi-touch while writing, while the right and wrong marks turn it
        // off. Each button first unchecks the other tool buttons so only one stays selected.
        actionPen.setOnCheckListener(new RecordActionButton.OnCheckListener() {
            @Override
            public void onCheck(View v) {
                unCheckOther(v);
                Wkb.setMultiTouchWhenWriting(true);
                Wkb.setCurActionType(100002);
            }
        });
        actionErasear.setOnCheckListener(new RecordActionButton.OnCheckListener() {
            @Override
            public void onCheck(View v) {
                unCheckOther(v);
                Wkb.setMultiTouchWhenWriting(true);
                Wkb.setCurActionType(900001);
            }
        });
        actionRight.setOnCheckListener(new RecordActionButton.OnCheckListener() {
            @Override
            public void onCheck(View v) {
                unCheckOther(v);
                Wkb.setMultiTouchWhenWriting(false);
                Wkb.setCurActionType(701001);
            }
        });
        actionWrong.setOnCheckListener(new RecordActionButton.OnCheckListener() {
            @Override
            public void onCheck(View v) {
                unCheckOther(v);
                Wkb.setMultiTouchWhenWriting(false);
                Wkb.setCurActionType(701002);
            }
        });
        actionAudio.setOnActionClickListener(new RecordActionButton.OnActionClickListener() {
            @Override
            public void onActionClick(View v) {
                Router router = Router.getInstance();
                // When no MediaService is registered with the router, or it has no fragment, the
                // click does nothing.
                if (router.getService(MediaService.class.getSimpleName()) != null) {
                    final MediaService service = (MediaService) router.getService(MediaService.class.getSimpleName());
                    final Fragment audioRecordFragment = service.getAudioRecordFragment();
                    if (audioRecordFragment == null) return;
                    // The recording fragment is added over R.id.container with the tag
                    // "AudioRecordFragment".
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, audioRecordFragment, "AudioRecordFragment")
                            .show(audioRecordFragment)
                            .commit();
                }
            }
        });
        actionRecord.setOnActionClickListener(new RecordActionButton.OnActionClickListener() {
            @Override
            public void onActionClick(View v) {
                // Starts a two-step chain: crop the image (IMAGE_CROP_REQ_CODE), then screen-record
                // over the crop (SCREEN_RECORD_FOR_RESULT_REQ_CODE), then import the video tag. It
                // needs a local image.
                if (!TextUtils.isEmpty(localImgUrl)) {
                    Bundle data = new Bundle();
                    data.putString("imagePath", localImgUrl);
                    UIRouter.getInstance().openUri(CorrectOnPictureActivity.this, "vvstu://media/imagecrop", data, IMAGE_CROP_REQ_CODE);
                }
            }
        });
    }

    /**
     * Only the four tool buttons take part. The audio and record buttons use click listeners and
     * are never unchecked here.
     */
    private void unCheckOther(View v) {
        int id = v.getId();
        if (id != actionPen.getId()) {
            actionPen.unCheck();
        }
        if (id != actionErasear.getId()) {
            actionErasear.unCheck();
        }
        if (id != actionRight.getId()) {
            actionRight.unCheck();
        }
        if (id != actionWrong.getId()) {
            actionWrong.unCheck();
        }
    }

    private void findView() {
        topBar = findViewById(R.id.topBar);
        wkbwraper = findViewById(R.id.wkbwraper);
        player = findViewById(R.id.player);
        actionPen = findViewById(R.id.action_pen);
        actionErasear = findViewById(R.id.action_erasear);
        actionRight = findViewById(R.id.action_right);
        actionWrong = findViewById(R.id.action_wrong);
        actionAudio = findViewById(R.id.action_audio);
        actionRecord = findViewById(R.id.action_record);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds again on each return to the screen, so later Wkb calls reach this screen's engine.
        Wkb.bind(WKBID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen recording result imports a 702002 tag labelled with its duration and records
        // the video path in the helper as type 1.
        if (requestCode == SCREEN_RECORD_FOR_RESULT_REQ_CODE && resultCode == RESULT_OK) {
            if (data == null) return;
            // onActivityResult runs before onResume, so the engine is bound here before
            // importVVTags rather than relying on onResume.
            Wkb.bind(WKBID);
            String videopath = data.getStringExtra("videopath");
            // A missing duration defaults to 0, which formatDuration turns into an empty label.
            long duration = data.getLongExtra("duration", 0);
            KLog.d(TAG, videopath);
            Wkb.importVVTags(new VVTagParams(702002, formatDuration(duration), videopath));
            addToHelper(1, videopath);
        } else if (requestCode == IMAGE_CROP_REQ_CODE && resultCode == RESULT_OK) {
            if (data == null) return;
            // The crop result starts the recording screen with the cropped image, whose result
            // then comes back under SCREEN_RECORD_FOR_RESULT_REQ_CODE.
            Uri uri = data.getParcelableExtra("cutImageUri");
            KLog.d(TAG, uri.getPath());
            Bundle bundle = new Bundle();
            bundle.putParcelable("cutImageUri", uri);
            readyGoForResult(RecordScreenActivity.class, SCREEN_RECORD_FOR_RESULT_REQ_CODE, bundle);
        }
    }

    /**
     * Builds a label such as 1'5" from milliseconds. For example, 65000 gives minute "01" and
     * second "05", which are trimmed to 1 and 5. A value of 600000 gives "10" and "00", so the
     * label is just 10'. A value of 5000 gives 5", and 0 gives an empty string.
     */
    private String formatDuration(long duration) {
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
        // Read in UTC, so a zone offset of a half or quarter hour does not shift the minutes.
        minuteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String minute = TimeUtils.millis2String(duration, minuteFormat);
        String second = TimeUtils.millis2String(duration, new SimpleDateFormat("ss"));
        // Only two-digit values starting with 0 reach the replace, so "05" becomes "5" and "00"
        // becomes empty, which drops that part of the label.
        if (minute.startsWith("0")) {
            minute = minute.replaceAll("0", "");
        }
        if (second.startsWith("0")) {
            second = second.replaceAll("0", "");
        }
        String mStr = minute;
        if (!TextUtils.isEmpty(minute)) {
            mStr += "'";
        }
        String sStr = second;
        if (!TextUtils.isEmpty(second)) {
            sStr += "\"";
        }
        return mStr + sStr;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy. It lets onAudioRecordOver
        // receive events while the screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A recording still playing stops with the screen.
        releasePlayer();
    }

    /**
     * Delivered on the main thread, so the engine import runs on the same thread as the other Wkb
     * calls. The tag is type 702001, and its path is recorded in the helper as type 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioRecordOver(AudioRecordOverEvent event) {
        String path = event.getPath();
        long duration = event.getDuration();
        KLog.d(TAG, path);
        Wkb.importVVTags(new VVTagParams(702001, formatDuration(duration), path));
        addToHelper(0, path);
    }

    /**
     * Both helper calls are guarded for null, although initView creates the helper before any
     * recording can arrive.
     */
    private void addToHelper(int type, String path) {
        if (helper != null) {
            helper.add(type, path);
        }
    }

    private void removeFromHelper(String path) {
        if (helper != null) {
            helper.remove(path);
        }
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the top bar's left button ask for confirmation, and only the
        // dialog's button finishes the screen, without submitting anything.
        MaterialDialogUtils.warnNoTitle(this,
                getSafeString(R.string.ensure_to_exit_correct),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                });
    }

}
