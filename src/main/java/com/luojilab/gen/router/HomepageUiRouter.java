/*
 * Routes the "homepage" host's single "/main" path to HomePageActivity. HomepageAppLike registers
 * this same host name with UIRouter.
 */
package com.luojilab.gen.router;

import com.luojilab.component.componentlib.router.ui.BaseCompRouter;

import net.sytavex.homepage.activity.HomePageActivity;

public class HomepageUiRouter extends BaseCompRouter {

    @Override
    public void initMap() {
        super.initMap();
        routeMapper.put("/main", HomePageActivity.class);
    }

    @Override
    public String getHost() {
        return "homepage";
    }
}
