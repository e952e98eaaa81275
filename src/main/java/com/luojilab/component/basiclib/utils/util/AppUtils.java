/*
 * Reads this app's version code and version name from the PackageManager through the application
 * context that BaseApplication holds. Each method looks up the app's own package with no extra
 * flags and returns a fallback when the lookup fails.
 */
package com.luojilab.component.basiclib.utils.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.luojilab.component.basiclib.baseUI.BaseApplication;

public class AppUtils {
    /**
     * The installed app's versionCode, or -1 if the package cannot be read.
     */
    public static int getAppVersionCode() {
        Context context = BaseApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Works like getAppVersionCode but returns an empty string when the lookup throws
     * NameNotFoundException.
     */
    public static String getAppVersionName() {
        Context context = BaseApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
