/*
 * Shows a pageable list of questions fetched from QaApiConstant.CLASSIC_QA, built on the shared
 * recycler base class. Pull-to-refresh and load-more both call getData. getData posts the base
 * class's getStart() value as "start" and hands the returned items and total to updateList. Rows
 * are read-only: swiping is turned off, the notice badge is hidden, and a tap opens the question's
 * detail screen through QaDetailActivity. A successful re-login triggers autoRefresh.
 */
package net.sytavex.qa.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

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
import com.luojilab.component.basiclib.utils.util.CommonUtils;
import com.luojilab.component.basiclib.utils.util.TimeUtils;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.sytavex.qa.R;
import net.sytavex.qa.activity.QaDetailActivity;
import net.sytavex.qa.api.QaApiConstant;
import net.sytavex.qa.bean.QAStuListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class QAClassicFragment extends BaseRecyclerViewFragment<QAStuListItem> {
    public static Fragment newInstance() {
        return new QAClassicFragment();
    }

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
                    // The badge shows only the subject's first character, coloured by
                    // CommonUtils.getSectionColor for the full subject. The empty check above
                    // keeps substring(0, 1) from throwing on an empty subject.
                    tv_subject.setText(subject.substring(0, 1));
                    tv_subject.setSolid(ContextCompat.getColor(BaseApplication.getAppContext(), CommonUtils.getSectionColor(subject)));
                }
                // The update time string is turned into milliseconds and rendered again as
                // two-digit month/day and hour:minute.
                long time = TimeUtils.string2Millis(item.getUpdatetime());
                helper.setText(R.id.tv_time, TimeUtils.millis2String(time, new SimpleDateFormat("MM/dd HH:mm")));
                helper.setVisible(R.id.tv_notice, false);
                SwipeMenuView swipeMenuLayout = helper.getView(R.id.sm);
                // Both swipe flags are set on every bind, so a recycled row view never keeps an
                // enabled swipe state from an earlier binding.
                swipeMenuLayout.setSwipeEnable(false);
                swipeMenuLayout.setLeftSwipe(false);
                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = item.getQuestionid();
                        // The question id comes from the item captured by this binding, so each
                        // row opens its own question.
                        Intent intent = QaDetailActivity.getLaunchIntent(getActivity(), id);
                        startActivity(intent);
                    }
                });
            }
        };
    }

    @Override
    protected void refresh(BaseQuickAdapter adapter, RefreshLayout srl) {
        // Refresh and load-more send the same request; they differ only in the value getStart()
        // returns at the time of the call.
        getData();
    }

    @Override
    protected void loadMore(BaseQuickAdapter adapter, RefreshLayout srl, int startByOne) {
        getData();
    }

    @Override
    protected void reLoginSuccess() {
        super.reLoginSuccess();
        // After the base class reports a new login, the list is fetched again through autoRefresh.
        autoRefresh();
    }

    private void getData() {
        DefaultSubscriber<BaseResponse<List<QAStuListItem>>> defaultSubscriber = new DefaultSubscriber<BaseResponse<List<QAStuListItem>>>(getActivity(), false) {
            @Override
            protected void onSafeNext(BaseResponse<List<QAStuListItem>> response) {
                List<QAStuListItem> listBean = response.getData();
                // A missing data field is replaced with an empty list, so updateList always
                // receives a list together with the server's total.
                if (listBean == null) {
                    listBean = new ArrayList<>();
                }
                int total = response.getTotal();
                updateList(listBean, total);
            }

            @Override
            protected void _onError(WrapperException e) {
                super._onError(e);
                // After the default error handling, the base class is told to finish all refresh
                // states, because no updateList call follows on this path.
                finishAllRefreshState();

            }
        };
        addDisposableObserver(defaultSubscriber);

        JSONObject jsonObject = new JSONObject();
        try {
            // The body is {"start": n}, with n taken from getStart() when the request is built.
            jsonObject.put("start", getStart());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Rx2AndroidNetworking.post(getUrlByType())
                .addJSONObjectBody(jsonObject)
                .build().getParseObservable(new TypeToken<BaseResponse<List<QAStuListItem>>>() {
        }).compose(RxSchedulers.io_main())
                .subscribe(defaultSubscriber);
    }

    private String getUrlByType() {
        return QaApiConstant.CLASSIC_QA;
    }
}
