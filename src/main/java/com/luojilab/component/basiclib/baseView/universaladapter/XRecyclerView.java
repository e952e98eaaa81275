/*
 * Shows header views above another adapter's items by wrapping that adapter. WrapAdapter offsets
 * every position by headers.size(), gives each header its own view type and forwards everything
 * else to the inner adapter. The headers list is read live on every call.
 */
package com.luojilab.component.basiclib.baseView.universaladapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header views above the items of the adapter given to setIAdapter. Its own
 * adapter (getAdapter) counts the headers too: the n-th header has the view type
 * Integer.MIN_VALUE + n, the items keep their own types.
 */
public class XRecyclerView extends RecyclerView {
    private final List<View> headers = new ArrayList<>();
    private WrapAdapter wrapAdapter;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIAdapter(Adapter adapter) {
        wrapAdapter = new WrapAdapter(adapter);
        setAdapter(wrapAdapter);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // Headers added before setIAdapter need no refresh; the wrapper reads the list when it is
        // set.
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Every inner change becomes a full refresh, because inner positions differ from outer
            // ones by the header count.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) return Integer.MIN_VALUE + position;
            return adapter.getItemViewType(position - headers.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reverses getItemViewType. Inner types such as 0 or 5 give a negative difference
            // through int overflow, and -1 gives Integer.MAX_VALUE, so none of them is read as a
            // header; inner types from Integer.MIN_VALUE up to MIN_VALUE plus the header count
            // minus one would be.
            int header = viewType - Integer.MIN_VALUE;
            // ViewHolder is abstract, hence the empty anonymous subclass around the header view.
            if (header >= 0 && header < headers.size()) return new ViewHolder(headers.get(header)) {
            };
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Headers need no binding, so only items are bound, at their inner position: position
            // 3 with 2 headers binds item 1.
            if (position >= headers.size()) adapter.onBindViewHolder(holder, position - headers.size());
        }

        @Override
        public int getItemCount() {
            return headers.size() + adapter.getItemCount();
        }
    }
}
