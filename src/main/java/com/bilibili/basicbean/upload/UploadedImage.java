package com.bilibili.basicbean.upload;

/**
 * An uploaded picture, the data of the upload reply: its file id (a string), url and size.
 */
public class UploadedImage {
    private String fileid;
    private String path;
    private int width;
    private int height;

    public String getFileid() {
        return fileid;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
