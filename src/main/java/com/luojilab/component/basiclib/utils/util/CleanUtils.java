/*
 * Each public method gets one app directory from the application context and passes it to the
 * recursive deleteFilesInDir. The result is true only when every delete inside that directory
 * succeeded.
 */
package com.luojilab.component.basiclib.utils.util;

import com.luojilab.component.basiclib.baseUI.BaseApplication;

import java.io.File;

/**
 * Empties the app's folders: what is inside goes, the folder itself stays.
 */
public class CleanUtils {
    public static boolean cleanExternalCache() {
        return deleteFilesInDir(BaseApplication.getAppContext().getExternalCacheDir());
    }

    public static boolean cleanInternalCache() {
        return deleteFilesInDir(BaseApplication.getAppContext().getCacheDir());
    }

    public static boolean cleanInternalFiles() {
        return deleteFilesInDir(BaseApplication.getAppContext().getFilesDir());
    }

    public static boolean cleanInternalSp() {
        // shared_prefs sits beside the files directory, under the parent of getFilesDir.
        return deleteFilesInDir(new File(BaseApplication.getAppContext().getFilesDir().getParent(), "shared_prefs"));
    }

    /**
     * A null directory, or one that listFiles cannot read, counts as already empty and gives true.
     */
    private static boolean deleteFilesInDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return true;
        boolean deleted = true;
        for (File file : files) {
            // A directory's contents are removed first because File.delete fails on a non-empty
            // directory. The &= keeps the loop going after a failure while still reporting it.
            if (file.isDirectory()) deleted &= deleteFilesInDir(file);
            deleted &= file.delete();
        }
        return deleted;
    }
}
