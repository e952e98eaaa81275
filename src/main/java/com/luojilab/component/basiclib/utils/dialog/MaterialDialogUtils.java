/*
 * Both public methods share builder, which sets the content, the platform OK and Cancel labels and
 * the positive callback. warn also adds a title, and each method shows the dialog and returns it.
 */
package com.luojilab.component.basiclib.utils.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Confirmation dialogs: the positive button runs the callback, the negative one only closes.
 */
public class MaterialDialogUtils {
    public static MaterialDialog warn(Context context, String title, String content, MaterialDialog.SingleButtonCallback onPositive) {
        return builder(context, content, onPositive).title(title).show();
    }

    public static MaterialDialog warnNoTitle(Context context, String content, MaterialDialog.SingleButtonCallback onPositive) {
        return builder(context, content, onPositive).show();
    }

    private static MaterialDialog.Builder builder(Context context, String content, MaterialDialog.SingleButtonCallback onPositive) {
        return new MaterialDialog.Builder(context).content(content)
                .positiveText(android.R.string.ok).negativeText(android.R.string.cancel).onPositive(onPositive);
    }
}
