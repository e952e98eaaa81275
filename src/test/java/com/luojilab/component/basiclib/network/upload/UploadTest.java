/*
 * Robolectric tests of the uploaders against the test backend. A mixed batch goes out file by file
 * and the stored files can be fetched back, dismissing the progress dialog after the first file
 * cancels the rest, and a missing file or a rejected token ends in an error. Recorder wraps the
 * default progress listener and logs each callback and what the dialog shows.
 */
package com.luojilab.component.basiclib.network.upload;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bilibili.basicbean.upload.UploadedAudio;
import com.bilibili.basicbean.upload.UploadedImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.R;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.WrapperException;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.network.upload.builder.MixUploaderBuilder;
import com.luojilab.component.basiclib.network.upload.builder.MultiUploaderBuilder;
import com.luojilab.component.basiclib.network.upload.dialog.DefaultUploadProgressListener;
import com.luojilab.component.basiclib.network.upload.upload.IUpload;
import com.luojilab.component.basiclib.utils.util.SPUtils;

import net.sytavex.AppTests;
import net.sytavex.account.activity.TokenExpireActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private FragmentActivity activity;
    private String host;
    private File picture;
    private File audio;

    /** The default listener, noting what it hears and what its dialog shows as each file ends. */
    static class Recorder extends DefaultUploadProgressListener {
        /**
         * These lists are synchronized because the listener callbacks write them while the test
         * thread reads them inside waitUntil.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final List<String> replies = Collections.synchronizedList(new ArrayList<>());
        final List<String> shown = Collections.synchronizedList(new ArrayList<>());
        /**
         * Counted down by destroy, so the finish callback for dismissAfter can block until
         * teardown has happened.
         */
        final CountDownLatch destroyed = new CountDownLatch(1);
        final FragmentActivity activity;
        /**
         * The index of the file after which the dialog is dismissed; -1 never matches, so the
         * dialog stays.
         */
        int dismissAfter = -1;

        Recorder(FragmentActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onUploadStart() {
            events.add("start");
            super.onUploadStart();
        }

        @Override
        public void onUploadSingleStart(IUpload iUpload, int index, int totalCount, FileType fileType) {
            // Logged as, for example, "file 0/2 JPG": a zero-based index, the total count and the
            // type.
            events.add("file " + index + "/" + totalCount + " " + fileType);
            super.onUploadSingleStart(iUpload, index, totalCount, fileType);
        }

        @Override
        public void onUploadSingleFinish(int index, FileType fileType, String response) {
            events.add("done " + index);
            replies.add(response);
            // The posted read runs when the main looper next idles, after the super call below has
            // set the tip and progress texts for this file.
            activity.getWindow().getDecorView().post(() -> {
                View view = dialog().getView();
                shown.add(((TextView) view.findViewById(R.id.tv_upload_tips)).getText() + " "
                        + ((TextView) view.findViewById(R.id.tv_upload_progress)).getText());
                if (index == dismissAfter) dialog().dismiss();
            });
            super.onUploadSingleFinish(index, fileType, response);
            try {
                // Holds the upload thread until destroy has run, so the next file cannot start
                // before the dismissal takes effect.
                if (index == dismissAfter) destroyed.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onUploadFinish() {
            events.add("end");
            super.onUploadFinish();
        }

        @Override
        public void onUploadError(WrapperException e) {
            events.add("error " + e.getCode());
            super.onUploadError(e);
        }

        @Override
        public void destroy() {
            super.destroy();
            // Logged after super, so "destroyed" marks teardown that has finished.
            events.add("destroyed");
            destroyed.countDown();
        }

        DialogFragment dialog() {
            // Returns null once the dialog is gone, which the first test checks after a batch.
            return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Recorder");
        }
    }

    @Before
    public void setUp() throws Exception {
        host = AppTests.backend().host();
        // The uploads read the token from this setting; the third test overwrites it to get a
        // rejection.
        SPUtils.getInstance(Constant.SP_NAME).put(Constant.TAG_TOKEN, AppTests.signInToken());
        // setup drives the activity to resumed, so the listener can show its dialog fragment in
        // it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        picture = File.createTempFile("picture", ".png");
        // A real 30 by 20 PNG, so the server's reply can be checked for width 30 and height 20.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        audio = File.createTempFile("audio", ".aac");
        // 100000 zero bytes, which the dialog shows as "100 kB".
        Files.write(audio.toPath(), new byte[100000]);
    }

    /**
     * Runs a mixed batch; paths, types and signature urls pair up by index.
     */
    private Recorder upload(String[] paths, FileType[] types, String[] urls) {
        Recorder recorder = new Recorder(activity);
        new MixUploaderBuilder().setFilePathArr(paths).setFileTypeArr(types).setSignatureUrlArr(urls)
                .setOnUploadListener(recorder).build().upload();
        return recorder;
    }

    private byte[] get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void aBatchGoesOutInOrderAndTheStoredFilesComeBack() throws Exception {
        Recorder recorder = upload(new String[]{picture.getPath(), audio.getPath()}, new FileType[]{FileType.JPG, FileType.AUDIO},
                new String[]{host + "/api/upload/qa/image", host + "/api/upload/homework/audio"});
        // waitUntil idles the main looper, which also runs the dialog reads the Recorder posted.
        AppTests.waitUntil(() -> recorder.events.contains("end"));
        // "destroyed" comes after "end", so the listener is torn down only once the whole batch
        // has finished.
        assertEquals(Arrays.asList("start", "file 0/2 JPG", "done 0", "file 1/2 AUDIO", "done 1", "end", "destroyed"),
                recorder.events);
        // The tip counts files from one, so index 0 shows file 1; the first file only has to reach
        // 100%.
        assertTrue(recorder.shown.get(0), recorder.shown.get(0).startsWith("正在上传第1个文件") && recorder.shown.get(0).contains("100%"));
        // 100000 bytes show as 100 kB of 100 kB at 100%.
        assertTrue(recorder.shown.get(1), recorder.shown.get(1).startsWith("正在上传第2个文件") && recorder.shown.get(1).contains("100 kB/100 kB  100%"));
        assertNull(recorder.dialog());

        UploadedImage image = new Gson().<BaseResponse<UploadedImage>>fromJson(recorder.replies.get(0),
                new TypeToken<BaseResponse<UploadedImage>>() {
                }.getType()).getData();
        UploadedAudio sound = new Gson().<BaseResponse<UploadedAudio>>fromJson(recorder.replies.get(1),
                new TypeToken<BaseResponse<UploadedAudio>>() {
                }.getType()).getData();
        assertEquals(30, image.getWidth());
        assertEquals(20, image.getHeight());
        // The two stored files get consecutive ids; the image reply carries its id as a string,
        // the audio reply as a number.
        assertEquals(Integer.parseInt(image.getFileid()) + 1, sound.getFileid());
        // Fetching the returned path gives back exactly the bytes that were uploaded.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), get(image.getPath()));
        assertArrayEquals(Files.readAllBytes(audio.toPath()), get(sound.getPath()));
    }

    @Test
    public void dismissingTheDialogMidBatchCancelsWhatIsLeft() throws Exception {
        Recorder recorder = new Recorder(activity);
        // The dialog is dismissed once file 0 finishes.
        recorder.dismissAfter = 0;
        // Three copies of one picture, sharing a single type and signature url through the multi
        // builder.
        new MultiUploaderBuilder().setFilePathList(Arrays.asList(picture.getPath(), picture.getPath(), picture.getPath()))
                .setAllFileType(FileType.JPG).setSignatureUrl(host + "/api/upload/avatar").setOnUploadListener(recorder)
                .build().upload();
        AppTests.waitUntil(() -> recorder.events.contains("destroyed"));
        // The sleep gives a cancelled upload time to report late, and the wait that is always true
        // idles the main looper once more, so the next check would catch a stray callback.
        Thread.sleep(300);
        AppTests.waitUntil(() -> true);
        // The log has no "file 1/3" and no "end": the rest of the batch never started.
        assertEquals(Arrays.asList("start", "file 0/3 JPG", "done 0", "destroyed"), recorder.events);
    }

    @Test
    public void aMissingFileOrAnExpiredTokenEndsInAnError() throws Exception {
        Recorder missing = upload(new String[]{picture.getPath(), "/no/such.jpg"}, new FileType[]{FileType.JPG, FileType.JPG},
                new String[]{host + "/api/upload/answer/image", host + "/api/upload/answer/image"});
        AppTests.waitUntil(() -> missing.events.contains("destroyed"));
        // The first file still uploads; the missing second one fails with code -1 and the batch
        // ends without "end".
        assertEquals(Arrays.asList("start", "file 0/2 JPG", "done 0", "file 1/2 JPG", "error -1", "destroyed"), missing.events);
        // The toast names the missing path.
        assertEquals("文件不存在：/no/such.jpg", ShadowToast.getTextOfLatestToast());

        // With this token stored, the server rejects the upload with code 101.
        SPUtils.getInstance(Constant.SP_NAME).put(Constant.TAG_TOKEN, "expired");
        Recorder expired = upload(new String[]{audio.getPath()}, new FileType[]{FileType.AUDIO},
                new String[]{host + "/api/upload/answer/audio"});
        AppTests.waitUntil(() -> expired.events.contains("destroyed"));
        assertEquals(Arrays.asList("start", "file 0/1 AUDIO", "error 101", "destroyed"), expired.events);
        // A rejected token makes the listener open TokenExpireActivity for a result with the
        // re-login request code.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TokenExpireActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(Constant.REQUEST_CODE_RE_LOGIN, login.requestCode);
    }
}
