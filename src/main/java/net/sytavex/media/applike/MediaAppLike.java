/*
 * Wires the media module into the component router when the module is created: its screens under
 * the "media" host, and the service other modules call.
 */
package net.sytavex.media.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.luojilab.componentservice.media.MediaService;

import net.sytavex.media.serviceimpl.MediaServiceImpl;

/**
 * The media module: picking, cropping and looking at pictures, playing videos, showing documents.
 */
public class MediaAppLike implements IApplicationLike {
    private final UIRouter uiRouter = UIRouter.getInstance();

    @Override
    public void onCreate() {
        uiRouter.registerUI("media");
        // Keyed by the interface's simple name, so lookups must use
        // MediaService.class.getSimpleName() too.
        Router.getInstance().addService(MediaService.class.getSimpleName(), new MediaServiceImpl());
    }
}
