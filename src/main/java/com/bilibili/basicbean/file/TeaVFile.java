package com.bilibili.basicbean.file;

/**
 * A video's preview: the url it plays from.
 */
public class TeaVFile {
    private String url;

    public String getUrl() {
        return url;
    }
}
