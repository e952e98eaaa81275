/*
 * Shows one submitted homework task: the task id and title come from the launching intent, and a
 * single POST to the corrected-homework endpoint fetches the task's detail. The response fills the
 * lesson videos, answer images, recorded audio and score sections, and each section hides itself
 * and its heading when its list is null or empty. A successful load also posts a
 * SeeSubmitedHomeworkEvent for the task on the default EventBus. Audio rows reuse one player
 * controller per position from a SparseArray, and an image tap opens either a corrected-answer
 * preview or a gallery of the other images, depending on each image's audit status.
 */
package net.sytavex.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.basicbean.event.SeeSubmitedHomeworkEvent;
import com.bilibili.basicbean.file.VAudio;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.classic.common.MultipleStatusView;
import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.utils.imageload.ImageLoadUtils;
import com.luojilab.component.basiclib.utils.util.TimeUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.sytavex.homework.R;
import net.sytavex.homework.api.HomeWorkApiConstant;
import net.sytavex.homework.bean.CorrectedHomeworkDetail;
import net.sytavex.homework.controller.CommonAudioRecordController;
import net.sytavex.homework.manager.ResItemClickHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitedHomeworkActivity extends BaseActivity {

    private TopBar topBar;
    private TagFlowLayout homeworkLesson;
    private RecyclerView homeworkImgs;
    private TagFlowLayout homeworkAudio;
    private String title;
    private int taskId;
    private AppCompatTextView tvScore;
    private View tv_audio_guide;
    private View tv_video_guide;
    private View tv_imgs_guide;
    private MultipleStatusView msv;
    /**
     * Holds one audio controller per tag position, so a redrawn row reuses its controller instead
     * of creating another; getController is the only code that reads or fills it.
     */
    private SparseArray<CommonAudioRecordController> controllerSparseArray = new SparseArray<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.ho_submited_homework;
    }

    @Override
    protected void initView() {
        // Views must be found before the title is set on the top bar, and taskId must be read from
        // the intent before getData puts it into the request body.
        findView();
        getIntentData();
        displayTopBar();
        getData();
    }

    private void getData() {
        msv.showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is a single field, taskid, holding the id read from the intent.
            jsonObject.put("taskid", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A response with no data returns before showContent, so the status view stays in its
        // loading state and the read event is not posted.
        DefaultSubscriber subscriber = new DefaultSubscriber<BaseResponse<CorrectedHomeworkDetail>>(this, false) {
            @Override
            public void onSafeNext(BaseResponse<CorrectedHomeworkDetail> response) {
                CorrectedHomeworkDetail detail = response.getData();
                if (detail == null) {
                    return;
                }

                //发送已读事件
                EventBus.getDefault().post(new SeeSubmitedHomeworkEvent(taskId));

                disPlayLessonAndRes(detail);

                displayHomeworkImgs(detail);

                displayLastSubmitAudio(detail);

                displayScore(detail.getScore());

                msv.showContent();
            }
        };
        addDisposableObserver(subscriber);
        // The TypeToken subclass carries the full generic type
        // BaseResponse<CorrectedHomeworkDetail>, which a plain class literal would lose to
        // erasure.
        Rx2AndroidNetworking.post(HomeWorkApiConstant.STU_API_HOMEWORK_CORRECTED)
                .addJSONObjectBody(jsonObject)
                .build()
                .getParseObservable(new TypeToken<BaseResponse<CorrectedHomeworkDetail>>() {
                })
                .compose(RxSchedulers.io_main())
                .subscribe(subscriber);
    }

    private void displayScore(int score) {
        // The number comes first, then the localized suffix, e.g. 85 followed by the ho_score
        // string.
        tvScore.setText(score + getSafeString(R.string.ho_score));
    }

    private void displayLastSubmitAudio(CorrectedHomeworkDetail detail) {
        final List<VAudio> audios = detail.getAudios();
        // A null list and an empty list are treated the same: both the list view and its heading
        // are hidden.
        if (audios == null || audios.size() == 0) {
            homeworkAudio.setVisibility(View.GONE);
            tv_audio_guide.setVisibility(View.GONE);
            return;
        }
        TagAdapter<VAudio> adapter = new TagAdapter<VAudio>(audios) {
            @Override
            public View getView(FlowLayout parent, final int position, VAudio vAudio) {
                View view = LayoutInflater.from(SubmitedHomeworkActivity.this).inflate(R.layout.ho_item_delete_audio, parent, false);
                VideoView player = view.findViewById(R.id.player);
                String url = vAudio.getUrl();
                int length = vAudio.getLength();
                // An entry with no URL keeps its inflated row but gets neither a URL nor a
                // controller.
                if (TextUtils.isEmpty(url)) {
                    return view;
                }
                player.setUrl(url);
                // The controller is chosen by the tag's position and given the clip length, so the
                // same row position always gets the same controller.
                CommonAudioRecordController controller = (CommonAudioRecordController) getController(position, length);
                player.setVideoController(controller);
                controller.setDeleteVis(false, null);
                return view;
            }
        };
        homeworkAudio.setAdapter(adapter);
    }

    private BaseVideoController getController(int position, int duration) {
        CommonAudioRecordController controller = null;
        // A cached controller may still be attached to a row that was inflated earlier; an Android
        // view can have only one parent, so it is detached before the new player takes it.
        if (controllerSparseArray.get(position) != null) {
            controller = controllerSparseArray.get(position);
            ViewGroup parent = (ViewGroup) controller.getParent();
            if (parent != null) {
                parent.removeView(controller);
            }
            // visTime is called in both branches, so the duration is applied whether the
            // controller is new or reused.
            controller.visTime(duration);

        } else {
            controller = new CommonAudioRecordController(SubmitedHomeworkActivity.this);
            controller.visTime(duration);
            controllerSparseArray.put(position, controller);
        }
        return controller;
    }

    private void disPlayLessonAndRes(CorrectedHomeworkDetail detail) {
        final List<CorrectedHomeworkDetail.Video> videos = detail.getVideos();
        if (videos == null || videos.size() == 0) {
            homeworkLesson.setVisibility(View.GONE);
            tv_video_guide.setVisibility(View.GONE);
            return;
        }
        TagAdapter<CorrectedHomeworkDetail.Video> videoAdapter = new TagAdapter<CorrectedHomeworkDetail.Video>(videos) {
            @Override
            public View getView(FlowLayout parent, int position, CorrectedHomeworkDetail.Video video) {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ho_item_micro_lesson, parent, false);
                ImageView cover = view.findViewById(R.id.cover);
                AppCompatTextView name = view.findViewById(R.id.name);
                AppCompatTextView desc = view.findViewById(R.id.desc);
                ImageLoadUtils.display(cover, video.getThumbnail());
                name.setText(video.getTitle());
                // The last-watch time string is parsed to milliseconds and shown again as
                // month/day hours:minutes.
                long duration = TimeUtils.string2Millis(video.getLastwatchtime());
                desc.setText(TimeUtils.millis2String(duration, new SimpleDateFormat("MM/dd HH:mm")));
                return view;
            }

            @Override
            public void onSelected(int position, View view) {
                // Both selecting and unselecting a tag open the video, so every tap on a lesson
                // plays it whatever the tag's checked state.
                super.onSelected(position, view);
                seeVideo(position, videos);
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                seeVideo(position, videos);
            }
        };
        homeworkLesson.setAdapter(videoAdapter);
    }

    private void seeVideo(int position, List<CorrectedHomeworkDetail.Video> videos) {
        // The numeric resid becomes a string by concatenation before it is passed on with the
        // title.
        ResItemClickHelper.getPreviewVideoUrl(this, videos.get(position).getResid() + "", videos.get(position).getTitle());
    }

    private void displayHomeworkImgs(CorrectedHomeworkDetail detail) {
        final List<CorrectedHomeworkDetail.Image> images = detail.getImages();
        if (images == null || images.size() == 0) {
            homeworkImgs.setVisibility(View.GONE);
            tv_imgs_guide.setVisibility(View.GONE);
            return;
        }
        BaseQuickAdapter<CorrectedHomeworkDetail.Image, BaseViewHolder> adapter = new BaseQuickAdapter<CorrectedHomeworkDetail.Image, BaseViewHolder>(R.layout.ho_item_corrected_display_iamge, images) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, final CorrectedHomeworkDetail.Image vImage) {
                ImageView image = baseViewHolder.getView(R.id.image);
                TextView tv_state = baseViewHolder.getView(R.id.tv_state);
                final String auditstatus = vImage.getAuditstatus();
                // Status "10" is the only value that shows the state label; any other value,
                // including null, leaves the label invisible with the other text and background.
                // The click handler below uses the same test: "10" opens the preview route with
                // this image's answerid, and any other value opens the gallery.
                if ("10".equals(auditstatus)) {
                    tv_state.setVisibility(View.VISIBLE);
                    tv_state.setText(getSafeString(R.string.work_y));
                    tv_state.setBackgroundResource(R.drawable.shape_work_state_yet);
                } else {
                    tv_state.setVisibility(View.INVISIBLE);
                    tv_state.setText(getSafeString(R.string.click_work_img));
                    tv_state.setBackgroundResource(R.drawable.shape_work_state_no);
                }
                ImageLoadUtils.display(image, vImage.getUrl());
                baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("10".equals(auditstatus)) {
                            //预览批改后作业
                            Bundle bundle = new Bundle();
                            bundle.putInt("answerid", vImage.getAnswerid());
                            UIRouter.getInstance().openUri(SubmitedHomeworkActivity.this, "vvstu://record/previewcorrected", bundle);
                        } else {
                            //预览未批改的作业图片
                            Bundle bundle = new Bundle();
                            // The gallery list skips status "10" images, so the index is this
                            // image's position among the rest. For images A("10"), B and C,
                            // tapping C builds [B, C] and sends index 1; if two images share a
                            // URL, indexOf returns the first match.
                            ArrayList<String> imgUrls = (ArrayList<String>) getImages(images);
                            bundle.putStringArrayList("images", imgUrls);
                            bundle.putInt("index", imgUrls.indexOf(vImage.getUrl()));
                            UIRouter.getInstance().openUri(SubmitedHomeworkActivity.this, "vvstu://media/imagegallery", bundle);
                        }
                    }
                });
            }
        };
        homeworkImgs.setAdapter(adapter);
        // The images scroll in a single horizontal row.
        homeworkImgs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    private List<String> getImages(List<CorrectedHomeworkDetail.Image> images) {
        List<String> imgUrls = new ArrayList<>();
        // Null or empty input gives an empty list, and the URLs that remain keep their input
        // order.
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                CorrectedHomeworkDetail.Image image = images.get(i);
                //批注后不显示
                if ("10".equals(image.getAuditstatus())) {
                    continue;
                }
                imgUrls.add(images.get(i).getUrl());
            }
        }
        return imgUrls;
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // With no extras, taskId keeps its field default of 0 and title stays null; with extras
        // but no "taskid" key, taskId becomes -1.
        if (intent.getExtras() == null) {
            return;
        }
        taskId = intent.getIntExtra("taskid", -1);
        title = intent.getStringExtra("title");
    }

    private void displayTopBar() {
        topBar.setCenterText(title);
    }

    private void findView() {
        topBar = findViewById(R.id.topBar);
        homeworkLesson = findViewById(R.id.homework_lesson);
        homeworkImgs = findViewById(R.id.homework_imgs);
        homeworkAudio = findViewById(R.id.homework_audio);
        tvScore = findViewById(R.id.tv_score);
        tv_imgs_guide = findViewById(R.id.tv_imgs_guide);
        tv_audio_guide = findViewById(R.id.tv_audio_guide);
        tv_video_guide = findViewById(R.id.tv_video_guide);
        msv = findViewById(R.id.msv);
    }
}
