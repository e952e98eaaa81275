package net.sytavex.setting.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.ui.UIRouter;

/**
 * The personal center module: the settings screens, under the host "personalcenter".
 */
public class PersonalCenterAppLike implements IApplicationLike {

    @Override
    public void onCreate() {
        UIRouter.getInstance().registerUI("personalcenter");
    }
}
