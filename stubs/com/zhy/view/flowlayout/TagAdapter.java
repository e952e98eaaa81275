// Stand-in for hongyang's TagAdapter: the items of a TagFlowLayout and the view of each.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> data;
    private Runnable onDataChanged;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    int getCount() {
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    void setOnDataChanged(Runnable listener) {
        onDataChanged = listener;
    }

    /** A tap selected the tag at position. */
    public void onSelected(int position, View view) {
    }

    /** A tap unselected the tag at position. */
    public void unSelected(int position, View view) {
    }

    public void notifyDataChanged() {
        if (onDataChanged != null) onDataChanged.run();
    }
}
