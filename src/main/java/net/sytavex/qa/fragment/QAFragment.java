/*
 * Shows the question list from QaApiConstant.STU_NO_ANSWER_LIST as one unpaged page. A header row
 * above it opens QAClassicActivity and a footer row below it opens QAHistoryActivity. Each refresh
 * runs getData, which replaces the rows and shows or hides the footer from the response's logbtn
 * flag; paging is off because canLoadMore returns false and loadMore does nothing. Rows with zero
 * answers can be swiped to a delete button, which asks for confirmation, posts the question id to
 * STU_DELETE_QA and then removes the row locally. The fragment listens on the default EventBus
 * from onCreate to onDestroy and reloads whenever a QuizEvent arrives.
 */
package net.sytavex.qa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bilibili.basicbean.event.QuizEvent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseApplication;
import com.luojilab.component.basiclib.baseUI.BaseRecyclerViewFragment;
import com.luojilab.component.basiclib.baseView.SwipeMenuView;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.baserx.WrapperException;
import com.luojilab.component.basiclib.utils.dialog.MaterialDialogUtils;
import com.luojilab.component.basiclib.utils.util.CommonUtils;
import com.luojilab.component.basiclib.utils.util.TimeUtils;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.List;

import net.sytavex.qa.R;
import net.sytavex.qa.activity.QAClassicActivity;
import net.sytavex.qa.activity.QAHistoryActivity;
import net.sytavex.qa.activity.QaDetailActivity;
import net.sytavex.qa.api.QaApiConstant;
import net.sytavex.qa.bean.QAStuList;
import net.sytavex.qa.bean.QAStuListItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class QAFragment extends BaseRecyclerViewFragment<QAStuListItem> {

    @Override
    protected BaseQuickAdapter getAdapter(List<QAStuListItem> list) {
        return new BaseQuickAdapter<QAStuListItem, BaseViewHolder>(R.layout.qa_list_item, list) {
            @Override
            protected void convert(BaseViewHolder helper, QAStuListItem item) {
                helper.setText(R.id.tv_title, item.getDescription());
                String subject = item.getSubject();
                if (TextUtils.isEmpty(subject)) {
                    helper.setVisible(R.id.tv_subject, false);
                } else {
                    helper.setVisible(R.id.tv_subject, true);
                    SuperTextView tv_subject = helper.getView(R.id.tv_subject);
                    tv_subject.setText(subject.substring(0, 1));
                    tv_subject.setSolid(ContextCompat.getColor(BaseApplication.getAppContext(), CommonUtils.getSectionColor(
                            subject)));
                }
                long time = TimeUtils.string2Millis(item.getUpdatetime());
                helper.setText(R.id.tv_time, TimeUtils.millis2String(time, new SimpleDateFormat("MM/dd HH:mm")));
                // The notice badge shows only when answerflag is exactly the string "1"; null or
                // any other value hides it.
                String answerflag = item.getAnswerflag();
                helper.setVisible(R.id.tv_notice, "1".equals(answerflag));
                //click item
                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = item.getQuestionid();
                        Intent intent = QaDetailActivity.getLaunchIntent(getActivity(), id);
                        startActivity(intent);
                    }
                });
                //click delete
                helper.getView(R.id.bt_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // deleteQa runs from the callback handed to the warning dialog, not from
                        // the tap on the delete button itself.
                        MaterialDialogUtils.warn(getActivity(), getSafeString(R.string.delete), getSafeString(R.string.ensure_to_delete_this_qa),
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        deleteQa(item);
                                    }
                                });
                    }
                });
                // Only questions with zero answers get swipe turned on. A row with answernum 2,
                // for example, gets both flags set to false. Both flags are set on every bind, so
                // a recycled view never carries over the previous row's setting.
                int answernum = item.getAnswernum();
                boolean canDeleteQA = answernum == 0;
                SwipeMenuView swipeMenuLayout = helper.getView(R.id.sm);
                swipeMenuLayout.setSwipeEnable(canDeleteQA);
                swipeMenuLayout.setLeftSwipe(canDeleteQA);
            }
        };
    }

    /**
     * delete qa
     */
    private void deleteQa(final QAStuListItem item) {
        // The body carries only the question id; a row whose id is 42 sends {"questionid": 42}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("questionid", item.getQuestionid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DefaultSubscriber<BaseResponse> defaultSubscriber = new DefaultSubscriber<BaseResponse>(getActivity(), true) {
            @Override
            protected void onSafeNext(BaseResponse response) {
                // On success the server's message is shown and the row is removed through the base
                // class's remove, without fetching the list again.
                ToastUtils.showShort("" + response.getMsg());
                remove(item);
            }
        };
        addDisposableObserver(defaultSubscriber);
        Rx2AndroidNetworking.post(QaApiConstant.STU_DELETE_QA)
                .addJSONObjectBody(jsonObject)
                .build().getParseObservable(new TypeToken<BaseResponse>() {
        })
                .compose(RxSchedulers.io_main())
                .subscribe(defaultSubscriber);
    }

    @Override
    protected void refresh(BaseQuickAdapter adapter, RefreshLayout srl) {
        // Each refresh fetches the whole list again; no offset is sent because this list isn't
        // paged.
        getData();
    }

    @Override
    protected void loadMore(BaseQuickAdapter adapter, RefreshLayout srl, int startByOne) {
    }

    @Override
    protected boolean canLoadMore() {
        // Turns off load-more, which is why loadMore above is empty.
        return false;
    }

    @Override
    protected View getHeaderView() {
        // Kept in a field so that getData can change its visibility after each response.
        headerView = View.inflate(BaseApplication.getAppContext(), R.layout.qa_home_list_header, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(QAClassicActivity.class);
            }
        });
        return headerView;
    }

    @Override
    protected View getFooterView() {
        // Also kept in a field; getData shows or hides it from each response's logbtn flag.
        footerView = View.inflate(BaseApplication.getAppContext(), R.layout.qa_home_list_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(QAHistoryActivity.class);
            }
        });
        return footerView;
    }

    @Override
    protected void reLoginSuccess() {
        super.reLoginSuccess();
        autoRefresh();
    }

    /**
     * Assigned only in getHeaderView and getFooterView, so they stay null until the base class
     * asks for those views; getData checks for null before using them.
     */
    private View headerView, footerView;

    private void getData() {
        DefaultSubscriber<BaseResponse<QAStuList>> defaultSubscriber = new DefaultSubscriber<BaseResponse<QAStuList>>(getActivity(), false) {
            @Override
            protected void onSafeNext(BaseResponse<QAStuList> response) {
                QAStuList qaStuListBean = response.getData();
                // Null data returns here, leaving the list, header and footer as they were, once
                // the refresh is finished.
                if (qaStuListBean == null) {
                    finishRefresh();
                    return;
                }
                String logbtn = qaStuListBean.getLogbtn();
                // The footer is shown only when logbtn is the string "1". For example, "1" makes
                // it visible, while "0" or null hides it.
                boolean hasMore = "1".equals(logbtn);
                List<QAStuListItem> listBean = qaStuListBean.getList();
                // Passed without a total, unlike the paged lists. A null list from the server
                // reaches updateList unchanged here.
                updateList(listBean);
                if (footerView != null) {
                    if (hasMore) {
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                }
                if (headerView != null) {
                    //有些人有数据，有些人没数据。不管有，还是没，header也需要让显示出来
                    headerView.setVisibility(View.VISIBLE);
                }
                // finishRefresh ends the refresh on both the null-data path and this one; the
                // error path calls finishAllRefreshState instead.
                finishRefresh();
            }

            @Override
            protected void _onError(WrapperException e) {
                super._onError(e);
                finishAllRefreshState();

            }
        };
        addDisposableObserver(defaultSubscriber);
        // Posted with no JSON body, unlike the paged lists, which send a start offset.
        Rx2AndroidNetworking.post(QaApiConstant.STU_NO_ANSWER_LIST)
                .build().getParseObservable(new TypeToken<BaseResponse<QAStuList>>() {
        }).compose(RxSchedulers.io_main())
                .subscribe(defaultSubscriber);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not only while its view exists; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so autoRefresh can touch views. The
     * event's contents are ignored, and any QuizEvent triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void publishQuizSuccess(QuizEvent event) {
        autoRefresh();
    }
}
