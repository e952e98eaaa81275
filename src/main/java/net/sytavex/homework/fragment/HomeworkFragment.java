/*
 * Pages the student's homework list from the server and keeps it current. refresh and loadMore
 * both go through request, which posts a start value with a page size of 20 and passes the typed
 * response to the base class's updateList. An error only stops the refresh indicators. getAdapter
 * binds the rows and also keeps the shown list and adapter, so that EventBus events can act on
 * them. A finished submission or a new login reloads the list, and viewing a corrected result
 * marks its row read in place. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package net.sytavex.homework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.basicbean.event.DoHomeworkCompleteEvent;
import com.bilibili.basicbean.event.SeeSubmitedHomeworkEvent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseRecyclerViewFragment;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.baserx.WrapperException;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import net.sytavex.homework.R;
import net.sytavex.homework.activity.DoHomeworkActivity;
import net.sytavex.homework.activity.SubmitedHomeworkActivity;
import net.sytavex.homework.api.HomeWorkApiConstant;
import net.sytavex.homework.bean.HomeworkListItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The student's homework (HomeworkService.getHomeworkFragment): title, deadline and state; a
 * corrected task opens its result, any other its answer screen.
 */
public class HomeworkFragment extends BaseRecyclerViewFragment<HomeworkListItem> {
    /**
     * Sent as limit with every request.
     */
    private static final int PAGE_SIZE = 20;
    private BaseQuickAdapter adapter;
    /**
     * The same list object the adapter displays, so editing its items here changes the rows once
     * the adapter is notified.
     */
    private List<HomeworkListItem> items;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Without that unregister, the bus would keep
        // posting to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    protected BaseQuickAdapter getAdapter(List<HomeworkListItem> list) {
        items = list;
        adapter = new BaseQuickAdapter<HomeworkListItem, BaseViewHolder>(R.layout.ho_item_homework, list) {
            @Override
            protected void convert(BaseViewHolder helper, HomeworkListItem item) {
                helper.setText(R.id.tv_title, item.getTitle());
                // The deadline text is inserted as-is into a format string taken from resources.
                helper.setText(R.id.tv_deadline, String.format(getSafeString(R.string.ho_deadline), item.getDeadline()));
                // "30" maps to corrected and "20" to submitted. Any other value, including null,
                // falls through to open.
                helper.setText(R.id.tv_state, getSafeString("30".equals(item.getState()) ? R.string.ho_state_corrected
                        : "20".equals(item.getState()) ? R.string.ho_state_submitted : R.string.ho_state_open));
                // The new badge needs both a corrected state and a readflag of exactly "0". A
                // readflag of "1" or null hides it.
                helper.setVisible(R.id.tv_new, "30".equals(item.getState()) && "0".equals(item.getReadflag()));
                // The click listener is replaced on every bind, so a recycled row always opens the
                // item it currently shows.
                helper.itemView.setOnClickListener(v -> open(item));
            }
        };
        return adapter;
    }

    @Override
    protected void refresh(BaseQuickAdapter adapter, RefreshLayout srl) {
        // A refresh always asks for the first page, starting at 0.
        request(0);
    }

    @Override
    protected void loadMore(BaseQuickAdapter adapter, RefreshLayout srl, int startByOne) {
        // The base class passes a one-based position, which becomes zero-based here. For example,
        // 21 becomes 20.
        request(startByOne - 1);
    }

    private void request(int start) {
        JSONObject body = new JSONObject();
        try {
            body.put("start", start);
            body.put("limit", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DefaultSubscriber<BaseResponse<List<HomeworkListItem>>> subscriber = new DefaultSubscriber<BaseResponse<List<HomeworkListItem>>>(mContext, false) {
            @Override
            protected void onSafeNext(BaseResponse<List<HomeworkListItem>> response) {
                // Hands both the page and the server's total to the base class, which owns the
                // list update.
                updateList(response.getData(), response.getTotal());
            }

            @Override
            protected void _onError(WrapperException e) {
                super._onError(e);
                // Without this call, the pull-to-refresh or load-more spinner would stay shown
                // after a failed request.
                finishAllRefreshState();
            }
        };
        // Registers the subscriber with the base fragment before subscribing.
        addDisposableObserver(subscriber);
        // The TypeToken keeps the generic type BaseResponse<List<HomeworkListItem>> for parsing.
        // io_main performs the call off the main thread and delivers the result on it.
        Rx2AndroidNetworking.post(HomeWorkApiConstant.HOMEWORK_LIST)
                .addJSONObjectBody(body)
                .build()
                .getParseObservable(new TypeToken<BaseResponse<List<HomeworkListItem>>>() {
                })
                .compose(RxSchedulers.<BaseResponse<List<HomeworkListItem>>>io_main())
                .subscribe(subscriber);
    }

    private void open(HomeworkListItem item) {
        // Only state "30" opens the result screen. Every other state, including an unknown one,
        // opens the answer screen, and both screens receive taskid and title.
        Intent intent = new Intent(mContext, "30".equals(item.getState()) ? SubmitedHomeworkActivity.class : DoHomeworkActivity.class);
        intent.putExtra("taskid", item.getTaskid());
        intent.putExtra("title", item.getTitle());
        startActivity(intent);
    }

    @Override
    protected void reLoginSuccess() {
        autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeworkComplete(DoHomeworkCompleteEvent event) {
        // Posted once an answer is submitted. A full reload picks up the task's new state.
        autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeeSubmitedHomework(SeeSubmitedHomeworkEvent event) {
        // Events can arrive before getAdapter has run, when both the adapter and items are still
        // null.
        if (adapter == null) return;
        for (HomeworkListItem item : items) {
            // Marks every row with the event's taskid as read locally without asking the server,
            // which hides its badge.
            if (item.getTaskid() == event.getTaskid()) item.setReadflag("1");
        }
        // Redraws every row, because the changed position is not tracked.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
