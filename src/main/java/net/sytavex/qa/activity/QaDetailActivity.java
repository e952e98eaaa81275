/*
 * Shows one question with its paged answers and lets the asker keep asking, mark the question
 * resolved and score it. The question id arrives in the launch intent; initView builds the list
 * with a question header and a score footer, then an automatic refresh calls getQaDetail with the
 * offset kPage. Each detail response fills the header, replaces or extends answerList depending on
 * the refresh state, and picks which bottom actions and footer parts are visible. markResolved and
 * answerScore post to the server and update those same views on success. The answer and rating
 * dialogs are shown under the tag "df", which onActivityResult uses to hand results on.
 */
package net.sytavex.qa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.basicbean.event.QuizEvent;
import com.bilibili.basicbean.event.WiriteAnswerEvent;
import com.bilibili.basicbean.file.VImage;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.google.gson.reflect.TypeToken;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseUI.BaseApplication;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.baserx.WrapperException;
import com.luojilab.component.basiclib.utils.imageload.ImageLoadUtils;
import com.luojilab.component.basiclib.utils.util.CommonUtils;
import com.luojilab.component.basiclib.utils.util.TimeUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.sytavex.qa.R;
import net.sytavex.qa.adapter.QaDetailAdapter;
import net.sytavex.qa.api.QaApiConstant;
import net.sytavex.qa.bean.QaAnswer;
import net.sytavex.qa.bean.QaDetailBean;
import net.sytavex.qa.bean.QaQuestion;
import net.sytavex.qa.fragment.PleasedDialogFragment;
import net.sytavex.qa.fragment.WriteAnswerFragment;
import net.sytavex.qa.view.MyRecycleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class QaDetailActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {


    /**
     * Request code checked in onActivityResult; only a result with this code, RESULT_OK and
     * non-null data starts a fetch.
     */
    private static final int ANSWER_SUCCESS = 113;

    private static final int CONTINUE_QUERY = 119;
    private TopBar mTopbar;
    private RecyclerView mRcy;
    private QaDetailAdapter qaDetailAdapter;
    /**
     * Its state is read in getQaDetail and handleError to tell a refresh from a load-more, so any
     * fetch not started by a pull-to-refresh is treated as an append.
     */
    private SmartRefreshLayout srf;

    /**
     * 分页开始参数
     */
    private int kPage;
    /**
     * 答案总数量
     */
    private int total;

    /**
     * Read from the "tag_id" extra in findView, with 0 when the extra is absent, and sent as
     * "questionid" in every request this activity makes.
     */
    int questionId;

    /**
     * The id travels under the key "tag_id", the same key findView reads back, so callers must
     * pass the question's id here.
     */
    public static Intent getLaunchIntent(final Context from, final int tagId) {
        Intent intent = new Intent(from, QaDetailActivity.class);
        intent.putExtra("tag_id", tagId);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.qa_detail_act;
    }

    /**
     * Order matters: findView must run first because the later steps use the views it finds, and
     * initSmartRefreshLayout goes last since its autoRefresh starts the first load, which needs
     * the adapter and header already in place.
     */
    @Override
    protected void initView() {
        findView();
        initTopView();
        initRcy();
        initSmartRefreshLayout();
    }

    private void findView() {
        questionId = getIntent().getIntExtra("tag_id",0);
        mTopbar = findViewById(R.id.topbar);
        mRcy = findViewById(R.id.rcy);
        detail_foot = findViewById(R.id.detail_foot);
        srf = findViewById(R.id.srf);
        tv_perdure_qa = findViewById(R.id.tv_perdure_qa);
        tv_yet_resolv = findViewById(R.id.tv_yet_resolv);
        ll_perdure_qa = findViewById(R.id.ll_perdure_qa);
        tv_perdure_qa.setOnClickListener(this);
        tv_yet_resolv.setOnClickListener(this);

    }

    private void initSmartRefreshLayout() {
        srf.setRefreshHeader(new MaterialHeader(this));
        srf.setRefreshFooter(new ClassicsFooter(this));
        srf.setOnRefreshListener(this);
        srf.setOnLoadMoreListener(this);
        // autoRefresh puts the layout into the refreshing state and calls onRefresh, which resets
        // kPage to 0 and fetches the first page.
        srf.autoRefresh();
    }


    private void initTopView() {
        mTopbar.setCenterText(getSafeString(R.string.quiz_detail));
    }

    /**
     * After a new login the detail is reloaded from the first page; the null check covers a call
     * made before initView has found the layout.
     */
    @Override
    protected void reLoginSuccess() {
        super.reLoginSuccess();
        if (srf != null) {
            srf.autoRefresh();
        }
    }

    /**
     * Every answer loaded so far across pages; it is passed to the adapter through setNewData, and
     * a refresh clears it before refilling.
     */
    private List<QaAnswer> answerList = new ArrayList<>();

    private void initRcy() {
        qaDetailAdapter = new QaDetailAdapter(R.layout.qa_item_detail);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRcy.setLayoutManager(llm);
        mRcy.setAdapter(qaDetailAdapter);
        // The header shows the question and the footer the asker's score card; each is inflated
        // once, and its child views are kept in fields so later responses only fill them.
        qaDetailAdapter.addHeaderView(addHeader());
        qaDetailAdapter.addFooterView(addFooter());
    }

    private LinearLayout ll_item;
    private SuperTextView tv_subject;
    private CircleImageView profile_image;
    private TextView tv_user_name;
    private TextView tv_time;
    private TextView tv_quiz;
    private MyRecycleView rcy_imgs;
    private ImageView iv_answer_tag;

    /**
     * Inflated without a parent; the fields set here are filled by setHeaderData, and
     * iv_answer_tag is toggled in getQaDetail.
     */
    private View addHeader() {
        View view = getLayoutInflater().inflate(R.layout.qa_detail_header, null);
        ll_item = view.findViewById(R.id.ll_item);
        tv_subject = view.findViewById(R.id.tv_subject);
        profile_image = view.findViewById(R.id.profile_image);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_time = view.findViewById(R.id.tv_time);
        tv_quiz =  view.findViewById(R.id.tv_quiz);
        rcy_imgs = view.findViewById(R.id.rcy_imgs);
        iv_answer_tag = view.findViewById(R.id.iv_answer_tag);

        return view;
    }

    /**
     * A null question leaves the header untouched, so ll_item keeps whatever visibility the layout
     * gives it.
     */
    private void setHeaderData(QaQuestion question){
        if(question != null){
            ll_item.setVisibility(View.VISIBLE);
            tv_user_name.setText(question.getUsername());
            tv_subject.setText(question.getSubject());

            ImageLoadUtils.display(profile_image,question.getUseravatar(), R.mipmap.def_user_icon);

            // The creation time is parsed by TimeUtils and reformatted as month-day hour:minute,
            // e.g. the fifth of March at 14:07 shows "03-05 14:07"; an empty time leaves the
            // view's previous text.
            String time = question.getCreatetime();
            if (!TextUtils.isEmpty(time)) {
                long l = TimeUtils.string2Millis(time);
                String date = TimeUtils.millis2String(l, new SimpleDateFormat("MM-dd HH:mm"));
                tv_time.setText(date);
            }
            tv_quiz.setText(question.getDescription());
            displayQaImgs(question.getImages());
            // The label's background colour is looked up from the subject text through
            // CommonUtils.getSectionColor, so the same subject always gets the same colour.
            tv_subject.setSolid(ContextCompat.getColor(BaseApplication.getAppContext(), CommonUtils.getSectionColor(question.getSubject())));
        }
    }

    /**
     * A null or empty list hides the grid; otherwise each call builds a new adapter over the given
     * images and lays them out three per row.
     */
    private void displayQaImgs(List<VImage> images) {
        if (images == null || images.size() == 0) {
            rcy_imgs.setVisibility(View.GONE);
            return;
        }
        rcy_imgs.setVisibility(View.VISIBLE);
        BaseQuickAdapter<VImage,BaseViewHolder>  baseQuickAdapter = new BaseQuickAdapter<VImage,BaseViewHolder>(R.layout.qa_item_display_iamge,images) {

            @Override
            protected void convert(BaseViewHolder helper, VImage item) {
                ImageLoadUtils.display(helper.getView(R.id.image),item.getUrl());
            }
        };
        rcy_imgs.setAdapter(baseQuickAdapter);
        rcy_imgs.setLayoutManager(new GridLayoutManager(this, 3));

        // Tapping an image opens the gallery route with all image URLs and the tapped position as
        // "index", so the gallery starts on the image that was tapped.
        baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle mBag = new Bundle();
                // The cast holds because getImages always builds an ArrayList.
                mBag.putStringArrayList("images", (ArrayList<String>) getImages(images));
                mBag.putInt("index", position);
                UIRouter.getInstance().openUri(QaDetailActivity.this, "vvstu://media/imagegallery", mBag);
            }
        });

    }

    /**
     * Keeps the URLs in list order so that grid positions match gallery indexes; a null or empty
     * list yields an empty list rather than null.
     */
    private List<String> getImages(List<VImage> images) {
        List<String> strings = new ArrayList<>();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                strings.add(images.get(i).getUrl());

            }
        }
      return strings;
    }

    /**
     * Releases the shared video player whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VideoViewManager.instance().release();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onsubmitAnswer only receives events
        // while this activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * If the question was marked resolved during this visit, a QuizEvent tells other subscribers;
     * the video manager gets the back press first, and the activity closes only when it does not
     * consume it.
     */
    @Override
    public void onBackPressed() {
        if(isResolved){
            EventBus.getDefault().post(new QuizEvent());
        }
        if (!VideoViewManager.instance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Fetches one page: "start" is the offset of the first answer wanted, and the response carries
     * the question, this page's answers and the total answer count.
     */
    private void getQaDetail(int id, int page) {
        JSONObject params = new JSONObject();
        try {
            params.put("questionid", id);
            params.put("start", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DefaultSubscriber<BaseResponse<QaDetailBean>> subscriber = new DefaultSubscriber<BaseResponse<QaDetailBean>>(this, false) {
            @Override
            public void onSafeNext(BaseResponse<QaDetailBean> response) {

                QaDetailBean answerResult = response.getData();

                // total is compared with answerList's size further down to decide whether
                // everything has been loaded.
                total = response.getTotal();
                question = answerResult.getQuestion();

                setHeaderData(question);

                String resolvedflag = question.getResolvedflag();
                int score = question.getScore();
                // The server score is kept in ratingNum so that addFooterData can show or hide the
                // stars.
                ratingNum = score;

                List<QaAnswer> results = answerResult.getAnswer();
                if(srf != null) {
                    // The refresh state decides between replacing and appending. A refresh starts
                    // over at offset 0 and replaces the list. Any other state, including a fetch
                    // started from onActivityResult, appends. An absent list adds nothing.
                    if (srf.getState() == RefreshState.Refreshing) {
                        srf.finishRefresh();
                        answerList.clear();
                        if (results != null) answerList.addAll(results);
                    } else {
                        srf.finishLoadMore();
                        if (results != null) answerList.addAll(results);
                    }
                }

                // Three bottom-bar cases: resolved with score 0 hides the continue-asking row and
                // turns the other button into a scoring action; resolved with a score hides the
                // whole bar; unresolved shows the bar with both actions and hides the resolved
                // tag.
                if ("1".equals(resolvedflag)) {
                    iv_answer_tag.setVisibility(View.VISIBLE);

                    if (score == 0) {
                        ll_perdure_qa.setVisibility(View.GONE);
                        tv_yet_resolv.setText(getSafeString(R.string.qa_go_score));
                        detail_foot.setVisibility(View.VISIBLE);
                    } else {
                        detail_foot.setVisibility(View.GONE);
                    }

                } else {
                    detail_foot.setVisibility(View.VISIBLE);
                    iv_answer_tag.setVisibility(View.GONE);

                }

                // Once every answer is loaded, e.g. total 12 with 12 in the list, a resolved
                // question shows the score footer and load-more is switched off; while answers
                // remain, the footer is left as it was.
                if (total == answerList.size()) {

                    if ("1".equals(resolvedflag)) {
                        ll_footer_item.setVisibility(View.VISIBLE);
                        srf.setEnableLoadMore(false);
                        addFooterData();
                    } else {
                        ll_footer_item.setVisibility(View.GONE);
                    }
                }


                // The offset only moves when answers actually arrived. An empty page therefore
                // leaves kPage unchanged, and the next load asks for the same offset again. A
                // refresh that leaves no answers tells the adapter that its rows are gone.
                if (results != null && results.size() > 0 && qaDetailAdapter != null) {
                    // kPage counts answers received, e.g. an offset of 10 plus 5 new answers makes
                    // the next request start at 15.
                    kPage += results.size();
                    mRcy.setBackgroundResource(R.drawable.shape_commit_bg);
                    qaDetailAdapter.setNewData(answerList);
                } else if (answerList.size() == 0) {
                    detail_foot.setVisibility(View.GONE);
                    mRcy.setBackgroundColor(getResources().getColor(R.color.common_bg));
                    qaDetailAdapter.notifyDataSetChanged();
                }

            }

            // An error only ends the running refresh or load animation; the list, offset and views
            // keep their previous state.
            @Override
            protected void _onError(WrapperException e) {
                super._onError(e);
                handleError();
            }
        };

        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(QaApiConstant.TEA_API_QUESTION_DETAIL)
                .addJSONObjectBody(params)
                .build()
                .getParseObservable(new TypeToken<BaseResponse<QaDetailBean>>() {
                })
                .compose(RxSchedulers.<BaseResponse<QaDetailBean>>io_main())
                .subscribe(subscriber);

    }

    /**
     * Ends whichever animation is running; in any other state there is nothing to finish, so
     * nothing happens.
     */
    protected void handleError() {
        if (srf == null) {
            return;
        }
        if (srf.getState() == RefreshState.Refreshing) {
            srf.finishRefresh();
        } else if (srf.getState() == RefreshState.Loading) {
            srf.finishLoadMore();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WriteAnswerFragment opens the picture picker from this activity, so the picked picture
        // comes back here: hand it on to the fragment.
        android.support.v4.app.Fragment writeAnswer = getSupportFragmentManager().findFragmentByTag("df");
        if (writeAnswer instanceof WriteAnswerFragment) {
            writeAnswer.onActivityResult(requestCode, resultCode, data);
        }
       if(requestCode == ANSWER_SUCCESS  && resultCode ==RESULT_OK){
           if(data == null){
               return;
           }
          // Fetches from the current offset, so only answers after those already shown are
          // requested and then appended.
          getQaDetail(questionId,kPage);
       }
    }

    /**
     * Runs on the main thread; autoLoadMore calls onLoadMore, which fetches from kPage so a newly
     * submitted answer is appended to the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onsubmitAnswer(WiriteAnswerEvent event) {
        srf.autoLoadMore();
    }

    /**
     * Pull-to-refresh starts over at offset 0; getQaDetail then replaces the list because the
     * layout is in the refreshing state.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        kPage = 0;
        getQaDetail(questionId, kPage);
    }

    /**
     * Continues from the offset of answers already received.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        getQaDetail(questionId, kPage);
    }

    /**
     * Shows the rating dialog under the tag "df"; the chosen rating is stored in ratingNum before
     * the request, and the float is truncated for the server, e.g. 3.5 is sent as 3.
     */
    private void showPop() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        PleasedDialogFragment dialogFragment = PleasedDialogFragment.newInstance();
        dialogFragment.setTv_Title(getSafeString(R.string.answer_pleased));
        dialogFragment.setTv_Bt(getSafeString(R.string.ok));
        dialogFragment.show(transaction, "df");
        dialogFragment.setOnDefiniteClickListener(new PleasedDialogFragment.OnClickListener() {
            @Override
            public void setDefiniteListener(float currrentNum) {
                ratingNum = currrentNum;
                answerScore((int) currrentNum);
            }
        });

    }

    private TextView tv_perdure_qa;
    private TextView tv_yet_resolv;
    private View detail_foot;
    private LinearLayout ll_perdure_qa;

    @Override
    public void onClick(View v) {
        // Opens the answer dialog for this question under the tag "df", the tag onActivityResult
        // looks for when a picked picture comes back.
        if (v.getId() == R.id.tv_perdure_qa) {//继续提问
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            WriteAnswerFragment fragment = WriteAnswerFragment.newInstance(questionId);
            fragment.show(transaction, "df");

        } else if (v.getId() == R.id.tv_yet_resolv) {//是否解决，跳转到打分

            // This button does two jobs: while the continue-asking row is visible it marks the
            // question resolved; once that row is hidden, after marking or for a resolved but
            // unscored question, it opens the rating dialog.
            if (ll_perdure_qa.getVisibility() == View.GONE) {
                showPop();
            } else {
                markResolved();
            }
        }
    }

    /**
     * Set only after markResolved succeeds and read in onBackPressed to decide whether to post a
     * QuizEvent.
     */
    private boolean isResolved =false;

    /**
     * Posts the resolve request; on success the bottom bar switches to scoring mode and the rating
     * dialog opens straight away.
     */
    private void markResolved() {
        JSONObject params = new JSONObject();
        try {
            params.put("questionid", questionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DefaultSubscriber<BaseResponse> subscriber = new DefaultSubscriber<BaseResponse>(this, true) {
            @Override
            public void onSafeNext(BaseResponse response) {
                ll_perdure_qa.setVisibility(View.GONE);
                tv_yet_resolv.setText(getSafeString(R.string.qa_go_score));
                isResolved = true;
                // kPage equals total when every answer has been received, e.g. total 4 and kPage
                // 4; then the footer shows and autoLoadMore requests again from offset 4.
                if (kPage == total) {
                    ll_footer_item.setVisibility(View.VISIBLE);
                    srf.autoLoadMore();
                } else {
                    ll_footer_item.setVisibility(View.GONE);
                }

                showPop();
            }
        };

        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(QaApiConstant.STU_QUESTION_MARK)
                .addJSONObjectBody(params)
                .build()
                .getParseObservable(new TypeToken<BaseResponse>() {
                })
                .compose(RxSchedulers.<BaseResponse>io_main())
                .subscribe(subscriber);

    }

    /**
     * Inflated once; the fields set here are filled by addFooterData and answerScore, and
     * ll_footer_item's visibility is switched by the detail and resolve responses.
     */
    private View addFooter() {

        View view = getLayoutInflater().inflate(R.layout.qa_score_footer, null);
        ll_footer_item = view.findViewById(R.id.ll_footer_item);
        profile_foot_image = view.findViewById(R.id.profile_foot_image);
        tv_foot_name = view.findViewById(R.id.tv_foot_name);
        tv_foot_time = view.findViewById(R.id.tv_foot_time);
        TextView tv_quiz_foot = view.findViewById(R.id.tv_quiz_foot);
        sp_foot_rating = view.findViewById(R.id.sp_foot_rating);
        return view;
    }

    private View ll_footer_item;
    private CircleImageView profile_foot_image;
    private TextView tv_foot_name;
    private TextView tv_foot_time;
    private SimpleRatingBar sp_foot_rating;

    /**
     * Comes from the server score in getQaDetail or from the rating dialog; 0 hides the star bar
     * in both addFooterData and answerScore.
     */
    private float ratingNum;
    private QaQuestion question;


    /**
     * Fills the score card from the asker's data; before the first successful fetch question is
     * null and nothing is filled.
     */
    private void addFooterData() {

        if (question != null) {
            ImageLoadUtils.display(profile_foot_image, question.getUseravatar(), R.mipmap.def_user_icon);
            tv_foot_name.setText(question.getUsername());
            String time = question.getCreatetime();
            if (!TextUtils.isEmpty(time)) {
                long l = TimeUtils.string2Millis(time);
                String date = TimeUtils.millis2String(l, new SimpleDateFormat("MM-dd HH:mm"));
                tv_foot_time.setText(date);
            }

            if (ratingNum == 0) {
                sp_foot_rating.setVisibility(View.GONE);
            } else {
                sp_foot_rating.setVisibility(View.VISIBLE);
                sp_foot_rating.setRating(ratingNum);
            }

        }

    }


    /**
     * Sends the rating; on success the bottom bar is hidden and the footer stars show the sent
     * value, or are hidden when the rating is 0.
     */
    private void answerScore(int rating) {

        JSONObject params = new JSONObject();
        try {
            params.put("questionid", questionId);
            params.put("score", rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DefaultSubscriber<BaseResponse> subscriber = new DefaultSubscriber<BaseResponse>(this, true) {
            @Override
            public void onSafeNext(BaseResponse response) {
                detail_foot.setVisibility(View.GONE);

                ratingNum = rating;
                if (ratingNum == 0) {
                    sp_foot_rating.setVisibility(View.GONE);
                } else {
                    sp_foot_rating.setVisibility(View.VISIBLE);
                    sp_foot_rating.setRating(ratingNum);
                }

            }
        };

        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(QaApiConstant.STU_ANSWER_SCORE)
                .addJSONObjectBody(params)
                .build()
                .getParseObservable(new TypeToken<BaseResponse>() {
                })
                .compose(RxSchedulers.<BaseResponse>io_main())
                .subscribe(subscriber);

    }

}
