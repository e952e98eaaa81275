/*
 * Registers the "qa" host's "/quiz" path to QuizActivity, adding to the inherited route map after
 * the base class initializes it.
 */
package com.luojilab.gen.router;

import com.luojilab.component.componentlib.router.ui.BaseCompRouter;

import net.sytavex.qa.activity.QuizActivity;

public class QaUiRouter extends BaseCompRouter {

    @Override
    public void initMap() {
        super.initMap();
        routeMapper.put("/quiz", QuizActivity.class);
    }

    @Override
    public String getHost() {
        return "qa";
    }
}
