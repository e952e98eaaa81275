/*
 * Keeps one User row in greenDAO through the application's DaoSession. insert replaces the table's
 * content, and the other methods read or edit the last row loaded.
 */
package com.luojilab.component.basiclib.db;

import android.text.TextUtils;

import com.bilibili.basicbean.account.User;
import com.bilibili.basicbean.account.UserDao;
import com.luojilab.component.basiclib.baseUI.BaseApplication;

import java.util.List;

/**
 * The one stored user. It stays after logout, with its token cleared, so the sign-in form can be
 * filled from it.
 */
public class UserDaoHelper {
    private static UserDao dao() {
        return ((BaseApplication) BaseApplication.getAppContext()).getDaoSession().getUserDao();
    }

    public static void insert(User user) {
        dao().deleteAll();
        // Clearing the id lets greenDAO assign a fresh key, so an object read earlier can be
        // inserted again.
        user.setId(null);
        dao().insert(user);
    }

    public static User queryCurLoginUser() {
        List<User> users = dao().loadAll();
        return users.isEmpty() ? null : users.get(users.size() - 1);
    }

    public static boolean isLogin() {
        User user = queryCurLoginUser();
        // An empty token, as clearToken sets it, counts as logged out.
        return user != null && !TextUtils.isEmpty(user.getToken());
    }

    public static void clearToken() {
        User user = queryCurLoginUser();
        if (user != null) {
            user.setToken("");
            dao().update(user);
        }
    }
}
