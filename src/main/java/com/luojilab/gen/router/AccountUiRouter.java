/*
 * Maps paths under the "account" host to LoginActivity ("/login") and TokenExpireActivity
 * ("/tokenexpire").
 */
package com.luojilab.gen.router;

import com.luojilab.component.componentlib.router.ui.BaseCompRouter;

import net.sytavex.account.activity.LoginActivity;
import net.sytavex.account.activity.TokenExpireActivity;

public class AccountUiRouter extends BaseCompRouter {

    @Override
    public void initMap() {
        super.initMap();
        routeMapper.put("/login", LoginActivity.class);
        routeMapper.put("/tokenexpire", TokenExpireActivity.class);
    }

    @Override
    public String getHost() {
        // This is the same name that AccountAppLike registers with UIRouter.
        return "account";
    }
}
