/*
 * Hands the router the fully qualified class names of nine module entry classes, so each module
 * can be registered by name without this code referring to those classes themselves.
 */
package com.luojilab.component.basiclib.applike;

import com.luojilab.component.componentlib.router.Router;

/**
 * Registers every module of the app with the router, by its IApplicationLike's class name.
 */
public class AppLikeRegister {
    /**
     * The compiler does not check these strings, so a renamed or moved class must be updated here
     * by hand.
     */
    public static void registerAll() {
        Router.registerComponent("net.sytavex.account.applike.AccountAppLike");
        Router.registerComponent("net.sytavex.record.applike.RecordAppLike");
        Router.registerComponent("net.sytavex.clouddisk.applike.ClouddiskAppLike");
        Router.registerComponent("net.sytavex.qa.applike.QaAppLike");
        Router.registerComponent("net.sytavex.media.applike.MediaAppLike");
        Router.registerComponent("net.sytavex.homepage.applike.HomepageAppLike");
        Router.registerComponent("net.sytavex.homework.applike.HomeworkAppLike");
        Router.registerComponent("net.sytavex.mine.applike.MineAppLike");
        Router.registerComponent("net.sytavex.setting.applike.PersonalCenterAppLike");
    }
}
