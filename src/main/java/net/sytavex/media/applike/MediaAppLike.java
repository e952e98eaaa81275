package net.sytavex.media.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.ui.UIRouter;

/**
 * The media module: picking, cropping and looking at pictures, playing videos, showing documents.
 */
public class MediaAppLike implements IApplicationLike {
    private final UIRouter uiRouter = UIRouter.getInstance();

    @Override
    public void onCreate() {
        uiRouter.registerUI("media");
    }
}
