package com.bilibili.basicbean.upload;

/**
 * An uploaded recording (or video), the data of the upload reply: its file id and url.
 */
public class UploadedAudio {
    private int fileid;
    private String path;

    public int getFileid() {
        return fileid;
    }

    public String getPath() {
        return path;
    }
}
