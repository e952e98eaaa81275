package com.bilibili.basicbean.event;

/**
 * Posted when a question was published or resolved; the unanswered list reloads.
 */
public class QuizEvent {
}
