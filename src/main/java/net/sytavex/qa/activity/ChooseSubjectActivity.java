/*
 * Lets the user pick a subject or, when started with type 2, a class, and returns the choice to
 * the caller through setResult. In subject mode it fetches the subject list and keeps the raw
 * entries. It shows a copy with one row per subject name. On a tap it returns the chosen subject
 * together with every raw entry that shares that name, as classList. In class mode it shows the
 * classList passed in by the caller and sends no request, so a classList from subject mode can be
 * passed back with type 2 to choose among its entries.
 */
package net.sytavex.qa.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.classic.common.MultipleStatusView;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseUI.adapter.RecycleViewDivider;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import net.sytavex.qa.R;
import net.sytavex.qa.api.QaApiConstant;
import net.sytavex.qa.bean.QaSubjectBean;

public class ChooseSubjectActivity extends BaseActivity {
    private RecyclerView rcy;
    private TopBar topbar;
    //科目list
    private List<QaSubjectBean> list;
    //ClassList 中的部分。根据科目 相同过滤。
    private ArrayList<QaSubjectBean> classList = new ArrayList<>();
    //所有的科目list
    private ArrayList<QaSubjectBean> subList = new ArrayList<>();
    private static final String TAG = "ChooseSubjectActivity";
    /**
     * 2 selects class mode; any other value, including the default 0 when the extra is absent,
     * selects subject mode.
     */
    private int type;
    private MultipleStatusView msv;
    /**
     * The deduplicated rows in subject mode; removeDuplicate edits subList in place and returns
     * it, so this is the same object as subList, and tapped row positions index into it.
     */
    private List<QaSubjectBean> removeList;
    private ArrayList<QaSubjectBean> claList;
    private rcyAdapter rcyAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.qa_choose_subject;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        // Can be null when the caller sent no classList; the class-mode click handler checks for
        // that.
        claList = intent.getParcelableArrayListExtra("classList");
        rcy = findViewById(R.id.rcy);
        topbar = findViewById(R.id.topbar);
        msv = findViewById(R.id.msv);
        initHeader();
        initRecyclerView();
    }

    private void initHeader() {
        if (type == 2) {
            topbar.setCenterText(getSafeString(R.string.choose_class));
        } else {
            topbar.setCenterText(getSafeString(R.string.choose_subject));
            // Only subject mode goes to the network; the loading view stays until the response
            // handler switches to content or to empty.
            msv.showLoading();
            getSubjectList();
        }
    }

    private void initRecyclerView() {
        rcy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcyAdapter = new rcyAdapter(R.layout.qa_subject_item);
        rcy.setAdapter(rcyAdapter);
        rcy.addItemDecoration(setItemDecoration());

        rcyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                if (type == 2) {

                    // If claList is missing or empty, the result still goes back as RESULT_OK, but
                    // without a qaSubjectBean extra.
                    if (claList != null && claList.size() > 0) {
                        QaSubjectBean subjectBean = claList.get(position);
                        intent.putExtra("qaSubjectBean", subjectBean);
                    }
                } else {
                    QaSubjectBean subjectBean = removeList.get(position);
                    // setDataList appends, so classList is cleared first and then holds only
                    // entries for the tapped subject.
                    classList.clear();
                    // Filters the raw list, not removeList, so every class under the subject is
                    // included: raw rows Math/A, Math/B, Physics/C with Math tapped give classList
                    // Math/A, Math/B.
                    setDataList(subjectBean.getSubject());
                    intent.putExtra("subjectBean", subjectBean);
                    // classList is attached only when non-empty, so the receiving screen has to
                    // cope with the extra being absent.
                    if (classList.size() > 0) {
                        intent.putParcelableArrayListExtra("classList", classList);
                    }
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Class mode already has its data, so the adapter is filled here; subject mode fills it
        // when the request returns.
        if (type == 2) {
            rcyAdapter.setNewData(claList);
        }
    }

    private RecyclerView.ItemDecoration setItemDecoration() {
        return new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, 2,
                30, 0,
                getResources().getColor(R.color.line_color));
    }

    /**
     * 科目列表
     */
    private void getSubjectList() {
        DefaultSubscriber subscriber = new DefaultSubscriber<BaseResponse<List<QaSubjectBean>>>(this, false) {
            @Override
            public void onSafeNext(BaseResponse<List<QaSubjectBean>> response) {
                KLog.d(TAG, response.getMsg());
                msv.showContent();
                list = response.getData();
                // A null or empty list shows the empty state instead of rows.
                if (list != null && list.size() > 0) {
                    // removeDuplicate deletes from the list it is given, so it runs on this copy
                    // and leaves list whole for setDataList.
                    subList.clear();
                    subList.addAll(list);
                    removeList = removeDuplicate(subList);
                    rcyAdapter.setNewData(removeList);
                } else {
                    msv.showEmpty();
                }
            }
        };
        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(QaApiConstant.API_SUBJECT_LIST_QA)
                .build()
                .getParseObservable(new TypeToken<BaseResponse<List<QaSubjectBean>>>() {
                }).compose(RxSchedulers.<BaseResponse<List<QaSubjectBean>>>io_main())
                .subscribe(subscriber);

    }

    public List<QaSubjectBean> removeDuplicate(List<QaSubjectBean> list) {
        // For each kept entry i, this scans back from the end and removes later entries with the
        // same subject, so the first occurrence of each name stays in its original order. Going
        // downward keeps indexes below j valid after a removal. Example: Math, Physics, Math, Math
        // gives Math, Physics after i=0 removes both later Maths. The work is quadratic in list
        // size.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getSubject().equals(list.get(i).getSubject())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }


    private void setDataList(String subject) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                QaSubjectBean bean = list.get(i);
                if (subject.equals(bean.getSubject())) {
                    classList.add(bean);
                }
            }
        }
    }

    /**
     * Binds one text view per row and reads the activity's type to choose between the class name
     * and the subject name.
     */
    private class rcyAdapter extends BaseQuickAdapter<QaSubjectBean, BaseViewHolder> {

        public rcyAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, QaSubjectBean item) {
            if (type == 2) {
                helper.setText(R.id.tx_1, item.getClassname());
            } else {
                helper.setText(R.id.tx_1, item.getSubject());
            }
        }
    }
}
