package com.bilibili.basicbean.event;

/**
 * Posted when a homework answer has been submitted.
 */
public class DoHomeworkCompleteEvent {
}
