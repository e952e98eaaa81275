// Stand-in for allen's SuperTextView: a row with a left and a right text (attributes
// sLeftTextString and sRightTextString) that reports a tap on the row.
package com.allen.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperTextView extends LinearLayout {
    private final TextView left;
    private final TextView right;

    public interface OnSuperTextViewClickListener {
        void onClickListener(SuperTextView superTextView);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        left = new TextView(context);
        right = new TextView(context);
        right.setGravity(Gravity.END);
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name.endsWith("sLeftTextString")) left.setText(text(context, attrs, i));
            if (name.endsWith("sRightTextString")) right.setText(text(context, attrs, i));
        }
    }

    private static CharSequence text(Context context, AttributeSet attrs, int i) {
        int id = attrs.getAttributeResourceValue(i, 0);
        return id != 0 ? context.getText(id) : attrs.getAttributeValue(i);
    }

    public SuperTextView setRightString(String string) {
        right.setText(string);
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
