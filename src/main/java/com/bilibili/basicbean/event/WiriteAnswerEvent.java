package com.bilibili.basicbean.event;

/**
 * Posted when an appended question was posted; the detail loads the new entry.
 */
public class WiriteAnswerEvent {
}
