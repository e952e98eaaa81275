/*
 * Robolectric tests drive the picture-correction editor, its preview and its helper against the
 * BackendServer that AppTests.backend returns, signed in with the token that setUp stores. The
 * main test marks up a local picture with an audio tag and a video tag and then closes the video
 * tag. It submits the correction, reads the audit the backend stored by reflection, and opens the
 * homework result to reach the preview. The other tests cover stopping playback on leave, preview
 * playback, the tool group, duration labels, back confirmation, permission refusal and the
 * helper's path rewriting. Tags are found by their label text, so each label string is part of an
 * assertion.
 */
package net.sytavex.record;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bilibili.basicbean.event.AudioRecordOverEvent;
import com.bilibili.basicbean.event.CorrectOnPicCompleteEvent;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.utils.util.SPUtils;

import net.sytavex.AppTests;
import net.sytavex.homework.activity.SubmitedHomeworkActivity;
import net.sytavex.record.activity.CorrectOnPictureActivity;
import net.sytavex.record.activity.PreviewCorrectActivity;
import net.sytavex.record.activity.RecordScreenActivity;
import net.sytavex.record.helper.CorrectOnPictureHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import backend.BackendServer;
import wkb.core2.export.Wkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CorrectOnPictureTest {
    /**
     * All four are granted in setUp; the tool-group test later denies RECORD_AUDIO to check
     * refusal.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private BackendServer server;
    /**
     * Set only while this test is registered on the default EventBus during submission, and read
     * right after the activity finishes.
     */
    private CorrectOnPicCompleteEvent completed;

    @Subscribe
    public void on(CorrectOnPicCompleteEvent event) {
        completed = event;
    }

    @Before
    public void setUp() throws Exception {
        // The token is put where BackDoorActivityTest shows requests take theirs from; the shown
        // BackendServer answers TOKEN_EXPIRED to any path but sign-in without a known token.
        server = AppTests.backend();
        SPUtils.getInstance(Constant.SP_NAME).put(Constant.TAG_TOKEN, AppTests.signInToken());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** The tag on the board whose label is this text. */
    private static View tag(Activity activity, String label) {
        // The board's second child holds the tags; in each tag, child 0 is the label (a tap plays
        // or opens it) and, per the tests, child 1 closes or stops it. The method returns null
        // when no label matches, which the tests use to prove a tag is gone.
        ViewGroup tags = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.wkbwraper)).getChildAt(1);
        for (int i = 0; i < tags.getChildCount(); i++) {
            ViewGroup tag = (ViewGroup) tags.getChildAt(i);
            if (((TextView) tag.getChildAt(0)).getText().toString().equals(label)) return tag;
        }
        return null;
    }

    private static File file(String suffix) throws Exception {
        // createTempFile adds a unique part between prefix and suffix, so each call gives a new
        // file and the crop result at the cut Uri differs from the picture.
        File file = File.createTempFile("record", suffix);
        Files.write(file.toPath(), new byte[1000]);
        return file;
    }

    private CorrectOnPictureActivity open(Bundle extras) {
        // setup() runs create, start and resume, so the editor is showing before any click.
        return Robolectric.buildActivity(CorrectOnPictureActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    @Test
    public void markUpRecordAndSubmitTheCorrectionWhichMarksThePictureCorrected() throws Exception {
        File picture = file(".png");
        File recording = file(".aac");
        Bundle extras = new Bundle();
        extras.putString("answerid", "802");
        extras.putString("netImgUrl", server.host() + "/files/602.png");
        extras.putString("localImgUrl", picture.getPath());
        extras.putIntegerArrayList("fileidlist", new ArrayList<>(Arrays.asList(602)));
        CorrectOnPictureActivity activity = open(extras);
        // The board's project JSON names the local picture as a file Uri, which shows the picture
        // was loaded from localImgUrl.
        assertTrue(Wkb.project2Json().contains(Uri.fromFile(picture).toString()));

        // the recorder opens under the board; its recording becomes an audio tag that plays on
        // tap, blinking until it ends
        activity.findViewById(R.id.action_audio).performClick();
        // Idling the main looper lets the fragment transaction commit before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AudioRecordFragment"));
        // Robolectric's shadow player needs each data source registered; this one is a 1000 ms
        // clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The label comes from the event's 65000 ms, not the clip: 65 s reads as 1 minute 5
        // seconds, so "♪ 1'5\"".
        EventBus.getDefault().post(new AudioRecordOverEvent(recording.getPath(), 65000));
        View audio = tag(activity, "♪ 1'5\"");
        ((ViewGroup) audio).getChildAt(0).performClick();
        VideoView player = activity.findViewById(R.id.player);
        AppTests.waitUntil(player::isPlaying);
        assertNotNull(audio.getAnimation());
        // Two seconds passes the 1000 ms clip's end, so playback completes and the blink is
        // cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(audio.getAnimation());

        // record: crop, record the screen, then a video tag opening the portrait player
        activity.findViewById(R.id.action_record).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Record first asks for a crop of the local picture, by its path.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(picture.getPath(), crop.getStringExtra("imagePath"));
        Uri cut = Uri.fromFile(file(".png"));
        // A fresh file stands in for the cropped image; its Uri must be handed on unchanged to the
        // screen recorder.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cutImageUri", cut));
        Intent screen = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RecordScreenActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(cut, screen.getParcelableExtra("cutImageUri"));
        // The 60000 ms duration gives the label "▶ 1'", with no seconds part for a whole minute.
        shadow.receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("videopath", "/v.mp4").putExtra("duration", 60000L));
        View video = tag(activity, "▶ 1'");
        ((ViewGroup) video).getChildAt(0).performClick();
        assertEquals("/v.mp4", shadow.getNextStartedActivity().getStringExtra("url"));
        // closing it drops its file: only the recording is uploaded
        ((ViewGroup) video).getChildAt(1).performClick();
        assertNull(tag(activity, "▶ 1'"));

        // Registered only around submission so on() sees this answer's event; unregistering keeps
        // this instance off the process-wide bus for later tests.
        EventBus.getDefault().register(this);
        activity.findViewById(com.luojilab.component.basiclib.R.id.top_bar_right).performClick();
        // Submission uploads and posts asynchronously, so the test polls until the editor
        // finishes.
        AppTests.waitUntil(activity::isFinishing);
        EventBus.getDefault().unregister(this);
        assertEquals(802, completed.getAnswerid());
        JsonObject audit = audit(802);
        JsonObject project = JsonParser.parseString(audit.get("auditdata").toString()).getAsJsonObject();
        assertEquals(server.host() + "/files/602.png", project.get("image").getAsString());
        JsonArray tags = project.getAsJsonArray("tags");
        // One tag: the video tag was removed before submitting.
        assertEquals(1, tags.size());
        String url = tags.get(0).getAsJsonObject().get("target").getAsString();
        assertTrue(url.startsWith(server.host() + "/files/"));
        // The file id is the last path segment without its extension; a target ending /files/N.aac
        // gives N, and fileids must read [N,602], the upload before the picture's id.
        String id = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
        assertEquals("[" + id + ",602]", audit.get("fileids").toString());

        // the homework's result now shows that picture corrected and opens its preview
        SubmitedHomeworkActivity result = Robolectric.buildActivity(SubmitedHomeworkActivity.class, new Intent().putExtra("taskid", 2).putExtra("title", "T2")).setup().get();
        RecyclerView pictures = result.findViewById(net.sytavex.homework.R.id.homework_imgs);
        // The list fills from the backend asynchronously; index 1 is the corrected picture.
        AppTests.waitUntil(() -> pictures.getChildCount() == 2);
        pictures.getChildAt(1).performClick();
        Intent preview = shadowOf(result).getNextStartedActivity();
        assertEquals(PreviewCorrectActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(802, preview.getIntExtra("answerid", 0));
    }

    @Test
    public void leavingWhileARecordingPlaysStopsIt() throws Exception {
        File recording = file(".aac");
        // The 5000 ms clip is never idled through, so it is still playing when the lifecycle runs
        // down.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Bundle extras = new Bundle();
        extras.putString("localImgUrl", file(".png").getPath());
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<CorrectOnPictureActivity> controller = Robolectric.buildActivity(CorrectOnPictureActivity.class, new Intent().putExtras(extras)).setup();
        EventBus.getDefault().post(new AudioRecordOverEvent(recording.getPath(), 5000));
        ((ViewGroup) tag(controller.get(), "♪ 5\"")).getChildAt(0).performClick();
        VideoView player = controller.get().findViewById(R.id.player);
        AppTests.waitUntil(player::isPlaying);
        // After destroy the player must not be playing.
        controller.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }

    private JsonObject audit(int answerid) throws Exception {
        // state is package-private in backend and this test is in another package, so it is read
        // by reflection.
        Field state = BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        // Returns the first audit with this answerid, or null if none, which would make the caller
        // fail on get.
        for (Object e : ((JsonObject) state.get(server)).getAsJsonArray("audits")) {
            JsonObject audit = (JsonObject) e;
            if (audit.get("answerid").getAsInt() == answerid) return audit;
        }
        return null;
    }

    @Test
    public void previewPlaysTheRecordingUntilClosedAndOpensTheVideo() throws Exception {
        String files = server.host() + "/files/";
        // The preview loads its tags from answer 801's stored audit; registering the url lets its
        // 3000 ms audio play and label as "♪ 3\"".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "901.aac"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent().putExtra("answerid", 801);
        PreviewCorrectActivity activity = Robolectric.buildActivity(PreviewCorrectActivity.class, intent).setup().get();
        // Tags appear only after the preview's request returns, hence the wait.
        AppTests.waitUntil(() -> tag(activity, "♪ 3\"") != null);
        ViewGroup audio = (ViewGroup) tag(activity, "♪ 3\"");
        audio.getChildAt(0).performClick();
        VideoView player = activity.findViewById(R.id.player);
        AppTests.waitUntil(player::isPlaying);
        assertNotNull(audio.getAnimation());
        // In the preview child 1 only stops playback and the blink; unlike the editor's close, the
        // tag stays, as the next lines check.
        audio.getChildAt(1).performClick();
        assertFalse(player.isPlaying());
        assertNull(audio.getAnimation());
        assertNotNull(tag(activity, "♪ 3\""));

        ((ViewGroup) tag(activity, "▶ 5\"")).getChildAt(0).performClick();
        assertEquals(files + "902.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void toolsAreOneGroupDurationsReadAsMinutesAndSecondsBackAsksAndRefusalCloses() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("localImgUrl", file(".png").getPath());
        CorrectOnPictureActivity activity = open(extras);
        int[] group = {R.id.action_pen, R.id.action_erasear, R.id.action_right, R.id.action_wrong};
        for (int clicked : group) {
            activity.findViewById(clicked).performClick();
            // Every pair is checked, 4 by 4: only the clicked tool is selected, so each click
            // clears the other three.
            for (int id : group) assertEquals(id == clicked, activity.findViewById(id).isSelected());
        }
        // the recorder is not part of the group
        activity.findViewById(R.id.action_audio).performClick();
        // action_wrong was the last tool clicked and the recorder must not clear it.
        assertTrue(activity.findViewById(R.id.action_wrong).isSelected());

        EventBus.getDefault().post(new AudioRecordOverEvent("/a.aac", 60000));
        // 999 ms is under a second, so the label has no seconds part and reads just "♪ ".
        EventBus.getDefault().post(new AudioRecordOverEvent("/b.aac", 999));
        assertNotNull(tag(activity, "♪ 1'"));
        assertNotNull(tag(activity, "♪ "));

        activity.onBackPressed();
        // Back only asks first; the editor finishes after the positive button of the dialog.
        assertFalse(activity.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        CorrectOnPictureActivity refused = open(extras);
        // Each fragment gets the result, since the test does not pick which one asked.
        for (Fragment fragment : refused.getSupportFragmentManager().getFragments()) {
            // -1 is PackageManager.PERMISSION_DENIED and 0 PERMISSION_GRANTED; one denied grant
            // must close the editor.
            fragment.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0, -1, 0});
        }
        assertTrue(refused.isFinishing());
    }

    @Test
    public void theHelperRewritesUploadedPathsAndThePictureAndListsTheUploadedIds() {
        CorrectOnPictureHelper helper = new CorrectOnPictureHelper();
        // A new helper has nothing to upload.
        assertFalse(helper.hasFileToUpload());
        helper.add(0, "/a.aac");
        helper.add(1, "/b.mp4");
        helper.add(0, "/c.aac");
        // Additions keep their order, a, b, c; removing /b.mp4 leaves a then c.
        helper.remove("/b.mp4");
        assertTrue(helper.hasFileToUpload());
        // after the removal, index 1 is /c.aac
        helper.updateUrlAndFileIdByIndex(1, "http://h/files/7.aac", 7);
        // Only updated entries have an id, so /a.aac adds none and the list is just [7].
        assertEquals(Collections.singletonList(7), helper.getFileIdList());

        String json = "{\"image\":\"file:///local.jpg\",\"tags\":[{\"target\":\"/a.aac\"},{\"target\":\"/c.aac\"},"
                + "{\"target\":\"http://h/files/1.mp4\"}]}";
        // The image becomes the given net url; a local target with an uploaded entry becomes that
        // entry's url, while /a.aac and an already remote url stay as they are.
        JsonObject out = JsonParser.parseString(helper.replaceLocalPathToNetUrl(json, "http://h/p.png")).getAsJsonObject();
        assertEquals("http://h/p.png", out.get("image").getAsString());
        JsonArray tags = out.getAsJsonArray("tags");
        assertEquals("/a.aac", tags.get(0).getAsJsonObject().get("target").getAsString());
        assertEquals("http://h/files/7.aac", tags.get(1).getAsJsonObject().get("target").getAsString());
        assertEquals("http://h/files/1.mp4", tags.get(2).getAsJsonObject().get("target").getAsString());
    }
}
