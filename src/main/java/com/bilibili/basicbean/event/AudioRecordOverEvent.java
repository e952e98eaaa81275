package com.bilibili.basicbean.event;

/**
 * Posted by the audio recorder when a recording is done: its file and its duration in ms.
 */
public class AudioRecordOverEvent {
    private final String path;
    private final long duration;

    public AudioRecordOverEvent(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
