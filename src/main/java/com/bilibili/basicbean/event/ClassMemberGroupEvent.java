package com.bilibili.basicbean.event;

/**
 * Posted when a class member group changed: 1 created, 2 edited, 3 dissolved.
 */
public class ClassMemberGroupEvent {
    private final int type;

    public ClassMemberGroupEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
