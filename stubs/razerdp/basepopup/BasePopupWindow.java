// Stand-in for razerdp's BasePopup: a PopupWindow of the subclass's content view, shown below an
// anchor, or over a whole screen, at its gravity and offsets, with the subclass's show and dismiss
// animations.
package razerdp.basepopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    private final Context context;
    private final View contentView;
    private final PopupWindow popupWindow;
    private int gravity = Gravity.CENTER, offsetX, offsetY;

    public BasePopupWindow(Context context) {
        this.context = context;
        contentView = onCreateContentView();
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    public Context getContext() {
        return context;
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public void setPopupGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    protected Animation getTranslateVerticalAnimation(float fromY, float toY, int duration) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        return animation;
    }

    /** Over a whole screen (the anchor is its window's root) at the gravity, else below the anchor. */
    public void showPopupWindow(View anchor) {
        if (anchor == anchor.getRootView()) popupWindow.showAtLocation(anchor, gravity, offsetX, offsetY);
        else popupWindow.showAsDropDown(anchor, offsetX, offsetY, gravity);
        animate(onCreateShowAnimation());
    }

    /** Plays the dismiss animation, then closes the popup. */
    public void dismiss() {
        Animation animation = onCreateDismissAnimation();
        animate(animation);
        contentView.postDelayed(popupWindow::dismiss, animation == null ? 0 : animation.getDuration());
    }

    private void animate(Animation animation) {
        if (animation != null) contentView.startAnimation(animation);
    }
}
