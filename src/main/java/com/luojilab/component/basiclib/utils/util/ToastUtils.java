/*
 * Shows a short toast through the application context, so the caller needs no Activity.
 */
package com.luojilab.component.basiclib.utils.util;

import android.widget.Toast;

import com.luojilab.component.basiclib.baseUI.BaseApplication;

public class ToastUtils {
    public static void showShort(CharSequence text) {
        Toast.makeText(BaseApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
