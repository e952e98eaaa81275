// Stand-in for hongyang's TagFlowLayout: a FlowLayout of its adapter's views, rebuilt when the
// adapter's data changes, reporting taps on them; a tap toggles the tag's selection.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter adapter;
    private OnTagClickListener onTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataChanged(this::changeAdapter);
        changeAdapter();
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.getView(this, i, adapter.getItem(i));
            addView(view);
            view.setOnClickListener(v -> {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) adapter.onSelected(position, v);
                else adapter.unSelected(position, v);
                if (onTagClickListener != null) onTagClickListener.onTagClick(v, position, this);
            });
        }
    }
}
