/*
 * Uploads a batch of files one at a time on a thread named upload. upload reports onUploadStart on
 * the caller's thread, uploadAll walks the paths, and uploadOne builds each multipart request and
 * checks its reply. cancelUpload may come from any thread: it raises the volatile flag that
 * uploadAll checks and cancels the volatile call in progress. fileTypes and signatureUrls need at
 * least as many entries as filePaths.
 */
package com.luojilab.component.basiclib.network.upload.upload;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.google.gson.Gson;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.WrapperException;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.network.upload.FileType;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Posts each file, in order, as multipart/form-data (part "file") to its signature url through the
 * app's OkHttp client, on a thread of its own. The first failure, a reply without data among them,
 * ends the batch.
 */
public class Uploader implements IUpload {
    private final String[] filePaths;
    private final FileType[] fileTypes;
    private final String[] signatureUrls;
    private final OnUploadListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile Call call;

    public Uploader(String[] filePaths, FileType[] fileTypes, String[] signatureUrls, OnUploadListener listener) {
        this.filePaths = filePaths;
        this.fileTypes = fileTypes;
        this.signatureUrls = signatureUrls;
        this.listener = listener;
    }

    @Override
    public void upload() {
        listener.onUploadStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadAll();
            }
        }, "upload").start();
    }

    @Override
    public void cancelUpload() {
        cancelled = true;
        Call current = call;
        if (current != null) current.cancel();
    }

    private void uploadAll() {
        try {
            // A cancel also ends the loop before the next file starts.
            for (int i = 0; i < filePaths.length && !cancelled; i++) {
                listener.onUploadSingleStart(this, i, filePaths.length, fileTypes[i]);
                String response = uploadOne(i);
                // A file that finished while the batch was being cancelled is not reported.
                if (!cancelled) listener.onUploadSingleFinish(i, fileTypes[i], response);
            }
            // The final callbacks go through the main Handler; the per-file ones stay on this
            // thread.
            if (!cancelled) main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadFinish();
                }
            });
        } catch (final WrapperException e) {
            // A cancelled call throws IOException, which ends up here; the flag keeps it from
            // being reported as an error.
            if (!cancelled) main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadError(e);
                }
            });
        }
    }

    private String uploadOne(int index) throws WrapperException {
        File file = new File(filePaths[index]);
        if (!file.isFile()) throw new WrapperException(-1, "文件不存在：" + filePaths[index]);
        // JPG and AUDIO take their content types from Constant; VIDEO and FILE are sent as
        // application/octet-stream.
        String type = fileTypes[index] == FileType.JPG ? Constant.CONTENT_TYPE_IMG
                : fileTypes[index] == FileType.AUDIO ? Constant.CONTENT_TYPE_AUDIO : "application/octet-stream";
        RequestBody body = new MultipartBody.Builder()
                .setType(MediaType.parse(Constant.CONTENT_TYPE_MULTI_TYPE))
                .addFormDataPart("file", file.getName(), new ProgressBody(index, RequestBody.create(MediaType.parse(type), file)))
                .build();
        // Stored before executing so that cancelUpload, on another thread, can reach the running
        // call.
        call = AndroidNetworking.getClient().newCall(new Request.Builder().url(signatureUrls[index]).post(body).build());
        try (Response response = call.execute()) {
            String text = response.body().string();
            // A non-2xx status becomes a WrapperException with the HTTP status as code and the
            // body text as message.
            if (!response.isSuccessful()) throw new WrapperException(response.code(), text);
            BaseResponse reply = new Gson().fromJson(text, BaseResponse.class);
            if (reply.getCode() != BaseResponse.SUCCESS) throw new WrapperException(reply.getCode(), reply.getMsg());
            // A zero code with no data still fails the file; only after this check is the raw text
            // returned for onUploadSingleFinish.
            if (reply.getData() == null) throw new WrapperException(-1, "上传失败：" + filePaths[index]);
            return text;
        } catch (IOException e) {
            throw new WrapperException(-1, e.getMessage());
        }
    }

    /**
     * The file's part, reporting the bytes written as they go out.
     */
    private class ProgressBody extends RequestBody {
        private final int index;
        private final RequestBody body;

        ProgressBody(int index, RequestBody body) {
            this.index = index;
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Writes through a counting sink, so each chunk passed on to the request reports
            // progress on the upload thread.
            final long total = contentLength();
            final long start = System.nanoTime();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // The floor of one millisecond avoids dividing by zero. For example, 2,000,000
                    // bytes after 500 ms gives 4,000,000 bytes per second, averaged since this
                    // file started.
                    long millis = Math.max(1, (System.nanoTime() - start) / 1000000);
                    // Progress is written / total, so 3000 of 12000 gives 0.25; an empty file
                    // (total 0) reports 1.
                    listener.onUploadProgress(index, filePaths.length, written, total,
                            total > 0 ? (float) written / total : 1, written * 1000 / millis);
                }
            });
            body.writeTo(counting);
            // The Okio buffer holds its last bytes until flushed; without this, the tail of the
            // file would never reach the request.
            counting.flush();
        }
    }
}
