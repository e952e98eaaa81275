/*
 * Registers the module on creation: its screens go under the "qa" host, and an anonymous QAService
 * is keyed by its interface's simple name. That service's getQAFragment builds a new QAFragment on
 * each call.
 */
package net.sytavex.qa.applike;

import android.support.v4.app.Fragment;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.luojilab.componentservice.qa.QAService;

import net.sytavex.qa.fragment.QAFragment;

/**
 * The questions and answers module: its screens and the tab fragment it offers.
 */
public class QaAppLike implements IApplicationLike {
    private final UIRouter uiRouter = UIRouter.getInstance();

    @Override
    public void onCreate() {
        uiRouter.registerUI("qa");
        Router.getInstance().addService(QAService.class.getSimpleName(), new QAService() {
            @Override
            public Fragment getQAFragment() {
                return new QAFragment();
            }
        });
    }
}
