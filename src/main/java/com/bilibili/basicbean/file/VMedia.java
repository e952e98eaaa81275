package com.bilibili.basicbean.file;

/**
 * A file of an answer: itemtype "10" video, "20" audio, "30" picture; length in milliseconds.
 */
public class VMedia {
    private String itemtype;
    private String url;
    private int length;

    public String getItemtype() {
        return itemtype;
    }

    public String getUrl() {
        return url;
    }

    public int getLength() {
        return length;
    }
}
