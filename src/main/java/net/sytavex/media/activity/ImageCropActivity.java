/*
 * Crops a picture chosen by the caller. initView decodes the file named by "imagePath" into the
 * CropView. If decoding fails, the screen finishes at once with no result. The top bar's done text
 * asks the CropView for the cropped bitmap, writes it as a JPEG file, returns its file Uri and
 * finishes.
 */
package net.sytavex.media.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.luojilab.component.basiclib.utils.util.ToastUtils;

import net.sytavex.media.R;
import net.sytavex.media.view.CropView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the picture at "imagePath"; the user drags out a region, and done saves that region as a
 * new file under the image cache, answered as "cutImageUri".
 */
public class ImageCropActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.media_act_image_crop;
    }

    @Override
    protected void initView() {
        TopBar topBar = findViewById(R.id.top);
        final CropView cropView = findViewById(R.id.crop_view);
        topBar.setCenterText(getString(R.string.media_crop_image));
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        // A path that cannot be decoded, or a missing extra, closes the screen without setting a
        // result, so the caller sees a cancel.
        if (bitmap == null) {
            finish();
            return;
        }
        cropView.setBitmap(bitmap);
        topBar.setRightText(getString(R.string.media_done), v -> {
            // The name is the current time in milliseconds plus the JPG suffix, which keeps
            // successive crops apart.
            File file = new File(VVConfiguration.getImageCachePath(), System.currentTimeMillis() + Constant.JPG_SUFFIX);
            try (OutputStream out = new FileOutputStream(file)) {
                // Quality 90 on the 0–100 JPEG scale.
                cropView.crop().compress(Bitmap.CompressFormat.JPEG, 90, out);
                // The result is set only after the write has returned without an exception.
                setResult(RESULT_OK, new Intent().putExtra("cutImageUri", Uri.fromFile(file)));
                finish();
            } catch (IOException e) {
                // On an IOException, the screen stays open with a toast, so the user can retry.
                ToastUtils.showShort(e.getMessage());
            }
        });
    }
}
