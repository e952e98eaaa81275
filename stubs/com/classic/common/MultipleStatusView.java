// Stand-in for MultipleStatusView: a FrameLayout that shows its content, a loading spinner or an
// empty notice in its place.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MultipleStatusView extends FrameLayout {
    private View loadingView, emptyView;

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        if (loadingView == null) loadingView = addStatusView(new ProgressBar(getContext()));
        show(loadingView);
    }

    public void showEmpty() {
        if (emptyView == null) {
            TextView text = new TextView(getContext());
            text.setText("暂无数据");
            emptyView = addStatusView(text);
        }
        show(emptyView);
    }

    public void showContent() {
        show(null);
    }

    private View addStatusView(View view) {
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    /** Shows the given status view alone, or with null the content alone. */
    private void show(View status) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStatus = child == loadingView || child == emptyView;
            child.setVisibility(status == null ? (isStatus ? GONE : VISIBLE) : (child == status ? VISIBLE : GONE));
        }
    }
}
