package com.bilibili.basicbean.event;

/**
 * Posted when the user has signed out, or the stored user changed, so screens showing the user
 * refresh.
 */
public class LogoutEvent {
}
