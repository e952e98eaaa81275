package com.luojilab.component.basiclib.baseView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luojilab.component.basiclib.R;

/**
 * The bar each screen draws at its top: back on the left, the title in the middle, an action on
 * the right. Back acts as the activity's back key unless the screen sets its own listener.
 */
public class TopBar extends RelativeLayout {
    private final TextView left;
    private final TextView center;
    private final TextView right;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.top_bar, this, true);
        left = findViewById(R.id.top_bar_left);
        center = findViewById(R.id.top_bar_center);
        right = findViewById(R.id.top_bar_right);
        left.setOnClickListener(v -> ((Activity) context).onBackPressed());
    }

    public void setCenterText(String text) {
        center.setText(text);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setRightText(String text, OnClickListener listener) {
        right.setText(text);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(listener);
    }

    public void setRightTextColor(int color) {
        right.setTextColor(color);
    }
}
