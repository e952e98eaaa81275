/*
 * Serves the update library's GET, POST and download calls on AndroidNetworking's shared OkHttp
 * client. asyncGet and asyncPost only build a request and hand it to check, which reads the JSON
 * reply on OkHttp's thread and then decides on the main looper what the callback hears. download
 * writes the body to disk chunk by chunk, reporting progress and then the file. isSilent is fixed
 * per instance.
 */
package net.sytavex.media.update;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.androidnetworking.AndroidNetworking;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The update library's network, over the app's OkHttp client, answering on the main thread. The
 * update server answers a BaseResponse: its data goes on as the json; any other code is the
 * reason there is no new version, which a silent check keeps to itself.
 */
public class UpdaterDownloadUtil implements HttpManager {
    private final boolean isSilent;
    /**
     * OkHttp callbacks run on its worker threads, so every callback call is posted here to reach
     * the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public UpdaterDownloadUtil(boolean isSilent) {
        this.isSilent = isSilent;
    }

    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        // url must parse as http or https, since HttpUrl.parse returns null otherwise and
        // newBuilder throws. Each param is percent-encoded, so ".../check" with {version=2} gives
        // ".../check?version=2".
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        check(new Request.Builder().url(builder.build()).build(), callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
        // The params go as one JSON object body: {version=2} becomes {"version":"2"}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
        check(new Request.Builder().url(url).post(body).build(), callBack);
    }

    private void check(Request request, final Callback callBack) {
        AndroidNetworking.getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                main.post(() -> callBack.onError(e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read and parsed here, off the main thread; only the parsed object
                // crosses to the main looper.
                final JsonObject reply = new Gson().fromJson(response.body().string(), JsonObject.class);
                main.post(() -> {
                    // data is handed on as JSON text: a success reply with data {"version":"2"}
                    // passes the string {"version":"2"}.
                    if (reply.get("code").getAsInt() == BaseResponse.SUCCESS) {
                        callBack.onResponse(reply.get("data").toString());
                    } else if (!isSilent) {
                        callBack.onError(reply.get("msg").getAsString());
                    }
                });
            }
        });
    }

    @Override
    public void download(String url, final String path, final String fileName, final FileCallback callback) {
        AndroidNetworking.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                main.post(() -> callback.onError(e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                final File file = new File(path, fileName);
                // This is -1 when the server sends no length, and the fraction below is then
                // negative.
                final long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // The fraction done after each chunk: 3 MB of 12 MB gives 0.25, with one
                        // post per read of up to 64 KiB.
                        final float progress = (float) done / total;
                        main.post(() -> callback.onProgress(progress, total));
                    }
                } catch (final IOException e) {
                    // A read or write failure reports the error and skips onResponse; whatever was
                    // written stays in the file.
                    main.post(() -> callback.onError(e.getMessage()));
                    return;
                }
                // Posted after try-with-resources has closed both streams, so the file is
                // complete.
                main.post(() -> callback.onResponse(file));
            }
        });
    }
}
