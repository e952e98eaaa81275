package com.bilibili.basicbean.event;

/**
 * Posted when the user has signed in again.
 */
public class LoginEvent {
}
