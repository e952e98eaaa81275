// Stand-in for SimpleRatingBar: the framework RatingBar, five whole stars.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class SimpleRatingBar extends RatingBar {
    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These are fixed here, whereas the library reads the star count and step from attributes.
        setNumStars(5);
        setStepSize(1);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        super.setOnRatingBarChangeListener((bar, rating, fromUser) -> listener.onRatingChanged(this, rating, fromUser));
    }
}
