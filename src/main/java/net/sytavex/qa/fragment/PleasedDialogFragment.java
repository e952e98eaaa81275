/*
 * Shows a rating dialog: a five-star bar whose value picks one of five captions, a title and
 * button label set by the caller, and a close icon. The caller sets the title and label and then
 * shows the fragment. onViewCreated binds the views, hooks up the bar and the click listeners, and
 * applies the stored texts through showUI. The latest rating is kept in a field and handed to the
 * registered OnClickListener when the button is pressed, after which the dialog dismisses itself.
 * The close icon dismisses without calling back.
 */
package net.sytavex.qa.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.luojilab.component.basiclib.R;

public class PleasedDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView tv_title, tv_bt, tv_text;
    private ImageView iv_icon;
    //标题
    private String title;

    private String bt_text;
    private OnClickListener onClickListener;

    /**
     * Optional; when no listener is set, pressing the button only dismisses the dialog.
     */
    public void setOnDefiniteClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public static PleasedDialogFragment newInstance() {
        return new PleasedDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog_fragment_warp_content);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is embedded rather than shown as a dialog, so
        // the window animation is applied only in the dialog case.
        if (dialog != null)
            dialog.getWindow().setWindowAnimations(net.sytavex.qa.R.style.popwin_anim);
        //通过inflater 获得
        return inflater.inflate(net.sytavex.qa.R.layout.qa_pop_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //绑定view
        tv_title = view.findViewById(net.sytavex.qa.R.id.tv_title);
        tv_bt = view.findViewById(net.sytavex.qa.R.id.tv_bt);
        iv_icon = view.findViewById(net.sytavex.qa.R.id.iv_icon);
        tv_text = view.findViewById(net.sytavex.qa.R.id.tv_text);
        ImageView iv_close = view.findViewById(net.sytavex.qa.R.id.iv_close);
        //给view添加点击事件
        tv_bt.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        SimpleRatingBar sp_rating = view.findViewById(net.sytavex.qa.R.id.sp_rating);
        sp_rating.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                //得到评分之后。由点击事件传出去
                chosenRating = sp_rating.getRating();
                if (chosenRating == 1) {
                    tv_text.setText(getString(net.sytavex.qa.R.string.yawp));
                } else if (chosenRating == 2) {
                    tv_text.setText(getString(net.sytavex.qa.R.string.same));
                } else if (chosenRating == 3) {
                    tv_text.setText(getString(net.sytavex.qa.R.string.jiao_yawp));
                } else if (chosenRating == 4) {
                    tv_text.setText(getString(net.sytavex.qa.R.string.pleased));
                } else if (chosenRating == 5) {
                    tv_text.setText(getString(net.sytavex.qa.R.string.good_pleased));
                }
            }
        });
        showUI();
    }

    private void showUI() {
        // Title and label are read only here, once per view creation, so setTv_Title and setTv_Bt
        // must be called before the view is created; later calls don't reach the screen. A null
        // label becomes empty text, and a null or empty title hides the title view.
        tv_bt.setText(bt_text == null ? "" : bt_text);
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
    }

    public void setTv_Title(String title) {
        this.title = title;
    }

    public void setTv_Bt(String bt_text) {
        this.bt_text = bt_text;
    }

    public void setIcon(@DrawableRes int iconRes) {
        // iv_icon is assigned in onViewCreated, so this must be called after the view exists.
        iv_icon.setImageResource(iconRes);
    }

    /**
     * Starts at 5, so pressing the button without touching the bar reports a rating of 5.
     */
    private float chosenRating = 5;

    @Override
    public void onClick(View view) {
        //响应点击事件
        if (view.getId() == net.sytavex.qa.R.id.iv_close) {
            dismiss();
        } else if (view.getId() == net.sytavex.qa.R.id.tv_bt) {
            if (onClickListener != null) {
                onClickListener.setDefiniteListener(chosenRating);
            }
            dismiss();
        }
    }

    //接口回调
    public interface OnClickListener {
        void setDefiniteListener(float rating);
    }
}
