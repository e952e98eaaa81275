package com.luojilab.component.basiclib.network.upload.upload;

import com.luojilab.component.basiclib.baserx.WrapperException;
import com.luojilab.component.basiclib.network.upload.FileType;

/**
 * Uploads a batch of files one by one, each to its own signature url.
 */
public interface IUpload {
    void upload();

    /**
     * Stops the batch: the file being sent is dropped and no more callbacks come.
     */
    void cancelUpload();

    /**
     * onUploadStart, onUploadFinish and onUploadError come on the main thread; the per-file
     * callbacks come on the upload thread. index is the file's zero-based place in the batch.
     */
    interface OnUploadListener {
        void onUploadStart();

        void onUploadSingleStart(IUpload iUpload, int index, int totalCount, FileType fileType);

        /**
         * progress runs from 0 to 1; networkSpeed is in bytes per second.
         */
        void onUploadProgress(int index, int totalCount, long bytesWritten, long contentLength, float progress, long networkSpeed);

        /**
         * response is the reply body: a BaseResponse of UploadedImage or UploadedAudio.
         */
        void onUploadSingleFinish(int index, FileType fileType, String response);

        void onUploadFinish();

        void onUploadError(WrapperException e);
    }
}
