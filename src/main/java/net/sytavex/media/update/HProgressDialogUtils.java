/*
 * Holds at most one dialog in a static field: showing one first dismisses any shown before, and
 * cancel dismisses and forgets it, so every call acts on the latest dialog.
 */
package net.sytavex.media.update;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one horizontal progress dialog of the apk download, in percent.
 */
public class HProgressDialogUtils {
    private static ProgressDialog dialog;

    public static void showHorizontalProgressDialog(Activity activity, String msg, boolean cancelable) {
        cancel();
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void setProgress(int progress) {
        // Does nothing when no dialog is showing; values run from 0 to 100.
        if (dialog != null) dialog.setProgress(progress);
    }

    public static void cancel() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
