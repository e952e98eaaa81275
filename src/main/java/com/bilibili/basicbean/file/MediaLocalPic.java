/*
 * Describes a picture chosen from local storage as an IMedia whose cover is the picture itself,
 * with the url and type set by the caller.
 */
package com.bilibili.basicbean.file;

/**
 * A picture on this device, shown by itself.
 */
public class MediaLocalPic implements IMedia {
    private String url;
    private String type;

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getCoverUrl() {
        return url;
    }
}
