package com.bilibili.basicbean.file;

/**
 * A chosen media file: its local path or url, its type ("04" picture, "05" video, "06" audio) and
 * the picture that shows it.
 */
public interface IMedia {
    String getUrl();

    String getType();

    String getCoverUrl();
}
