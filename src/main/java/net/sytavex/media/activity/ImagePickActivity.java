/*
 * Opens the system content picker for images as soon as the screen is created. The picked content
 * is streamed into a new file in the image cache. Only after the copy completes is RESULT_OK set
 * with that file's Uri. Every answer from the picker ends with finish, so the screen is never
 * shown on its own.
 */
package net.sytavex.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.luojilab.component.basiclib.utils.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user choose a picture through the system picker and copies it under the image cache.
 * Answers RESULT_OK with the copy's file Uri as "cutImageUri"; a cancel answers nothing.
 */
public class ImagePickActivity extends Activity {
    private static final int REQUEST_SYSTEM_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the screen is being recreated and the picker is already open, so the
        // picker is not launched a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_SYSTEM_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, or a result without a Uri, skips the copy. finish then returns the default
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = new File(VVConfiguration.getImageCachePath(), System.currentTimeMillis() + Constant.JPG_SUFFIX);
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop. Only the n bytes actually
                // read are written each time.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                setResult(RESULT_OK, new Intent().putExtra("cutImageUri", Uri.fromFile(file)));
            } catch (IOException e) {
                // On a failed open, read or write, the toast is shown and no result is set.
                ToastUtils.showShort(e.getMessage());
            }
        }
        // Runs on every path, so the caller always gets an answer.
        finish();
    }
}
