package net.sytavex.clouddisk.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luojilab.component.basiclib.baseUI.BaseSupportFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import net.sytavex.clouddisk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of a cloud disk in a BaseSupportActivity's stack: a paged list that pull refreshes
 * and loads more at its end. The first load starts once the subclass has read its arguments.
 */
public abstract class BaseCloudDiskDetailFragment<T> extends BaseSupportFragment {
    private final List<T> list = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private BaseQuickAdapter adapter;
    private boolean loadingMore;

    protected abstract void initView(View view);

    protected abstract BaseQuickAdapter getAdapter(List<T> list);

    protected abstract void refresh(BaseQuickAdapter baseQuickAdapter, RefreshLayout refreshLayout);

    protected abstract void loadMore(BaseQuickAdapter baseQuickAdapter, RefreshLayout refreshLayout, int start);

    public abstract void sortByTime();

    public abstract void sortByName();

    public abstract void refresh();

    public abstract String getSortType();

    public abstract int getFolderId();

    public abstract String getTitle();

    public abstract void refreshByFolderId(int folderid);

    @Override
    protected int getLayoutResId() {
        return R.layout.cl_fragment_disk_list;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        View view = getView();
        refreshLayout = view.findViewById(R.id.srl);
        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = getAdapter(list);
        rv.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(layout -> {
            loadingMore = false;
            refresh(adapter, layout);
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            loadingMore = true;
            loadMore(adapter, layout, list.size());
        });
        initView(view);
        post(this::autoRefresh);
    }

    /** Where the page being loaded starts: 0 for a refresh, the count shown for more. */
    protected int getStart() {
        return loadingMore ? list.size() : 0;
    }

    protected void autoRefresh() {
        refreshLayout.autoRefresh();
    }

    /** Shows a loaded page: a refresh replaces the list, more is appended; total ends loading more. */
    protected void updateList(List<T> items, int total) {
        if (!loadingMore) list.clear();
        list.addAll(items);
        adapter.notifyDataSetChanged();
        finishAllRefreshState();
        refreshLayout.setEnableLoadMore(list.size() < total);
    }

    protected void finishAllRefreshState() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }
}
