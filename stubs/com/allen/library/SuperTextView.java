// Stand-in for Allen's SuperTextView: a row with its left text (the android:text of the layout)
// and a right text set by setRightString, reporting a tap on the row.
package com.allen.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperTextView extends LinearLayout {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final TextView rightView;

    public interface OnSuperTextViewClickListener {
        void onClickListener(SuperTextView superTextView);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The left text comes from android:text here, whereas the library reads its own attributes
        // such as sLeftTextString and also offers a centre text and icons.
        TextView leftView = new TextView(context);
        int text = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID, "text", 0);
        leftView.setText(text != 0 ? context.getString(text) : attrs == null ? null : attrs.getAttributeValue(ANDROID, "text"));
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightView = new TextView(context);
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public SuperTextView setRightString(CharSequence text) {
        rightView.setText(text);
        return this;
    }

    public SuperTextView setOnSuperTextViewClickListener(final OnSuperTextViewClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickListener(SuperTextView.this);
            }
        });
        return this;
    }
}
