/*
 * Shows one homework task to a student and lets them attach images and audio recordings and submit
 * an answer. initView binds the views, reads the task id and title from the intent, and posts the
 * task id to the detail endpoint. The response fills the description, the task's images, the
 * lesson and resource tags, and any earlier answer. Pending attachments live in needUploadImgs and
 * needUploadAudios, where a non-zero fileid marks a file the server already holds and fileid 0
 * marks a new local file. Submitting uploads the new images first, then the new audios, then posts
 * the request. EventBus events, registered in onCreate and unregistered in onDestroy, add finished
 * recordings and refresh the lesson watch records after a video ends.
 */
package net.sytavex.homework.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.basicbean.event.AudioRecordOverEvent;
import com.bilibili.basicbean.event.DoHomeworkCompleteEvent;
import com.bilibili.basicbean.event.VideoPlayOverEvent;
import com.bilibili.basicbean.file.VAudio;
import com.bilibili.basicbean.file.VFile;
import com.bilibili.basicbean.file.VImage;
import com.bilibili.basicbean.upload.UploadedAudio;
import com.bilibili.basicbean.upload.UploadedImage;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.classic.common.MultipleStatusView;
import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.baserx.WrapperException;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.network.upload.FileType;
import com.luojilab.component.basiclib.network.upload.builder.MultiUploaderBuilder;
import com.luojilab.component.basiclib.network.upload.upload.IUpload;
import com.luojilab.component.basiclib.utils.imageload.ImageLoadUtils;
import com.luojilab.component.basiclib.utils.util.CommonUtils;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.luojilab.componentservice.media.MediaService;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.socks.library.KLog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import net.sytavex.homework.R;
import net.sytavex.homework.api.HomeWorkApiConstant;
import net.sytavex.homework.bean.DoHomeworkDetail;
import net.sytavex.homework.bean.DoHomeworkRequestBean;
import net.sytavex.homework.bean.HomeworkSubmitFile;
import net.sytavex.homework.controller.CommonAudioRecordController;
import net.sytavex.homework.fragment.ContinueDialogFragment;
import net.sytavex.homework.manager.ResItemClickHelper;
import net.sytavex.homework.upload.DoHomeworkUploadProgressListener;
import net.sytavex.homework.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DoHomeworkActivity extends BaseActivity {

    private static final String TAG = "DoHomeworkActivity";

    /**
     * Both limits are enforced only by hiding the add buttons in showOrHideSubmitImages and
     * showOrHideSubmitAudios once a list holds this many entries. Adding itself does not check
     * them.
     */
    private static final int MAX_IMG_NUM = 6;
    private static final int MAX_AUDIO_NUM = 6;

    /**
     * Holds both earlier-answer images, which carry a server fileid, and newly picked images with
     * fileid 0. The submit path splits them on that fileid.
     */
    private List<HomeworkSubmitFile> needUploadImgs = new ArrayList<>();//待提交的图片

    /**
     * Same mix as the image list: recordings from the earlier answer keep their fileid and
     * duration, and new recordings from AudioRecordOverEvent have fileid 0.
     */
    private List<HomeworkSubmitFile> needUploadAudios = new ArrayList<>();//待提交的音频

    private TopBar topBar;
    /**
     * Read from the "taskid" intent extra. It is -1 when the extra is missing. It is sent with the
     * detail request, the submit request and unsubmitted video previews.
     */
    private int taskId;
    private AppCompatTextView tvDesc;
    private RecyclerView homeworkImgs;
    private TagFlowLayout homeworkLesson;
    private TagFlowLayout homeworkRes;

    private List<VFile> lessonList;//该作业的微课列表
    private List<VFile> resList;//该作业的资源列表
    private TagAdapter<VFile> lessonAdapter;//微课TagAdapter
    private TagAdapter<VFile> resAdapter;//资源TagAdapter
    private ImageView addImg;//添加图片
    private TagFlowLayout submitImgs;
    private TagAdapter<HomeworkSubmitFile> submitImageAdapter;//可删除的图片adapter

    /**
     * Audio player controllers keyed by adapter position, so a redraw of the audio tags reuses the
     * controller for that slot instead of creating a new one.
     */
    private SparseArray<CommonAudioRecordController> controllerSparseArray = new SparseArray<>();

    /**
     * Cleared at the start of each submit so getUploadListener builds a new one for that request.
     * It is also destroyed in onDestroy if one exists.
     */
    private DoHomeworkUploadProgressListener uploadProgressListener;

    /**
     * Set in disPlayLessonAndRes from each detail response. It is read by getDesc for watch counts
     * and by hasWatchRecord when the submit button is tapped.
     */
    private DoHomeworkDetail.Answer answer;
    private ImageView addAudio;//添加语音
    private TagFlowLayout submitAudios;
    private TagAdapter<HomeworkSubmitFile> submitAudioAdapter;//可删除的音频adapter
    /**
     * Set by onVideoPlayComplete so the next detail response only redraws lessons and resources.
     * getData clears it after use.
     */
    private boolean justRefreshLesson;
    private String title;
    /**
     * Shows loading until the first full detail response calls showContent. A response with null
     * data leaves it loading.
     */
    private MultipleStatusView msv;


    @Override
    protected int getLayoutResId() {
        return R.layout.ho_do_homework;
    }

    /**
     * findView must run first because every later step uses the bound views. getIntentData must
     * run before getData and displayTopBar, which read taskId and title.
     */
    @Override
    protected void initView() {
        findView();
        setListener();
        getIntentData();
        displayTopBar();
        getData();
        msv.showLoading();
    }

    /**
     * Posts {"taskid": taskId} to the detail endpoint on an IO thread and handles the result on
     * the main thread. The same call serves both the first load and the refresh after a video
     * ends.
     */
    private void getData() {
        JSONObject body = new JSONObject();
        try {
            body.put("taskid", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DefaultSubscriber<BaseResponse<DoHomeworkDetail>> defaultSubscriber = new DefaultSubscriber<BaseResponse<DoHomeworkDetail>>(this, false) {
            @Override
            public void onSafeNext(final BaseResponse<DoHomeworkDetail> homeworkDetailBaseResponse) {
                KLog.d(TAG, "onNext() homeworkDetailBaseResponse");
                final DoHomeworkDetail data = homeworkDetailBaseResponse.getData();
                if (data == null) return;
                // The refresh path skips displayLastSubmitImgs and displayLastSubmitAudio. Those
                // methods append the earlier answer to the pending lists, so running them again
                // would add the same files twice.
                if (justRefreshLesson) {
                    disPlayLessonAndRes(data);
                    justRefreshLesson = false;
                } else {
                    // The order matters: updateUIBySubmitedState sets the add-button visibility
                    // first, and the later showOrHide calls inside displayLastSubmit* then apply
                    // the count limits on top of it.
                    updateUIBySubmitedState(data);
                    showRedoTip(data);
                    displayHomeworkDec(data);
                    displayHomeworkImgs(data);
                    disPlayLessonAndRes(data);
                    displayLastSubmitImgs(data);
                    displayLastSubmitAudio(data);
                    msv.showContent();
                }
            }

            @Override
            protected void _onError(WrapperException e) {
                super._onError(e);
                // Error code 9 closes the screen. Any other code is left to the base subscriber's
                // handling.
                if (e.getCode() == 9) {
                    finish();
                }
            }
        };
        addDisposableObserver(defaultSubscriber);
        Rx2AndroidNetworking.post(HomeWorkApiConstant.HOMEWORK_DETAIL)
                .addJSONObjectBody(body)
                .build()
                .getParseObservable(new TypeToken<BaseResponse<DoHomeworkDetail>>() {
                })
                .compose(RxSchedulers.<BaseResponse<DoHomeworkDetail>>io_main())
                .subscribe(defaultSubscriber);
    }

    /**
     * A homework that is either submitted or expired is read-only. The add buttons become
     * INVISIBLE, so they keep their layout space, and no submit, record or pick listeners are
     * attached.
     */
    private void updateUIBySubmitedState(final DoHomeworkDetail data) {
        boolean isSubmitted = isHomeworkComitted(data);
        boolean isExpired = isHomeworkExpired(data);

        addImg.setVisibility(isSubmitted || isExpired ? View.INVISIBLE : View.VISIBLE);
        addAudio.setVisibility(isSubmitted || isExpired ? View.INVISIBLE : View.VISIBLE);
        if (!isSubmitted && !isExpired) {
            topBar.setRightText(getString(R.string.submit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty submission is allowed only when hasWatchRecord finds a lesson with
                    // some watch time. Otherwise, with no images or audios pending, only a toast
                    // is shown.
                    if (needUploadImgs.size() == 0 && needUploadAudios.size() == 0 && !hasWatchRecord(data)) {
                        ToastUtils.showShort(getString(R.string.ho_no_file_submit));
                    } else {
                        DoHomeworkRequestBean homeworkRequestBean = new DoHomeworkRequestBean();
                        DoHomeworkRequestBean.Data mData = new DoHomeworkRequestBean.Data();
                        homeworkRequestBean.setData(mData);
                        // A fresh request bean is built on each tap, and uploadImageAndAudio fills
                        // its image and audio lists.
                        uploadImageAndAudio(homeworkRequestBean);
                    }
                }
            });
            addAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router router = Router.getInstance();
                    // If no MediaService is registered with the router, or it returns no fragment,
                    // tapping the button does nothing.
                    if (router.getService(MediaService.class.getSimpleName()) != null) {
                        MediaService service = (MediaService) router.getService(MediaService.class.getSimpleName());

                        Fragment fragment = service.getAudioRecordFragment();
                        if (fragment != null) {
                            // The recorder fragment is added into R.id.container. Its result comes
                            // back as an AudioRecordOverEvent handled in onAudioRecordOver.
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.container, fragment, "AudioRecordFragment")
                                    .show(fragment)
                                    .commit();
                        }
                    }
                }
            });
            addImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIRouter.getInstance().openUri(DoHomeworkActivity.this, "vvstu://media/imagepick", null, Constant.REQUEST_CHOOSE_IMAGE);
                }
            });
        }
    }

    /**
     * Returns true only when the task lists at least one micro lesson and some watch record in the
     * stored answer has watchlen above 0. With no files, no lesson, no answer or no records, it
     * returns false.
     */
    private boolean hasWatchRecord(DoHomeworkDetail doHomeworkDetail) {
        boolean hasLesson = false;
        List<VFile> data = doHomeworkDetail.getData();
        if (data == null || data.size() == 0) return false;
        for (VFile vFile : data) {
            if (Constant.TYPE_MICRO_LESSON.equals(vFile.getType())) {
                hasLesson = true;
                break;
            }
        }
        // Uses the answer field rather than doHomeworkDetail.getAnswer(). By the time the submit
        // button is tapped, disPlayLessonAndRes has already set that field from the same response.
        if (answer != null && hasLesson) {
            List<DoHomeworkDetail.WatchRecord> videos = answer.getVideos();
            if (videos != null && videos.size() > 0) {
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i).getWatchlen() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only audit status "06" shows the dialog, with the text from getRedo(). Any other status,
     * including null, shows nothing.
     */
    private void showRedoTip(DoHomeworkDetail doHomeworkDetail) {
        String auditstatus = doHomeworkDetail.getAuditstatus();
        if ("06".equals(auditstatus)) {
            ContinueDialogFragment continueDialogFragment = ContinueDialogFragment.newInstance();
            continueDialogFragment.setTv_Bt(getSafeString(R.string.ok));
            continueDialogFragment.setTv_Title(getSafeString(R.string.homework_be_redo));
            continueDialogFragment.setTv_content(doHomeworkDetail.getRedo().getRedodescription());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(continueDialogFragment, "ContinueDialogFragment")
                    .show(continueDialogFragment)
                    .commit();
        }
    }

    /**
     * Turns the earlier answer's audios into pending entries that keep their server fileid, URL
     * and length. It then binds the list to a tag adapter whose items are small players.
     */
    private void displayLastSubmitAudio(final DoHomeworkDetail data) {
        // This local variable shadows the answer field. It is used only to copy the earlier
        // audios.
        DoHomeworkDetail.Answer answer = data.getAnswer();
        final boolean isSubmited = isHomeworkComitted(data);
        if (answer != null) {
            List<VAudio> audios = answer.getAudios();
            if (audios != null && audios.size() > 0) {
                for (int i = 0; i < audios.size(); i++) {
                    VAudio vAudio = audios.get(i);
                    HomeworkSubmitFile homeworkSubmitFile = new HomeworkSubmitFile();
                    homeworkSubmitFile.setFileid(vAudio.getFileid());
                    homeworkSubmitFile.setPath(vAudio.getUrl());
                    homeworkSubmitFile.setDuration(vAudio.getLength());
                    needUploadAudios.add(homeworkSubmitFile);
                }
            }
        }
        submitAudioAdapter = new TagAdapter<HomeworkSubmitFile>(needUploadAudios) {
            @Override
            public View getView(FlowLayout parent, int position, final HomeworkSubmitFile homeworkSubmitAudio) {
                LayoutInflater mInflater = LayoutInflater.from(DoHomeworkActivity.this);
                View view = mInflater.inflate(R.layout.ho_item_delete_audio,
                        parent, false);
                final VideoView player;
                player = view.findViewById(R.id.player);
                String src = homeworkSubmitAudio.getPath();
                int duration = homeworkSubmitAudio.getDuration();
                // An entry with an empty path gets the bare item view, with no player, controller
                // or delete button set up.
                if (!TextUtils.isEmpty(src)) {
                    player.setUrl(src);
                    // The controller is fetched per position and has its displayed time set to
                    // this entry's duration. The delete button is shown only while the homework is
                    // unsubmitted.
                    CommonAudioRecordController controller = (CommonAudioRecordController) getController(position, duration);
                    player.setVideoController(controller);
                    controller.setDeleteVis(!isSubmited, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The player is released before the entry is removed, so playback
                            // stops before its view is redrawn away. The visibility check then
                            // hides the list when it becomes empty, or shows the add button again
                            // below the limit.
                            player.release();
                            needUploadAudios.remove(homeworkSubmitAudio);
                            notifyDataChanged();
                            showOrHideSubmitAudios(data);
                        }
                    });
                }

                return view;
            }
        };
        submitAudios.setAdapter(submitAudioAdapter);
        showOrHideSubmitAudios(data);
    }

    /**
     * Returns true only for commitflag "1". Null data or any other flag counts as not submitted,
     * which is how the event handlers' null argument is treated.
     */
    private boolean isHomeworkComitted(DoHomeworkDetail data) {
        if (data == null) return false;
        String commitflag = data.getCommitflag();
        return "1".equals(commitflag);
    }

    //作业是否已过期
    private boolean isHomeworkExpired(DoHomeworkDetail data) {
        if (data == null) return false;
        String expireflag = data.getExpireflag();
        return "1".equals(expireflag);
    }

    /**
     * Reuses the cached controller for this position when there is one. A reused controller is
     * first removed from its old parent, because an Android view can be attached to only one
     * parent and the new player will add it again.
     */
    private BaseVideoController getController(int position, int duration) {
        CommonAudioRecordController controller;
        if (controllerSparseArray.get(position) != null) {
            controller = controllerSparseArray.get(position);
            ViewGroup parent = (ViewGroup) controller.getParent();
            if (parent != null) {
                parent.removeView(controller);
            }
            controller.visTime(duration);
        } else {
            controller = new CommonAudioRecordController(DoHomeworkActivity.this);
            controller.visTime(duration);
            controllerSparseArray.put(position, controller);
        }
        return controller;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the shared video player when the screen leaves the foreground, so audio does
        // not keep playing in the background.
        VideoViewManager.instance().release();
    }

    @Override
    public void onBackPressed() {
        // The player manager gets the back press first. The activity closes only when the manager
        // does not consume it.
        if (!VideoViewManager.instance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * An empty list hides the tag row but leaves the add button as it was. A non-empty list shows
     * the row and hides the add button when the homework is read-only or when the count has
     * reached MAX_AUDIO_NUM.
     */
    private void showOrHideSubmitAudios(DoHomeworkDetail data) {
        if (needUploadAudios.size() == 0) {
            submitAudios.setVisibility(View.GONE);
        } else {
            boolean isExpired = isHomeworkExpired(data);
            boolean isSubmited = isHomeworkComitted(data);
            if (isExpired || isSubmited) {
                addAudio.setVisibility(View.INVISIBLE);
            } else {
                // With six entries the add button hides. Deleting one brings the count to five and
                // shows it again, if the homework is still open.
                if (needUploadAudios.size() >= MAX_AUDIO_NUM) {
                    addAudio.setVisibility(View.INVISIBLE);
                } else {
                    addAudio.setVisibility(View.VISIBLE);
                }
            }
            submitAudios.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the earlier answer's images, with their fileid, size and URL, into needUploadImgs. It
     * then binds a tag adapter whose items can be deleted and opened in the gallery.
     */
    private void displayLastSubmitImgs(final DoHomeworkDetail data) {
        final boolean isSubmited = isHomeworkComitted(data);
        DoHomeworkDetail.Answer answer = data.getAnswer();
        if (answer != null) {
            List<VImage> images = answer.getImages();
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    VImage vImage = images.get(i);
                    HomeworkSubmitFile homeworkSubmitFile = new HomeworkSubmitFile();
                    homeworkSubmitFile.setFileid(vImage.getFileid());
                    homeworkSubmitFile.setWidth(vImage.getWidth());
                    homeworkSubmitFile.setHeight(vImage.getHeigth());
                    homeworkSubmitFile.setPath(vImage.getUrl());
                    needUploadImgs.add(homeworkSubmitFile);
                }
            }
        }
        submitImageAdapter = new TagAdapter<HomeworkSubmitFile>(needUploadImgs) {
            @Override
            public View getView(FlowLayout parent, final int position, final HomeworkSubmitFile homeworkSubmitFile) {
                LayoutInflater mInflater = LayoutInflater.from(DoHomeworkActivity.this);
                View view = mInflater.inflate(R.layout.ho_item_delete_image,
                        parent, false);
                ImageView imageView = view.findViewById(R.id.image);
                View ivDelete = view.findViewById(R.id.iv_delete);
                // For submitted homework the delete icon is invisible, so earlier images cannot be
                // removed from the list.
                ivDelete.setVisibility(isSubmited ? View.INVISIBLE : View.VISIBLE);
                ImageLoadUtils.display(imageView, homeworkSubmitFile.getPath());
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is removed by object rather than by position, so the captured
                        // position going stale after earlier deletions does not pick the wrong
                        // file.
                        needUploadImgs.remove(homeworkSubmitFile);
                        notifyDataChanged();
                        showOrHideSubmitImages(data);
                    }
                });

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The gallery gets the paths of every pending image, in list order, plus
                        // the tapped item's position.
                        bundle.putStringArrayList("images", (ArrayList<String>) getImages());
                        bundle.putInt("index", position);
                        UIRouter.getInstance().openUri(DoHomeworkActivity.this, "vvstu://media/imagegallery", bundle);
                    }
                });

                int imgRes = (int) getResources().getDimension(R.dimen.px60);
                return ViewUtils.resizeViewByDivide(view, imgRes, imgRes, 3);
            }
        };
        submitImgs.setAdapter(submitImageAdapter);
        showOrHideSubmitImages(data);
    }

    /**
     * Returns the paths of needUploadImgs in list order, and an empty list when there are none.
     */
    private List<String> getImages() {
        List<String> images = new ArrayList<>();
        if (needUploadImgs != null && needUploadImgs.size() > 0) {
            for (int i = 0; i < needUploadImgs.size(); i++) {
                images.add(needUploadImgs.get(i).getPath());
            }
        }
        return images;
    }

    /**
     * Works like showOrHideSubmitAudios but uses MAX_IMG_NUM. An empty list hides the row without
     * touching the add button.
     */
    private void showOrHideSubmitImages(DoHomeworkDetail data) {
        if (needUploadImgs.size() == 0) {
            submitImgs.setVisibility(View.GONE);
        } else {
            boolean isSubmited = isHomeworkComitted(data);
            boolean isExpired = isHomeworkExpired(data);
            if (isSubmited || isExpired) {
                addImg.setVisibility(View.INVISIBLE);
            } else {
                if (needUploadImgs.size() >= MAX_IMG_NUM) {
                    addImg.setVisibility(View.INVISIBLE);
                } else {
                    addImg.setVisibility(View.VISIBLE);
                }
            }

            submitImgs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the task's files into micro lessons and resources by type. A file of any other type
     * lands in neither list. No files hides both rows.
     */
    private void disPlayLessonAndRes(DoHomeworkDetail data) {
        // Captured when the lesson adapter is first created. Later refreshes reuse that adapter,
        // so the submitted flag it uses for previews does not change.
        final boolean isHomeworkComitted = isHomeworkComitted(data);
        List<VFile> vFiles = data.getData();
        if (vFiles == null || vFiles.size() == 0) {
            homeworkLesson.setVisibility(View.GONE);
            homeworkRes.setVisibility(View.GONE);
            return;
        }
        // The lists are cleared instead of replaced because the adapters were built on these same
        // list objects. notifyDataChanged then shows the new contents.
        if (lessonList == null) {
            lessonList = new ArrayList<>();
        } else {
            lessonList.clear();
        }
        if (resList == null) {
            resList = new ArrayList<>();
        } else {
            resList.clear();
        }
        for (VFile vFile : vFiles) {
            if (Constant.TYPE_MICRO_LESSON.equals(vFile.getType())) {
                lessonList.add(vFile);
            }
            if (Constant.TYPE_RES.equals(vFile.getType())) {
                resList.add(vFile);
            }
        }

        // Stored before the lesson adapter is created or notified, because getDesc reads this
        // field while drawing each lesson.
        answer = data.getAnswer();

        if (lessonList.size() == 0) {
            homeworkLesson.setVisibility(View.GONE);
        } else {
            if (lessonAdapter == null) {
                // The adapter is created only on the first non-empty response. Later responses
                // only notify it.
                lessonAdapter = new TagAdapter<VFile>(lessonList) {

                    @Override
                    public View getView(FlowLayout parent, int position, VFile t) {
                        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
                        View view = mInflater.inflate(R.layout.ho_item_micro_lesson,
                                parent, false);
                        ImageView cover = view.findViewById(R.id.cover);
                        AppCompatTextView name = view.findViewById(R.id.name);
                        AppCompatTextView desc = view.findViewById(R.id.desc);
                        ImageLoadUtils.display(cover, t.getThumbnail());
                        name.setText(t.getTitle());
                        desc.setText(getDesc(t));

                        return view;
                    }

                    @Override
                    public void onSelected(int position, View view) {
                        super.onSelected(position, view);
                        // Both onSelected and unSelected open the lesson. A tap opens the preview
                        // whichever way the tag's selection toggles.
                        seeVideo(position, lessonList, isHomeworkComitted);
                    }

                    @Override
                    public void unSelected(int position, View view) {
                        super.unSelected(position, view);
                        seeVideo(position, lessonList, isHomeworkComitted);
                    }
                };
                homeworkLesson.setAdapter(lessonAdapter);

            } else {
                lessonAdapter.notifyDataChanged();
            }
        }
        if (resList.size() == 0) {
            homeworkRes.setVisibility(View.GONE);
        } else {
            if (resAdapter == null) {
                resAdapter = new TagAdapter<VFile>(resList) {

                    @Override
                    public View getView(FlowLayout parent, int position, VFile t) {
                        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
                        View view = mInflater.inflate(R.layout.ho_item_res,
                                parent, false);
                        AppCompatTextView name = view.findViewById(R.id.name);
                        name.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getDrawableByExtension(t.getExtension()), 0, 0, 0);
                        name.setText(t.getTitle());
                        return view;
                    }

                    @Override
                    public void onSelected(int position, View view) {
                        super.onSelected(position, view);
                        // As with lessons, both selection callbacks open the resource preview, so
                        // every tap opens it.
                        seeRes(position, resList);
                    }

                    @Override
                    public void unSelected(int position, View view) {
                        super.unSelected(position, view);
                        seeRes(position, resList);
                    }
                };
                homeworkRes.setAdapter(resAdapter);

            } else {
                resAdapter.notifyDataChanged();
            }
        }
    }

    /**
     * Returns "" when there is no answer, and the "played 0 times" text when there are no records
     * or none matches the file's resid. Otherwise it returns the formatted play count and the
     * watched percentage.
     */
    private String getDesc(VFile t) {
        if (answer == null) return "";
        List<DoHomeworkDetail.WatchRecord> watchRecords = answer.getVideos();
        String desc = getSafeString(R.string.play) + "0" + getSafeString(R.string.times);
        if (watchRecords == null || watchRecords.size() == 0) {
            return desc;
        }
        for (int i = 0; i < watchRecords.size(); i++) {
            DoHomeworkDetail.WatchRecord wr = watchRecords.get(i);
            if (t.getResid() == wr.getResid()) {
                // Progress is watchlen divided by totallen times 100, capped at 100. For example,
                // 30 of 120 gives 25, and 90 of 60 gives 150, which is capped to 100. The
                // percentage is truncated to an int for display.
                float progress = wr.getWatchlen() * 1.0f / wr.getTotallen() * 100;
                progress = progress > 100 ? 100 : progress;
                desc = String.format(getSafeString(R.string.play_record), wr.getWatchcount(), (int) progress);
                break;
            }
        }
        return desc;
    }

    /**
     * Submitted homework opens the plain preview by resid. Otherwise the student homework preview
     * is opened with taskId as well as the resid.
     */
    private void seeVideo(int position, List<VFile> list, boolean isSubmited) {
        if (isSubmited) {
            ResItemClickHelper.getPreviewVideoUrl(this, "" + list.get(position).getResid(), list.get(position).getTitle());
        } else {
            ResItemClickHelper.getStuHomeWorkPreviewVideoUrl(this, taskId, list.get(position).getResid(), list.get(position).getTitle());
        }
    }

    private void seeRes(int position, List<VFile> list) {
        // The resid is passed as a string by concatenating it with "".
        ResItemClickHelper.getPreviewResourceUrl(this, "" + list.get(position).getResid(), list.get(position).getTitle());
    }

    /**
     * Shows the task's own images in a horizontal list. Tapping one opens the gallery over all of
     * them, starting at the tapped image.
     */
    private void displayHomeworkImgs(final DoHomeworkDetail data) {
        final List<VImage> images = data.getImages();
        if (images == null || images.size() == 0) {
            homeworkImgs.setVisibility(View.GONE);
        }
        BaseQuickAdapter<VImage, BaseViewHolder> imageBaseQuickAdapter = new BaseQuickAdapter<VImage, BaseViewHolder>(R.layout.ho_item_display_iamge, images) {


            @Override
            protected void convert(BaseViewHolder helper, final VImage item) {
                ImageView imageView = helper.getView(R.id.image);
                ImageLoadUtils.display(imageView, item.getUrl());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("images", (ArrayList<String>) getHomeworkImages(data.getImages()));
                        // The start index comes from indexOf, so if two entries are equal the
                        // gallery opens at the first of them.
                        bundle.putInt("index", data.getImages().indexOf(item));
                        UIRouter.getInstance().openUri(DoHomeworkActivity.this, "vvstu://media/imagegallery", bundle);
                    }
                });
            }
        };
        homeworkImgs.setAdapter(imageBaseQuickAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        homeworkImgs.setLayoutManager(layoutManager);
    }

    private List<String> getHomeworkImages(List<VImage> images) {
        List<String> urls = new ArrayList<>();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                urls.add(images.get(i).getUrl());
            }
        }
        return urls;
    }

    private void displayTopBar() {
        topBar.setCenterText(title);

    }

    private void displayHomeworkDec(DoHomeworkDetail data) {
        String description = data.getDescription();
        // A null or empty description hides the text view. Otherwise it is shown as given.
        if (TextUtils.isEmpty(description)) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setText(description);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        taskId = intent.getIntExtra("taskid", -1);
        title = intent.getStringExtra("title");
    }

    private void findView() {
        topBar = findViewById(R.id.topBar);
        tvDesc = findViewById(R.id.tv_desc);
        homeworkImgs = findViewById(R.id.homework_imgs);
        homeworkLesson = findViewById(R.id.homework_lesson);
        homeworkRes = findViewById(R.id.homework_res);
        addImg = findViewById(R.id.add_img);
        submitImgs = findViewById(R.id.submit_imgs);
        addAudio = findViewById(R.id.add_audio);
        submitAudios = findViewById(R.id.submit_audios);
        msv = findViewById(R.id.msv);
    }

    private void setListener() {
        topBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Resets the listener so this submit gets a new one with fresh counts. It then fills the
     * request with the files the server already has and starts uploading new images. If there are
     * no new images, it goes straight to the audio step.
     */
    private void uploadImageAndAudio(final DoHomeworkRequestBean requestBean) {
        final DoHomeworkRequestBean.Data data = requestBean.getData();
        uploadProgressListener = null;
        data.setImages(new ArrayList<DoHomeworkRequestBean.Image>());
        data.setAudios(new ArrayList<DoHomeworkRequestBean.Audio>());
        // Files with a non-zero fileid go into the request as they are. Files uploaded in this
        // submit are appended later by onUploadSingleFinish.
        data.getImages().addAll(getNoNeedUploadImages(needUploadImgs));
        data.getAudios().addAll(getNoNeedUploadAudios(needUploadAudios));
        if (needUploadImgs != null && needUploadImgs.size() > 0 && hasNeedUploadFile(needUploadImgs)) {
            new MultiUploaderBuilder()
                    .setFilePathList(getFilePathList(needUploadImgs))
                    .setAllFileType(FileType.JPG)
                    .setSignatureUrl(HomeWorkApiConstant.STU_DO_HOMEWORK_IMAGE_SIGNATURE)
                    .setOnUploadListener(getUploadListener(requestBean))
                    .build()
                    .upload();
        } else {
            uploadAudio(requestBean);
        }
    }

    private void uploadAudio(DoHomeworkRequestBean requestBean) {
        // Uploads only the fileid-0 audios, using the same listener instance built for this
        // submit. With none pending, it submits right away.
        if (needUploadAudios != null && needUploadAudios.size() > 0 && hasNeedUploadFile(needUploadAudios)) {
            new MultiUploaderBuilder()
                    .setFilePathList(getFilePathList(needUploadAudios))
                    .setAllFileType(FileType.AUDIO)
                    .setSignatureUrl(HomeWorkApiConstant.STU_DO_HOMEWORK_AUDIO_SIGNATURE)
                    .setOnUploadListener(getUploadListener(requestBean))
                    .build()
                    .upload();
        } else {
            submit(requestBean);
        }
    }

    /**
     * The listener is built on the first call of a submit, which uploadImageAndAudio starts anew.
     * The audio upload gets the same instance, bound to that submit's requestBean and counts.
     */
    private IUpload.OnUploadListener getUploadListener(final DoHomeworkRequestBean requestBean) {
        // Built once per submit. The audio step, reached through onImageUploadFinish, gets this
        // same instance, so the per-type counts stay tied to the request.
        if (uploadProgressListener == null) {
            // getNeedUploadCount counts the entries whose fileid is 0, which are the files
            // still to be uploaded. The listener gets one count for images and one for audios.
            uploadProgressListener = new DoHomeworkUploadProgressListener(this, getNeedUploadCount(needUploadImgs), getNeedUploadCount(needUploadAudios), new DoHomeworkUploadProgressListener.OnDoHomeworkUploadListener() {
                @Override
                public void onImageUploadFinish() {
                    uploadAudio(requestBean);
                }

                @Override
                public void onAllUploadFinish() {
                    KLog.d(TAG, "onAllUploadFinish");
                    submit(requestBean);
                }
            }) {
                @Override
                public void onUploadSingleFinish(int index, FileType fileType, String result_json) {
                    // The base class runs first. The branch below then adds the server's reply for
                    // the file to the request bean.
                    super.onUploadSingleFinish(index, fileType, result_json);
                    switch (fileType) {
                        case JPG:
                            KLog.d(TAG, "uploaded JPG");
                            // Images are appended in the order their uploads finish, using the
                            // fileid, size and path from the response. Integer.valueOf throws if
                            // that fileid string is not numeric.
                            UploadedImage uploadedImage = new Gson().<BaseResponse<UploadedImage>>fromJson(result_json, new TypeToken<BaseResponse<UploadedImage>>() {
                            }.getType()).getData();
                            List<DoHomeworkRequestBean.Image> images = requestBean.getData().getImages();
                            DoHomeworkRequestBean.Image image = new DoHomeworkRequestBean.Image();
                            image.setFileid(Integer.valueOf(uploadedImage.getFileid()));
                            image.setHeight(uploadedImage.getHeight());
                            image.setWidth(uploadedImage.getWidth());
                            image.setUrl(uploadedImage.getPath());
                            images.add(image);
                            break;
                        case AUDIO:
                            KLog.d(TAG, "uploaded AUDIO");
                            KLog.d(TAG, result_json);
                            UploadedAudio uploadedAudio = new Gson().<BaseResponse<UploadedAudio>>fromJson(result_json, new TypeToken<BaseResponse<UploadedAudio>>() {
                            }.getType()).getData();
                            // index counts the uploaded files only, which are the entries with fileid 0
                            int position = -1;
                            // Finds the entry for the index-th fileid-0 audio. For fileids [5, 0,
                            // 7, 0] and index 1, the loop steps through positions 0 to 3, passes
                            // two zeros, and stops at position 3.
                            for (int left = index; left >= 0; ) {
                                if (needUploadAudios.get(++position).getFileid() == 0) left--;
                            }
                            final HomeworkSubmitFile audio = needUploadAudios.get(position);
                            List<DoHomeworkRequestBean.Audio> audios = requestBean.getData().getAudios();
                            DoHomeworkRequestBean.Audio requestAudio = new DoHomeworkRequestBean.Audio();
                            requestAudio.setFileid(uploadedAudio.getFileid());
                            // The length comes from the local entry's duration, not from the
                            // upload response.
                            requestAudio.setLength(audio.getDuration());
                            requestAudio.setUrl(uploadedAudio.getPath());
                            audios.add(requestAudio);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        return uploadProgressListener;
    }

    /**
     * Sets taskId on the request and posts it as JSON. On success it shows the server message as a
     * toast, announces completion over EventBus and closes the screen.
     */
    private void submit(DoHomeworkRequestBean requestBean) {
        requestBean.setTaskid(taskId);
        DefaultSubscriber<BaseResponse> defaultSubscriber = new DefaultSubscriber<BaseResponse>(this, true) {
            @Override
            public void onSafeNext(BaseResponse baseResponse) {
                KLog.i(TAG, baseResponse.getMsg());
                ToastUtils.showShort(baseResponse.getMsg());
                // The event is posted before finish so that subscribers elsewhere can refresh
                // their data.
                EventBus.getDefault().post(new DoHomeworkCompleteEvent());
                finish();
            }
        };
        addDisposableObserver(defaultSubscriber);
        Rx2AndroidNetworking.post(HomeWorkApiConstant.STU_DO_HOMEWORK_SUBMIT)
                .addApplicationJsonBody(requestBean)
                .build()
                .getParseObservable(new TypeToken<BaseResponse>() {
                })
                .compose(RxSchedulers.<BaseResponse>io_main())
                .subscribe(defaultSubscriber);
    }

    /**
     * @param needUploadList
     * @return false 全部是已上传文件
     */
    private boolean hasNeedUploadFile(List<HomeworkSubmitFile> needUploadList) {
        // fileid 0 marks a file that is not yet uploaded. An empty list returns false.
        for (int i = 0; i < needUploadList.size(); i++) {
            if (needUploadList.get(i).getFileid() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the paths of the fileid-0 entries in list order. The audio position lookup in
     * getUploadListener depends on this same order and filter.
     */
    private List<String> getFilePathList(List<HomeworkSubmitFile> needUploadList) {
        List<String> filePathList = new ArrayList<>();
        if (needUploadList.size() >= 0) {
            for (int i = 0; i < needUploadList.size(); i++) {
                HomeworkSubmitFile homeworkSubmitFile = needUploadList.get(i);
                if (homeworkSubmitFile.getFileid() == 0) {
                    filePathList.add(homeworkSubmitFile.getPath());
                }
            }
        }
        return filePathList;
    }

    /**
     * Turns entries that already have a server fileid into request images, copying the URL, width,
     * height and fileid. Entries with fileid 0 are skipped.
     */
    private List<DoHomeworkRequestBean.Image> getNoNeedUploadImages(List<HomeworkSubmitFile> needUploadList) {
        List<DoHomeworkRequestBean.Image> filePathList = new ArrayList<>();
        if (needUploadList.size() >= 0) {
            for (int i = 0; i < needUploadList.size(); i++) {
                HomeworkSubmitFile homeworkSubmitFile = needUploadList.get(i);
                if (homeworkSubmitFile.getFileid() != 0) {
                    DoHomeworkRequestBean.Image image = new DoHomeworkRequestBean.Image();
                    image.setUrl(homeworkSubmitFile.getPath());
                    image.setWidth(homeworkSubmitFile.getWidth());
                    image.setHeight(homeworkSubmitFile.getHeight());
                    image.setFileid(homeworkSubmitFile.getFileid());
                    filePathList.add(image);
                }
            }
        }
        return filePathList;
    }

    /**
     * Counts the fileid-0 entries, which are the files that the upload for this list will send.
     */
    private int getNeedUploadCount(List<HomeworkSubmitFile> needUploadList) {
        int count = 0;
        if (needUploadList.size() >= 0) {
            for (int i = 0; i < needUploadList.size(); i++) {
                HomeworkSubmitFile homeworkSubmitFile = needUploadList.get(i);
                if (homeworkSubmitFile.getFileid() == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Turns entries that already have a server fileid into request audios, copying the URL, fileid
     * and duration as length.
     */
    private List<DoHomeworkRequestBean.Audio> getNoNeedUploadAudios(List<HomeworkSubmitFile> needUploadList) {
        List<DoHomeworkRequestBean.Audio> filePathList = new ArrayList<>();
        if (needUploadList.size() >= 0) {
            for (int i = 0; i < needUploadList.size(); i++) {
                HomeworkSubmitFile homeworkSubmitFile = needUploadList.get(i);
                if (homeworkSubmitFile.getFileid() != 0) {
                    DoHomeworkRequestBean.Audio audio = new DoHomeworkRequestBean.Audio();
                    audio.setUrl(homeworkSubmitFile.getPath());
                    audio.setFileid(homeworkSubmitFile.getFileid());
                    audio.setLength(homeworkSubmitFile.getDuration());
                    filePathList.add(audio);
                }
            }
        }
        return filePathList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener exists only once a submit with uploads has started, hence the null check.
        if (uploadProgressListener != null) {
            uploadProgressListener.destroy();
        }
        // Pairs with the register call in onCreate, so the destroyed screen stops receiving
        // recording and video events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CHOOSE_IMAGE matches the request code passed when opening the image picker in
        // updateUIBySubmitedState.
        if (requestCode == Constant.REQUEST_CHOOSE_IMAGE && resultCode == RESULT_OK && data != null) {
            // The picker returns the chosen image as the "cutImageUri" extra. Only its path is
            // kept as the new entry's path.
            Uri imageUri = data.getParcelableExtra("cutImageUri");
            String path = imageUri.getPath();

            HomeworkSubmitFile homeworkSubmitFile = new HomeworkSubmitFile();
            // No fileid is set on the new entry, so the submit path treats it as a new local file
            // to upload.
            homeworkSubmitFile.setPath(path);
            needUploadImgs.add(homeworkSubmitFile);
            // Relies on submitImageAdapter already existing. It is created in the first full
            // detail response, which is also when the add button gets its click listener.
            submitImageAdapter.notifyDataChanged();
            // Null data means the read-only flags read as false here, so only the count limit
            // decides whether the add button stays visible.
            showOrHideSubmitImages(null);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initView runs in the base class flow, so events from the recorder or
        // player reach this screen while it lives.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioRecordOver(AudioRecordOverEvent audioRecordOverEvent) {
        String path = audioRecordOverEvent.getPath();
        long duration = audioRecordOverEvent.getDuration();
        KLog.d(TAG, path);
        HomeworkSubmitFile homeworkSubmitFile = new HomeworkSubmitFile();
        homeworkSubmitFile.setPath(path);
        // The duration is divided by 1000 using integer division, which truncates: 65400 becomes
        // 65.
        homeworkSubmitFile.setDuration((int) (duration / 1000));
        needUploadAudios.add(homeworkSubmitFile);
        submitAudioAdapter.notifyDataChanged();
        showOrHideSubmitAudios(null);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayComplete(VideoPlayOverEvent videoPlayOverEvent) {
        KLog.d(TAG, "onVideoPlayComplete");
        // The flag must be set before getData so that the response takes the lesson-only branch.
        justRefreshLesson = true;
        getData();
    }
}
