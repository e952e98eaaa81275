package com.bilibili.basicbean.event;

/**
 * Posted when the corrected result of a homework has been seen.
 */
public class SeeSubmitedHomeworkEvent {
    private final int taskid;

    public SeeSubmitedHomeworkEvent(int taskid) {
        this.taskid = taskid;
    }

    public int getTaskid() {
        return taskid;
    }
}
