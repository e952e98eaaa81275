/*
 * On module creation, registers one HomeworkServiceImpl with the Router under HomeworkService's
 * simple name. Other modules look up the homework list fragment by that key.
 */
package net.sytavex.homework.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.componentservice.homework.HomeworkService;

import net.sytavex.homework.serviceimpl.HomeworkServiceImpl;

/**
 * The homework module: offers the homework list through HomeworkService.
 */
public class HomeworkAppLike implements IApplicationLike {
    @Override
    public void onCreate() {
        Router.getInstance().addService(HomeworkService.class.getSimpleName(), new HomeworkServiceImpl());
    }
}
