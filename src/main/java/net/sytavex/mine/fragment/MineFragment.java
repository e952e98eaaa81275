/*
 * Shows the signed-in user's avatar and name in a profile header, or a not-logged-in placeholder,
 * and wires the header and menu rows to other screens. lazyLoad binds the views first, then fills
 * the header, then attaches click handlers, and the last two steps read the fields the first one
 * sets. The header is redrawn through showDetail when a LogoutEvent arrives on the EventBus or
 * when re-login succeeds, and each redraw reads the login state from UserDaoHelper. The fragment
 * is registered with the EventBus from onCreate until onDestroy.
 */
package net.sytavex.mine.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.allen.library.SuperTextView;
import com.bilibili.basicbean.account.User;
import com.bilibili.basicbean.event.LogoutEvent;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.LazyFragment;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.basiclib.utils.imageload.ImageLoadUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.sytavex.mine.R;
import net.sytavex.mine.activity.CalenderActivity;
import net.sytavex.mine.api.MineApiConstant;
import net.sytavex.mine.bean.SeeScoreAddr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends LazyFragment {


    private ImageView ivSetting;
    private CircleImageView ivPortrait;
    private AppCompatTextView username;
    private SuperTextView stvTimetable;
    private SuperTextView stvSeeScore;
    private SuperTextView stvScoreUpload;

    @Override
    protected int getLayoutResId() {
        return R.layout.mi_fragment_mine;
    }

    @Override
    protected void lazyLoad() {
        // Must run first, because showDetail and setListeners read the view fields this assigns.
        findView(getContentView());
        showDetail();
        setListeners();
    }

    private void showDetail() {

        // The view null checks matter because a LogoutEvent can be delivered from onCreate onward,
        // before lazyLoad has bound the views.
        if (UserDaoHelper.isLogin() && ivPortrait != null && username != null) {
            // A logged-in flag with no stored user falls through to the placeholder instead of
            // leaving the header half filled.
            final User user = UserDaoHelper.queryCurLoginUser();
            if (user != null) {
                ImageLoadUtils.display(ivPortrait, user.getUseravatar(), R.mipmap.def_user_icon);
                username.setText(user.getUsername());
                // The listener captures this user instance, so it opens the avatar as it was when
                // the header was last drawn; the next showDetail or showDefault replaces the
                // listener.
                ivPortrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(user.getUseravatar())) {
                            return;
                        }

                        // The gallery route takes a list of image URLs plus a start index; here it
                        // is a one-entry list opened at index 0.
                        List<String> list = new ArrayList<>();
                        list.add(user.getUseravatar());
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("images", (ArrayList<String>) list);
                        bundle.putInt("index", 0);
                        UIRouter.getInstance().openUri(getActivity(), "vvstu://media/imagegallery", bundle);
                    }
                });
            } else {
                showDefault();
            }
        } else {
            showDefault();
        }
    }


    /**
     * Clearing the portrait listener stops a tap from opening the previous user's avatar after
     * logout.
     */
    private void showDefault() {
        if (username != null) {
            username.setText(getSafeString(R.string.not_login));
        }
        if (ivPortrait != null) {
            ivPortrait.setImageResource(R.mipmap.def_user_icon);
            ivPortrait.setOnClickListener(null);
        }
    }

    private void setListeners() {
        // Tapping the name only leads anywhere when logged out; see toUserDetail.
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUserDetail();
            }
        });
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIRouter.getInstance().openUri(getActivity(), "personalcenter/settings", null);
            }
        });

        stvTimetable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(CalenderActivity.class);
            }
        });

        stvSeeScore.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClickListener(SuperTextView superTextView) {
                // Each tap posts a fresh request for the score page address and opens it in the
                // web detail screen when the response carries one.
                Rx2AndroidNetworking.post(MineApiConstant.SEE_SCORE).build().getParseObservable(new TypeToken<BaseResponse<SeeScoreAddr>>() {
                }).compose(RxSchedulers.<BaseResponse<SeeScoreAddr>>io_main())
                        .subscribe(new DefaultSubscriber<BaseResponse<SeeScoreAddr>>(getActivity(), true) {
                            @Override
                            protected void onSafeNext(final BaseResponse<SeeScoreAddr> response) {
                                SeeScoreAddr seeScoreAddr = response.getData();
                                // A missing payload or an empty URL ends the tap silently, with no
                                // navigation.
                                if (seeScoreAddr == null) {
                                    return;
                                }
                                String url = seeScoreAddr.getUrl();
                                if (TextUtils.isEmpty(url)) {
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                UIRouter.getInstance().openUri(mContext, "vvstu://media/webdetail", bundle);
                            }
                        });
            }
        });
    }

    private void toUserDetail() {
        // When logged in this does nothing; when logged out it opens the re-login screen with
        // REQUEST_CODE_RE_LOGIN, the request code that lets the returned result be matched to this
        // call.
        if (!UserDaoHelper.isLogin()) {
            UIRouter.getInstance().openUri(getActivity(), "vvstu://account/tokenexpire", null, Constant.REQUEST_CODE_RE_LOGIN);
        }
    }

    @Override
    protected void reLoginSuccess() {
        super.reLoginSuccess();
        showDetail();
    }

    private void findView(View view) {
        ivSetting = view.findViewById(R.id.iv_setting);
        ivPortrait = view.findViewById(R.id.iv_portrait);
        username = view.findViewById(R.id.username);
        stvTimetable = view.findViewById(R.id.stv_timetable);
        stvSeeScore = view.findViewById(R.id.stv_see_score);
        stvScoreUpload = view.findViewById(R.id.stv_score_upload);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in lazyLoad means logout events reach the fragment even
        // before its views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so showDetail can touch views directly; the event's contents
     * are not read, and the header is rebuilt from UserDaoHelper state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(LogoutEvent event) {
        showDetail();
    }
}
