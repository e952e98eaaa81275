package com.luojilab.component.basiclib.baseUI;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luojilab.component.basiclib.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that loads when first shown: pull to refresh starts over, reaching the end loads the
 * next page. Subclasses give the adapter and fetch a page from getStart() (the number of items
 * already shown, 0 on refresh), then hand it to updateList.
 */
public abstract class BaseRecyclerViewFragment<T> extends LazyFragment {
    private final List<T> list = new ArrayList<>();
    private SmartRefreshLayout srl;
    private BaseQuickAdapter adapter;

    protected abstract BaseQuickAdapter getAdapter(List<T> list);

    protected abstract void refresh(BaseQuickAdapter adapter, RefreshLayout srl);

    /** startByOne: the 1-based position of the first item asked for. */
    protected abstract void loadMore(BaseQuickAdapter adapter, RefreshLayout srl, int startByOne);

    protected boolean canLoadMore() {
        return true;
    }

    protected View getHeaderView() {
        return null;
    }

    protected View getFooterView() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.base_recycler_view_fragment;
    }

    @Override
    protected void lazyLoad() {
        RecyclerView rv = getContentView().findViewById(R.id.rv);
        srl = getContentView().findViewById(R.id.srl);
        adapter = getAdapter(list);
        View header = getHeaderView();
        if (header != null) adapter.addHeaderView(header);
        View footer = getFooterView();
        if (footer != null) adapter.addFooterView(footer);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(adapter);
        srl.setOnRefreshListener(refreshLayout -> refresh(adapter, refreshLayout));
        srl.setOnLoadMoreListener(refreshLayout -> loadMore(adapter, refreshLayout, getStart() + 1));
        srl.setEnableLoadMore(false);
        srl.autoRefresh();
    }

    public int getStart() {
        return srl == null || srl.getState() == RefreshState.Refreshing ? 0 : list.size();
    }

    /** Shows a whole list that has no further pages. */
    public void updateList(List<T> items) {
        updateList(items, 0);
    }

    /**
     * Shows a page: a refresh replaces the list, a load-more appends to it. More pages are offered
     * while fewer than total items are shown.
     */
    public void updateList(List<T> items, int total) {
        if (srl.getState() != RefreshState.Loading) list.clear();
        if (items != null) list.addAll(items);
        adapter.notifyDataSetChanged();
        finishAllRefreshState();
        srl.setEnableLoadMore(canLoadMore() && list.size() < total);
    }

    public void remove(T item) {
        list.remove(item);
        adapter.notifyDataSetChanged();
    }

    public void autoRefresh() {
        if (srl != null) srl.autoRefresh();
    }

    public void finishRefresh() {
        srl.finishRefresh();
    }

    public void finishAllRefreshState() {
        srl.finishRefresh();
        srl.finishLoadMore();
    }
}
