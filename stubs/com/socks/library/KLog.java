// Stand-in for KLog: writes to android.util.Log when enabled by init.
package com.socks.library;

import android.util.Log;

public class KLog {
    private static boolean enabled = true;

    public static void init(boolean isShowLog) {
        enabled = isShowLog;
    }

    public static void i(String tag, Object msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }
}
