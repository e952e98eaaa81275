/*
 * On module creation, registers the "account" UI name with UIRouter. This is the host that
 * AccountUiRouter answers to.
 */
package net.sytavex.account.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.ui.UIRouter;

/**
 * The account module: sign-in and re-sign-in.
 */
public class AccountAppLike implements IApplicationLike {
    private final UIRouter uiRouter = UIRouter.getInstance();

    @Override
    public void onCreate() {
        uiRouter.registerUI("account");
    }
}
