/*
 * Draws a divider after each row of a list. getItemOffsets reserves size pixels after every child:
 * below it when orientation equals LinearLayoutManager.VERTICAL, and to its right for any other
 * value. onDraw then paints that gap with the colour set once on the shared Paint; in a horizontal
 * list the start and end margins inset it from the top and bottom instead.
 */
package com.luojilab.component.basiclib.baseUI.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given size and colour after each row: below it in a vertical list, inset by the
 * start and end margins; right of it in a horizontal one.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final int orientation, size, marginStart, marginEnd;
    private final Paint paint = new Paint();

    public RecycleViewDivider(Context context, int orientation, int size, int marginStart, int marginEnd, int color) {
        this.orientation = orientation;
        this.size = size;
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) outRect.set(0, 0, 0, size);
        else outRect.set(0, 0, size, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Paints only the children attached now, in the gap getItemOffsets left. For example,
        // width 400, no padding, margins 16 and 16 and size 2 give a rectangle from x 16 to 384, 2
        // pixels tall, under each child.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                c.drawRect(parent.getPaddingLeft() + marginStart, child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight() - marginEnd, child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop() + marginStart,
                        child.getRight() + size, parent.getHeight() - parent.getPaddingBottom() - marginEnd, paint);
            }
        }
    }
}
