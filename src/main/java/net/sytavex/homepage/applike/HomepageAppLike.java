package net.sytavex.homepage.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.ui.UIRouter;

/**
 * The homepage module: the home page with its bottom tabs.
 */
public class HomepageAppLike implements IApplicationLike {
    private final UIRouter uiRouter = UIRouter.getInstance();

    @Override
    public void onCreate() {
        uiRouter.registerUI("homepage");
    }
}
