package net.sytavex.homework.utils;

import android.view.View;
import android.view.ViewGroup;

import com.luojilab.component.basiclib.utils.util.ScreenUtils;

public class ViewUtils {
    /**
     * Sizes the view so that divide of them fill the screen's width once the given space (spaceW
     * across, spaceH for the height) is taken off, and returns it.
     */
    public static View resizeViewByDivide(View view, int spaceW, int spaceH, int divide) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = (ScreenUtils.getScreenWidth() - spaceW) / divide;
        params.height = (ScreenUtils.getScreenWidth() - spaceH) / divide;
        view.setLayoutParams(params);
        return view;
    }
}
