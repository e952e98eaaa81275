package com.bilibili.basicbean.event;

/**
 * A correction on a picture was submitted for this answer.
 */
public class CorrectOnPicCompleteEvent {
    private final int answerid;

    public CorrectOnPicCompleteEvent(int answerid) {
        this.answerid = answerid;
    }

    public int getAnswerid() {
        return answerid;
    }
}
