// Stand-in for SmartRefreshLayout: the support SwipeRefreshLayout for the pull to refresh, and
// load-more when its RecyclerView is scrolled to its end or pulled up there (or on autoLoadMore).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private RefreshState state = RefreshState.None;
    private boolean enableLoadMore = true;
    // the support layout's own OnRefreshListener is inherited, so this one is named in full
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView list;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(this::startRefresh);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            list = (RecyclerView) child;
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) autoLoadMore();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && list != null && !list.canScrollVertically(1)
                && downY - event.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            autoLoadMore();
        }
        return super.dispatchTouchEvent(event);
    }

    public void setRefreshHeader(MaterialHeader header) {
    }

    public void setRefreshFooter(ClassicsFooter footer) {
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        setEnabled(enabled);
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public RefreshState getState() {
        return state;
    }

    public void autoRefresh() {
        if (state == RefreshState.Refreshing || !isEnabled()) return;
        setRefreshing(true);
        startRefresh();
    }

    private void startRefresh() {
        state = RefreshState.Refreshing;
        if (onRefreshListener != null) onRefreshListener.onRefresh(this);
    }

    public void finishRefresh() {
        setRefreshing(false);
        if (state == RefreshState.Refreshing) state = RefreshState.None;
    }

    public void autoLoadMore() {
        if (state != RefreshState.None || !enableLoadMore) return;
        state = RefreshState.Loading;
        if (onLoadMoreListener != null) onLoadMoreListener.onLoadMore(this);
    }

    public void finishLoadMore() {
        if (state == RefreshState.Loading) state = RefreshState.None;
    }
}
