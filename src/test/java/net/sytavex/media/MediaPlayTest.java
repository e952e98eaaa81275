/*
 * Drives the homework, recorder and document screens under Robolectric against the test backend
 * from AppTests. The @Before step starts that backend and stores its sign-in token under
 * Constant.TAG_TOKEN in the preferences named Constant.SP_NAME before each test. The screens load
 * asynchronously, so the tests poll with waitUntil, often on text read from a screenshot. The
 * lesson player is a separate activity built from the intent the homework screen started, and its
 * outcome is seen only through the homework screen's play count line. The recorder reports over
 * EventBus, so that test registers this instance just around its clicks.
 */
package net.sytavex.media;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.bilibili.basicbean.event.AudioRecordOverEvent;
import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.luojilab.component.basiclib.utils.util.SPUtils;
import com.luojilab.component.basiclib.constant.Constant;

import net.sytavex.AppTests;
import net.sytavex.homework.activity.DoHomeworkActivity;
import net.sytavex.media.activity.HomeworkVideoFullScreenActivity;
import net.sytavex.media.activity.ScanPdfActivity;
import net.sytavex.media.fragment.AudioRecordFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPlayTest {
    private AudioRecordOverEvent recorded;

    @Before
    public void signIn() throws Exception {
        // Starts or returns the backend before a token is requested from it.
        AppTests.backend();
        SPUtils.getInstance(Constant.SP_NAME).put(Constant.TAG_TOKEN, AppTests.signInToken());
    }

    /**
     * EventBus calls this only while this object is registered, which the recorder test does
     * around its two clicks.
     */
    @Subscribe
    public void on(AudioRecordOverEvent event) {
        recorded = event;
    }

    /**
     * Returns the first screenshot text starting with "播放", the play count line such as
     * "播放1次，已看75%", or "" when none is shown yet, so polls can compare without a null check.
     */
    private static String lessonText(DoHomeworkActivity activity) throws Exception {
        return AppTests.screenshot(activity, "do_homework").stream().filter(t -> t.startsWith("播放")).findFirst().orElse("");
    }

    @Test
    public void submittingNeedsAFileOrAWatchedLessonWhichThePlayerReportsAsPlayedPercentEvenIfLeftUnloaded() throws Exception {
        // Asks for task 1 from the backend; DoHomeworkActivity reads both extras.
        Intent task = new Intent().putExtra("taskid", 1).putExtra("title", "T1");
        DoHomeworkActivity activity = Robolectric.buildActivity(DoHomeworkActivity.class, task).setup().get();
        // Zero plays shown means the task and its lesson row have loaded.
        AppTests.waitUntil(() -> lessonText(activity).equals("播放0次"));
        assertTrue(AppTests.screenshot(activity, "do_homework").contains("分数练习讲义"));
        // With nothing added and no lesson watched, submitting is refused with a toast and the
        // screen stays open.
        activity.findViewById(com.luojilab.component.basiclib.R.id.top_bar_right).performClick();
        assertEquals("请先添加图片、语音或观看微课", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) activity.findViewById(net.sytavex.homework.R.id.homework_lesson)).getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The lesson row starts the player for a result; the start is polled because it may follow
        // an asynchronous step.
        AppTests.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent play = shadow.getNextStartedActivityForResult().intent;
        assertEquals(11, play.getIntExtra("resid", 0));
        // Registers a 60000 ms clip with no preparation delay for the url the player received, so
        // ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        HomeworkVideoFullScreenActivity player = Robolectric.buildActivity(HomeworkVideoFullScreenActivity.class, play).setup().get();
        // Advancing the main looper 45 seconds plays 45000 of the 60000 ms, which the homework
        // screen shows as 75%: 45000 / 60000 = 0.75.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // Back finishes the player and returns its progress; the homework screen then counts one
        // play.
        player.onBackPressed();
        AppTests.waitUntil(() -> lessonText(activity).equals("播放1次，已看75%"));
        assertTrue(player.isFinishing());
        // left before the lesson loaded: its length stays known, so the share stays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(60000, 5000));
        Robolectric.buildActivity(HomeworkVideoFullScreenActivity.class, play).setup().get().onBackPressed();
        AppTests.waitUntil(() -> lessonText(activity).equals("播放2次，已看75%"));

        // With a lesson watched, the same submit button now succeeds and the homework screen
        // finishes.
        activity.findViewById(com.luojilab.component.basiclib.R.id.top_bar_right).performClick();
        AppTests.waitUntil(activity::isFinishing);
    }

    @Test
    public void theRecorderSavesInTheAudioCacheAndPostsPathAndDuration() throws Exception {
        // A bare AppCompatActivity hosts the fragment; commitNow attaches it synchronously so
        // getView() is not null on the next lines.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AudioRecordFragment recorder = new AudioRecordFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recorder).commitNow();
        // Registered before the first click so the event posted on the second reaches on();
        // unregistering in finally keeps this instance off the default bus even if a click throws.
        EventBus.getDefault().register(this);
        try {
            recorder.getView().findViewById(R.id.tv_record).performClick();
            // The first click starts recording and the second stops it; 3 seconds of looper time
            // between them yields the posted duration of 3000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            recorder.getView().findViewById(R.id.tv_record).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(3000, recorded.getDuration());
        // The recording file lies directly in the audio cache directory.
        assertEquals(VVConfiguration.getAudioCachePath(), new File(recorded.getPath()).getParent());
        // Runs pending main looper tasks so the fragment's removal after recording can proceed
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.isRemoving() || !recorder.isAdded());
    }

    @Test
    public void theDocumentScreenFetchesTheFileUnderItsTitle() throws Exception {
        // Robolectric has no pdf renderer (its ParcelFileDescriptor fails with a LinkageError, which
        // RxJava rethrows): keep that error from ending the test JVM, and check what comes before.
        RxJavaPlugins.setErrorHandler(e -> {
        });
        // The url points at the backend's host, so the document is fetched over HTTP; the title
        // extra is the text the screen shows.
        Intent intent = new Intent().putExtra("url", AppTests.backend().host() + "/files/handout12.pdf").putExtra("title", "讲义");
        ScanPdfActivity activity = Robolectric.buildActivity(ScanPdfActivity.class, intent).setup().get();
        assertTrue(AppTests.screenshot(activity, "scan_pdf").contains("讲义"));
        File file = new File(VVConfiguration.getTempCachePath(), "scan.pdf");
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be checked for its trailing
        // "%%EOF\n", which shows the download was written out in full.
        AppTests.waitUntil(() -> file.exists() && new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").endsWith("%%EOF\n"));
        // Restores RxJava's default error handling so later tests in the same JVM see errors
        // again.
        RxJavaPlugins.setErrorHandler(null);
    }
}
