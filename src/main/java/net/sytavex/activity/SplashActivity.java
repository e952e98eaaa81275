/*
 * Shows a full-screen splash image chosen by screen aspect ratio and fades it in over SHOW_TIME
 * milliseconds. When the fade ends, it opens the home page or the login page depending on the
 * stored login state, then finishes. The animator set is kept in a field so onDestroy can detach
 * its listener and stop it.
 */
package net.sytavex.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.basiclib.utils.util.ScreenUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;

import net.sytavex.R;

public class SplashActivity extends BaseActivity {
    private static final int SHOW_TIME = 2000; //开屏引导时间
    private ImageView iv_splash;
    private AnimatorSet animatorSet;

    @Override
    protected boolean fitsSystemWindows() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        findView();
        displayImageByRatio();
        vvAnim();
    }

    private void displayImageByRatio() {
        int screenWidth  = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        // Tall screens get the phone image: 1080x1920 gives 1920/1080 ≈ 1.78, above 560/360 ≈
        // 1.56, while 1536x2048 gives about 1.33 and gets the pad image.
        String iconFolder = screenHeight / (float) screenWidth > 560f/360 ? "phone_splash_1080_1920" : "pad_splash_1536_2048";
        int iconResId = getResources().getIdentifier(iconFolder, "mipmap", getPackageName());
        iv_splash.setImageResource(iconResId);
    }

    private void vvAnim() {
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", .6f, 1f);
        // Both scale holders run from 1 to 1, so only the alpha change from 0.6 to 1 is visible.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1, 1);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1, 1);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(iv_splash, pvhA, pvhX, pvhY);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(SHOW_TIME);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                splashOver();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animatorSet != null) {
            // Listeners are removed before cancel because cancelling an Animator also calls
            // onAnimationEnd, which would otherwise run splashOver for a destroyed activity.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
    }

    private void findView() {
        iv_splash = findViewById(R.id.iv_splash);
    }

    private void splashOver() {
        if (UserDaoHelper.isLogin()) {
            UIRouter.getInstance().openUri(this, "vvstu://homepage/main", null);
        } else {
            UIRouter.getInstance().openUri(this, "vvstu://account/login", null);
        }
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
