/*
 * When the module is created, registers an anonymous MineService under its interface's simple
 * name; each getMineFragment call builds a new MineFragment. No UI host is registered here.
 */
package net.sytavex.mine.applike;

import android.support.v4.app.Fragment;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.componentservice.mine.MineService;

import net.sytavex.mine.fragment.MineFragment;

/**
 * The mine module: offers the mine page.
 */
public class MineAppLike implements IApplicationLike {

    @Override
    public void onCreate() {
        Router.getInstance().addService(MineService.class.getSimpleName(), new MineService() {
            @Override
            public Fragment getMineFragment() {
                return new MineFragment();
            }
        });
    }
}
