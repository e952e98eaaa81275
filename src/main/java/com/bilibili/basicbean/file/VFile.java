package com.bilibili.basicbean.file;

/**
 * A file of a homework or a class disk: a micro lesson (type "10") or a resource (type "20").
 */
public class VFile {
    private int resid;
    private String type;
    private String title;
    private String thumbnail;
    private String extension;
    private String url;

    public int getResid() {
        return resid;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getExtension() {
        return extension;
    }

    public String getUrl() {
        return url;
    }
}
