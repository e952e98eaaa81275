/*
 * Gives the screen width and height in pixels, read from the system Resources' display metrics
 * instead of an app Context.
 */
package com.luojilab.component.basiclib.utils.util;

import android.content.res.Resources;

public class ScreenUtils {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
