/*
 * Finds the entry for this process's pid among the running app processes and compares that entry's
 * name with the package name. A process declared under another name therefore gives false.
 */
package com.luojilab.component.basiclib.utils.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.luojilab.component.basiclib.baseUI.BaseApplication;

public class ProcessUtils {
    /**
     * Whether this process is the app's own, not one of its extra processes.
     */
    public static boolean isMainProcess() {
        Context context = BaseApplication.getAppContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) return context.getPackageName().equals(info.processName);
        }
        // Also false when this pid is not in the running list.
        return false;
    }
}
