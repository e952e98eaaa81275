// Stand-in for coorchice's SuperTextView: a TextView; setSolid fills it with a rounded colour.
package com.coorchice.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {
    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView setSolid(int color) {
        GradientDrawable solid = new GradientDrawable();
        solid.setColor(color);
        // Corner fixed at 100dp, unlike the library's own corner setting.
        solid.setCornerRadius(getResources().getDisplayMetrics().density * 100);
        setBackground(solid);
        return this;
    }
}
