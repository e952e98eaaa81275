// Stand-in for the update library (com.vector.update_app): the network the app lends it, for the
// version check and the apk download.
package com.vector.update_app;

import java.io.File;
import java.util.Map;

public interface HttpManager {
    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /** Downloads url into path/fileName, reporting progress (0 to 1) and the file. */
    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        void onProgress(float progress, long total);

        void onError(String error);

        void onResponse(File file);
    }
}
