/*
 * A plain AppCompatEditText with just the two-argument constructor that layout inflation uses.
 */
package com.luojilab.component.basiclib.baseView;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's text field.
 */
public class ClearEditText extends AppCompatEditText {
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
