// Stand-in for the update library (com.vector.update_app): the download's listener.
package com.vector.update_app.service;

import java.io.File;

public class DownloadService {
    public interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long total);

        void setMax(long total);

        /** Returns whether the downloaded apk goes on to the installer. */
        boolean onFinish(File file);

        void onError(String msg);

        boolean onInstallAppAndAppOnForeground(File file);
    }
}
