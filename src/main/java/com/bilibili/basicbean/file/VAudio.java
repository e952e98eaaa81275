package com.bilibili.basicbean.file;

/**
 * A recording on the server: its file id, url and length in seconds.
 */
public class VAudio {
    private int fileid;
    private String url;
    private int length;

    public int getFileid() {
        return fileid;
    }

    public String getUrl() {
        return url;
    }

    public int getLength() {
        return length;
    }
}
