package com.bilibili.basicbean.event;

/**
 * Posted when the homework video screen has reported its watch record.
 */
public class VideoPlayOverEvent {
}
