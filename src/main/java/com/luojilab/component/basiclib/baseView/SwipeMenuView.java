/*
 * Shows the first child across the row and places the menu children beside it, off the visible
 * area, then moves all of them with scrollTo as a horizontal drag passes the touch slop.
 * onInterceptTouchEvent decides when a drag starts, and onTouchEvent clamps the scroll to the
 * menu's width and snaps it open or shut on release; both share downX, lastX and dragging.
 * menuWidth reads measured widths, so the clamp and the snap threshold are valid only after
 * onMeasure.
 */
package com.luojilab.component.basiclib.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row: its first child fills the row, the others (the menu, such as a delete button) wait
 * beside it, on the right for a left swipe (or on the left), and a horizontal swipe slides them
 * into view. A swipe past half the menu opens it, a shorter one closes it.
 */
public class SwipeMenuView extends ViewGroup {
    private boolean swipeEnable = true, leftSwipe = true;
    private final int touchSlop;
    private float downX, lastX;
    private boolean dragging;

    public SwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Turning swiping off also snaps an open menu shut at once, without animation.
        if (!swipeEnable) scrollTo(0, 0);
    }

    public void setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
        requestLayout();
    }

    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) width += getChildAt(i).getMeasuredWidth();
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the content is bound by the row's width; menu children get an unspecified width
            // so each takes its natural width.
            measureChild(child, i == 0 ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        // A second pass stretches each menu child to the row's final height, so an 80-wide button
        // in a 60-tall row ends up exactly 80 by 60.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getChildAt(i).getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        int x = leftSwipe ? content.getMeasuredWidth() : 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // For a right swipe, menus go left of x = 0 in child order: widths 80 then 60 land at
            // -80..0 and -140..-80.
            if (!leftSwipe) x -= menu.getMeasuredWidth();
            menu.layout(x, 0, x + menu.getMeasuredWidth(), menu.getMeasuredHeight());
            if (leftSwipe) x += menu.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnable) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            // Only horizontal travel is checked; once it passes the slop, the parent is told not
            // to intercept the rest of this gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnable) return super.onTouchEvent(event);
        int min = leftSwipe ? 0 : -menuWidth(), max = leftSwipe ? menuWidth() : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A positive scrollX reveals the right-hand menu. A finger moving from lastX 200
                // to 170 adds 30 to the scroll, clamped into min..max.
                scrollTo(Math.max(min, Math.min(max, (int) (getScrollX() + lastX - event.getX()))), 0);
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Uses integer half of the menu width: with 140, a scroll of 71 opens fully to 140
                // (or -140), and 70 closes to 0.
                boolean open = Math.abs(getScrollX()) > menuWidth() / 2;
                scrollTo(open ? (leftSwipe ? max : min) : 0, 0);
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
