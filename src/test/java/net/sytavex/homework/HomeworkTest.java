/*
 * Tests the homework module against the backend from AppTests.backend, signed in before each test
 * by writing a token to shared preferences. Screens are opened with open, which passes taskid and
 * title extras, and are read back through texts, the on-screen strings from AppTests.screenshot.
 * The test object subscribes itself to DoHomeworkCompleteEvent and is registered on the default
 * EventBus only around submits, so completed records a finished submission. file writes small
 * temporary files that serve as picked pictures and recordings.
 */
package net.sytavex.homework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.basicbean.event.AudioRecordOverEvent;
import com.bilibili.basicbean.event.DoHomeworkCompleteEvent;
import com.bilibili.basicbean.event.SeeSubmitedHomeworkEvent;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.luojilab.component.basiclib.network.upload.FileType;
import com.luojilab.component.basiclib.network.upload.upload.IUpload;
import com.luojilab.component.basiclib.utils.util.SPUtils;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.componentservice.homework.HomeworkService;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import net.sytavex.AppTests;
import net.sytavex.homework.activity.DoHomeworkActivity;
import net.sytavex.homework.activity.SubmitedHomeworkActivity;
import net.sytavex.homework.api.HomeWorkApiConstant;
import net.sytavex.homework.bean.DoHomeworkDetail;
import net.sytavex.homework.upload.DoHomeworkUploadProgressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkTest {
    /**
     * JUnit creates a new instance for each test, so this starts false every time; only on sets
     * it.
     */
    private boolean completed;

    @Before
    public void signIn() throws Exception {
        AppTests.backend();
        SPUtils.getInstance(Constant.SP_NAME).put(Constant.TAG_TOKEN, AppTests.signInToken());
    }

    @Subscribe
    public void on(DoHomeworkCompleteEvent event) {
        completed = true;
    }

    /**
     * The title is "T" followed by the id, so taskid 3 gets the title "T3".
     */
    static <T extends Activity> T open(Class<T> screen, int taskid) {
        Intent intent = new Intent().putExtra("taskid", taskid).putExtra("title", "T" + taskid);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static List<String> texts(Activity activity) throws Exception {
        return AppTests.screenshot(activity, activity.getClass().getSimpleName());
    }

    private static ViewGroup group(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void theListShowsTheTasksOpensEachByStateAndMarksASeenCorrection() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The real homework list fragment from the Router, hosted in a plain activity.
        Fragment list = ((HomeworkService) Router.getInstance().getService(HomeworkService.class.getSimpleName())).getHomeworkFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        AppTests.waitUntil(() -> texts(host).contains("小数加减 复习"));
        List<String> texts = texts(host);
        // The rows must show a deadline, a corrected status and the 新 mark; the full text list
        // goes into the failure message.
        assertTrue(texts.toString(), texts.contains("截止：2026-12-10 18:00:00") && texts.contains("已批改") && texts.contains("新"));

        RecyclerView rv = host.findViewById(com.luojilab.component.basiclib.R.id.rv);
        // Row 1 is task 2, already submitted, so it opens SubmitedHomeworkActivity; row 0 opens
        // DoHomeworkActivity. The screen is picked by the task's state.
        rv.getChildAt(1).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SubmitedHomeworkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("taskid", 0));
        rv.getChildAt(0).performClick();
        assertEquals(DoHomeworkActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Posting the seen event for task 2 removes the 新 mark without any waiting.
        EventBus.getDefault().post(new SeeSubmitedHomeworkEvent(2));
        assertFalse(texts(host).contains("新"));
    }

    @Test
    public void theCorrectedResultShowsEachPartAndOpensItsPictures() throws Exception {
        SubmitedHomeworkActivity activity = open(SubmitedHomeworkActivity.class, 2);
        // 85分 appears once the detail has loaded.
        AppTests.waitUntil(() -> texts(activity).contains("85分"));
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("微课：分数的意义") && texts.contains("12/09 19:30") && texts.contains("5''"));

        RecyclerView pictures = activity.findViewById(R.id.homework_imgs);
        // Clicking the second picture opens a gallery with just that one image at index 0, not the
        // whole set.
        pictures.getChildAt(1).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, gallery.getStringArrayListExtra("images").size());
        assertTrue(gallery.getStringArrayListExtra("images").get(0).endsWith("/files/602.png"));
        assertEquals(0, gallery.getIntExtra("index", -1));
    }

    @Test
    public void aRedoneTaskUploadsOnlyNewFilesWithTheirLengthsKeepsTheCapsAndThenShowsSubmitted() throws Exception {
        DoHomeworkActivity activity = open(DoHomeworkActivity.class, 3);
        // Task 3 carries a correction note, which the screen shows in a ContinueDialogFragment
        // once the detail has loaded.
        AppTests.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ContinueDialogFragment") != null);
        Fragment redo = activity.getSupportFragmentManager().findFragmentByTag("ContinueDialogFragment");
        assertEquals("图片不清楚，请重新拍照。", ((TextView) redo.getView().findViewById(R.id.tv_content)).getText().toString());
        ShadowActivity shadow = shadowOf(activity);
        File picture = file("picked.png");
        // Each add_img click starts a picker for a result with request code 102; the result
        // returns the cropped image uri under cutImageUri.
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.add_img).performClick();
            ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
            assertEquals(102, pick.requestCode);
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("cutImageUri", Uri.fromFile(picture)));
        }
        // Six pictures, the kept one plus five picked, hide add_img; deleting the sixth shows it
        // again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.add_img).getVisibility());
        group(activity, R.id.submit_imgs).getChildAt(5).findViewById(R.id.iv_delete).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_img).getVisibility());

        // the answer keeps recordings of 3'' and 1'05''; four new ones reach the cap, and the 3'' goes
        for (int i = 0; i < 4; i++) EventBus.getDefault().post(new AudioRecordOverEvent(file("r" + i + ".aac").getPath(), 8500 + i * 1000));
        // Four new recordings hide add_audio. Their lengths of 8500 to 11500 ms are later stored
        // as 8 to 11 seconds, so 8500 becomes 8 with the fraction dropped.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.add_audio).getVisibility());
        // Child 0 is the 3'' recording kept from the earlier answer.
        group(activity, R.id.submit_audios).getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_audio).getVisibility());

        // Registered only for this submit, and unregistered in finally so a timeout does not leave
        // the test subscribed.
        EventBus.getDefault().register(this);
        try {
            activity.findViewById(com.luojilab.component.basiclib.R.id.top_bar_right).performClick();
            AppTests.waitUntil(activity::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(completed);

        // Reopening task 3 shows it as submitted: both add buttons are hidden, delete icons are
        // hidden or gone, and there are five pictures and five recordings.
        DoHomeworkActivity again = open(DoHomeworkActivity.class, 3);
        AppTests.waitUntil(() -> group(again, R.id.submit_imgs).getChildCount() == 5);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.add_img).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.add_audio).getVisibility());
        assertEquals(View.INVISIBLE, group(again, R.id.submit_imgs).getChildAt(1).findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.GONE, group(again, R.id.submit_audios).getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
        assertEquals(5, group(again, R.id.submit_audios).getChildCount());
        // 1'05'' is the kept recording; 8'' and 11'' are the first and last new ones.
        assertTrue(texts(again).containsAll(Arrays.asList("1'05''", "8''", "11''")));

        // Reads the stored answer straight from the API to check what the submit actually sent.
        DoHomeworkDetail.Answer answer = Rx2AndroidNetworking.post(HomeWorkApiConstant.HOMEWORK_DETAIL).addJSONObjectBody(new JSONObject().put("taskid", 3))
                .build().getParseObservable(new TypeToken<BaseResponse<DoHomeworkDetail>>() {
                }).blockingFirst().getData().getAnswer();
        assertTrue(answer.getImages().get(0).getUrl().endsWith("/files/701.png"));
        // New pictures got file ids of 1000 or more, while the kept picture keeps its
        // /files/701.png url.
        for (int i = 1; i < 5; i++) assertTrue(answer.getImages().get(i).getUrl().endsWith(".png") && answer.getImages().get(i).getFileid() >= 1000);
        // Expected lengths in seconds: 65 for the kept 1'05'' recording, then 7 + i, giving 8, 9,
        // 10 and 11 for i from 1 to 4.
        for (int i = 0; i < 5; i++) assertEquals(i == 0 ? 65 : 7 + i, answer.getAudios().get(i).getLength());
    }

    @Test
    public void aFailedUploadSaysWhyAndClosesItsProgressThenASecondSubmitGoesThrough() throws Exception {
        DoHomeworkActivity activity = open(DoHomeworkActivity.class, 4);
        TextView submit = activity.findViewById(com.luojilab.component.basiclib.R.id.top_bar_right);
        // The submit label appearing signals that task 4 has loaded.
        AppTests.waitUntil(() -> "提交".equals(submit.getText().toString()));
        ShadowActivity shadow = shadowOf(activity);
        File picture = file("retaken.png");
        activity.findViewById(R.id.add_img).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("cutImageUri", Uri.fromFile(picture)));
        // Deleting the picked file after picking it makes the upload fail on a missing file.
        assertTrue(picture.delete());

        submit.performClick();
        // The toast names the missing path.
        AppTests.waitUntil(() -> ("文件不存在：" + picture.getPath()).equals(ShadowToast.getTextOfLatestToast()));
        // No fragments left means the progress dialog was closed after the failure.
        assertTrue(activity.getSupportFragmentManager().getFragments().toString(), activity.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(activity.isFinishing());

        // Recreates the file at the same path, so the second submit finds it.
        file("retaken.png");
        EventBus.getDefault().register(this);
        try {
            submit.performClick();
            AppTests.waitUntil(activity::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(completed);
        DoHomeworkDetail.Answer answer = Rx2AndroidNetworking.post(HomeWorkApiConstant.HOMEWORK_DETAIL).addJSONObjectBody(new JSONObject().put("taskid", 4))
                .build().getParseObservable(new TypeToken<BaseResponse<DoHomeworkDetail>>() {
                }).blockingFirst().getData().getAnswer();
        // Only one picture is stored; nothing from the failed attempt was kept.
        assertEquals(1, answer.getImages().size());
    }

    @Test
    public void closingTheProgressWhileTheAudiosUploadCancelsThem() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        IUpload upload = new IUpload() {
            @Override
            public void upload() {
            }

            @Override
            public void cancelUpload() {
                calls.add("cancel");
            }
        };
        // The callback records "images" when the image batch ends and "all" when everything ends.
        DoHomeworkUploadProgressListener listener = new DoHomeworkUploadProgressListener(host, 1, 1, new DoHomeworkUploadProgressListener.OnDoHomeworkUploadListener() {
            @Override
            public void onImageUploadFinish() {
                calls.add("images");
            }

            @Override
            public void onAllUploadFinish() {
                calls.add("all");
            }
        });
        // Runs a complete image batch (start, one JPG started and finished, then the end), then
        // starts an audio upload that is never finished.
        listener.onUploadStart();
        listener.onUploadSingleStart(upload, 0, 1, FileType.JPG);
        listener.onUploadSingleFinish(0, FileType.JPG, "");
        listener.onUploadFinish();
        listener.onUploadSingleStart(upload, 0, 1, FileType.AUDIO);
        // Lets the progress dialog be added before it is taken from the fragment manager.
        ShadowLooper.idleMainLooper();
        ((DialogFragment) host.getSupportFragmentManager().getFragments().get(0)).dismiss();
        ShadowLooper.idleMainLooper();
        // Closing the dialog during the audio upload called cancelUpload, and "all" was never
        // reported.
        assertEquals(Arrays.asList("images", "cancel"), calls);
    }

    static File file(String name) throws Exception {
        // Three bytes are enough, because the tests need an existing file, not valid image or
        // audio content.
        File file = new File(VVConfiguration.getTempCachePath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }
}
