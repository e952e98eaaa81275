/*
 * Routes the "personalcenter" host's single "/settings" path to SettingsActivity. That class is
 * imported from the setting module's package.
 */
package com.luojilab.gen.router;

import com.luojilab.component.componentlib.router.ui.BaseCompRouter;

import net.sytavex.setting.activity.SettingsActivity;

public class PersonalcenterUiRouter extends BaseCompRouter {

    @Override
    public void initMap() {
        super.initMap();
        routeMapper.put("/settings", SettingsActivity.class);
    }

    @Override
    public String getHost() {
        return "personalcenter";
    }
}
