/*
 * Opens the picture picker, crop and gallery screens through UIRouter routes the way a calling
 * screen would, then checks what each returns or shows. open() resolves a route from a blank
 * activity, checks the started component and request code, and builds the target from the captured
 * intent, so each screen runs with exactly the intent the router produced. picture() makes a small
 * PNG with a known red quarter, which the picker must copy byte for byte, the crop must cut out
 * and the gallery must display. The picker and crop answer through the "cutImageUri" extra, and
 * the file it names must lie in the image cache directory.
 */
package net.sytavex.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.luojilab.component.componentlib.router.ui.UIRouter;

import net.sytavex.AppTests;
import net.sytavex.media.activity.ImageCropActivity;
import net.sytavex.media.activity.ImageGalleryActivity;
import net.sytavex.media.activity.ImagePickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScreensTest {

    /** Opens the route from a screen as a caller does, and returns the screen it starts. */
    private static <T extends Activity> T open(String url, Bundle bundle, Integer requestCode, Class<T> screen) {
        // The caller only has to exist so openUri can start an activity from it and its shadow can
        // record that start.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(UIRouter.getInstance().openUri(caller, url, bundle, requestCode));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // A null request code means a plain start, which the shadow records with request code -1.
        assertEquals(requestCode == null ? -1 : requestCode, started.requestCode);
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** A 200 x 100 PNG, red in its top left quarter and blue elsewhere. */
    private static File picture() throws Exception {
        // Erasing to blue first and then clipping to the 100 x 50 top left rectangle means
        // drawColor paints only that quarter red.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 100, 50);
        canvas.drawColor(Color.RED);
        // Each call writes a new temp file.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void thePickerCopiesThePickedPictureAndAnswersNothingOnCancel() throws Exception {
        // The original bytes, kept to compare with the copy the picker makes.
        byte[] bytes = Files.readAllBytes(picture().toPath());
        ImagePickActivity picker = open("vvstu://media/imagepick", null, 102, ImagePickActivity.class);
        // On start the picker asks the system for content with ACTION_GET_CONTENT; the test
        // answers that request in place of a real chooser.
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver shadow serves the picture's bytes for the picked uri, so the picker
        // reads them as it would from the media store.
        shadowOf(picker.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        shadowOf(picker).receiveResult(system.intent, RESULT_OK, new Intent().setData(picked));
        assertTrue(picker.isFinishing());
        assertEquals(RESULT_OK, shadowOf(picker).getResultCode());
        // The answer is a file uri of a copy in the image cache, byte for byte equal to the picked
        // picture.
        Uri copy = shadowOf(picker).getResultIntent().getParcelableExtra("cutImageUri");
        assertEquals(VVConfiguration.getImageCachePath(), new File(copy.getPath()).getParent());
        assertArrayEquals(bytes, Files.readAllBytes(new File(copy.getPath()).toPath()));

        ImagePickActivity cancelled = open("vvstu://media/imagepick", null, 102, ImagePickActivity.class);
        system = shadowOf(cancelled).getNextStartedActivityForResult();
        // Cancelling with no data finishes the picker with RESULT_CANCELED and no result intent.
        shadowOf(cancelled).receiveResult(system.intent, RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    @Test
    public void theCropKeepsTheDraggedRegionOfThePicture() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", picture().getPath());
        ImageCropActivity crop = open("vvstu://media/imagecrop", bundle, 107, ImageCropActivity.class);
        // Running the main looper lets the crop view lay out, so its width and height are known
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        View view = crop.findViewById(R.id.crop_view);
        // The touch points assume the picture is scaled to fit and centred: for a 1000 x 400 view,
        // scale = min(5, 4) = 4, so it is drawn 800 x 400 at left 100 and top 0.
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        float left = (view.getWidth() - 200 * scale) / 2, top = (view.getHeight() - 100 * scale) / 2;
        long now = SystemClock.uptimeMillis();
        // A down at the picture's top left corner, then a move and an up at its point (100, 50) in
        // picture pixels, drags a selection over exactly the red quarter.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            boolean down = action == MotionEvent.ACTION_DOWN;
            // In the 1000 x 400 example the drag runs from view point (100, 0) to (500, 200).
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, down ? left : left + 100 * scale, down ? top : top + 50 * scale, 0));
        }
        // The top bar's right button saves the cut and finishes with RESULT_OK.
        crop.findViewById(R.id.top_bar_right).performClick();
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        Uri cut = shadowOf(crop).getResultIntent().getParcelableExtra("cutImageUri");
        assertEquals(VVConfiguration.getImageCachePath(), new File(cut.getPath()).getParent());
        Bitmap region = BitmapFactory.decodeFile(cut.getPath());
        // The cut keeps the picture's own resolution, so the 100 x 50 selection gives a 100 x 50
        // bitmap.
        assertEquals(Arrays.asList(100, 50), Arrays.asList(region.getWidth(), region.getHeight()));
        // Two pixels near opposite corners, a few pixels in from the edges, must be near red; the
        // hex string names the pixel when the check fails.
        for (int pixel : new int[]{region.getPixel(5, 5), region.getPixel(94, 44)}) {
            assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 50);
        }
    }

    @Test
    public void theGalleryStartsAtItsIndexAndShowsThePictures() throws Exception {
        String path = picture().getPath();
        Bundle bundle = new Bundle();
        // Three copies of one picture are enough to page through.
        bundle.putStringArrayList("images", new ArrayList<>(Arrays.asList(path, path, path)));
        // The index is zero based: item 2 is the third picture, counted as "3/3".
        bundle.putInt("index", 2);
        // No request code, so open() expects the router to start the gallery with -1.
        ImageGalleryActivity gallery = open("vvstu://media/imagegallery", bundle, null, ImageGalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.vp_gallery);
        TextView index = gallery.findViewById(R.id.tv_index);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", index.getText().toString());
        // Waits until the pager has a page whose ImageView has a drawable, since the pictures load
        // asynchronously.
        AppTests.waitUntil(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        // Moving to page 0 updates the counter at once to "1/3".
        pager.setCurrentItem(0);
        assertEquals("1/3", index.getText().toString());
    }
}
