/*
 * Sets up process-wide services when the app process starts: a greenDAO database session, a
 * networking client whose requests carry an access token, and the fragment stack settings.
 * onCreate stores the instance in a static field first, then opens the database, then builds the
 * networking client, then configures fragments. The DAO objects are created once here and shared
 * through the getters for the life of the process.
 */
package com.luojilab.component.basiclib.baseUI;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.androidnetworking.AndroidNetworking;
import com.bilibili.basicbean.account.DaoMaster;
import com.bilibili.basicbean.account.DaoSession;
import com.bilibili.basicbean.account.User;
import com.luojilab.component.basiclib.BuildConfig;
import com.luojilab.component.basiclib.baseUI.db.DbUpgradeHelper;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.basiclib.network.okhttp.OkHttpUtils;
import com.luojilab.component.basiclib.utils.util.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.Fragmentation;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tech.linjiang.pandora.Pandora;

import static com.luojilab.component.basiclib.constant.Constant.DB_NAME;
import static com.luojilab.component.basiclib.constant.Constant.SP_NAME;
import static com.luojilab.component.basiclib.constant.Constant.TAG_TOKEN;

public class BaseApplication extends Application {
    /**
     * Set in onCreate and null before then, which is why getAppContext is marked Nullable.
     */
    private static BaseApplication mAppCotext;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached and before onCreate, so
        // classes in secondary dex files can load on older platforms.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls, so any of them, or code they reach, can already use
        // getAppContext.
        mAppCotext = this;
        initGreenDao();
        initAndroidNetworking();
        initFragmentation();
    }

    private void initFragmentation() {
        Fragmentation.builder()
                .stackViewMode(Fragmentation.BUBBLE)
                .debug(BuildConfig.DEBUG)
                .install();
    }

    private void initAndroidNetworking() {
        List<Interceptor> interceptors = new ArrayList<>();
        // Adds x-access-token to each outgoing request. The token saved in shared preferences
        // wins. If it is missing or empty, the token of the user from
        // UserDaoHelper.queryCurLoginUser is used. With neither, the request goes out unchanged.
        // The lookup runs per request, so a newly saved token applies from the next call.
        Interceptor tokenInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String token = SPUtils.getInstance(SP_NAME).getString(TAG_TOKEN);

                if (!TextUtils.isEmpty(token)){
                    Request.Builder builder = chain.request().newBuilder();
                    builder.addHeader("x-access-token", token);
                    return chain.proceed(builder.build());
                }
                final User user = UserDaoHelper.queryCurLoginUser();
                if (user != null) {
                    Request.Builder builder = chain.request().newBuilder();
                    builder.addHeader("x-access-token", user.getToken());
                    return chain.proceed(builder.build());
                }
                return chain.proceed(chain.request());
            }
        };
        // This list goes first in the client's chain. OkHttpUtils then appends its fixed-header
        // interceptor after it.
        interceptors.add(tokenInterceptor);
        Interceptor pandoraInterceptor = getPandoraInterceptor();
        // The Pandora interceptor is optional. When Pandora.get returns null, the client gets only
        // the token interceptor.
        if (pandoraInterceptor != null)
            interceptors.add(pandoraInterceptor);
        AndroidNetworking.initialize(this, OkHttpUtils.getOkHttpClient(interceptors));

    }

    /**
     * 初始化数据库
     */
    private void initGreenDao() {
        // Opens or upgrades the database named DB_NAME through DbUpgradeHelper.
        // getWritableDatabase runs synchronously here, on the main thread, during startup.
        DbUpgradeHelper devOpenHelper = new DbUpgradeHelper(this, DB_NAME, null);
        SQLiteDatabase database = devOpenHelper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        // One session is created and then handed out by getDaoSession.
        daoSession = daoMaster.newSession();
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Nullable
    public static Application getAppContext() {
        return mAppCotext;
    }

    private Interceptor getPandoraInterceptor() {
        Pandora pandora = Pandora.get();
        if (pandora == null) return null;
        // Turns off Pandora's shake switch before its interceptor is returned.
        Pandora.get().disableShakeSwitch();
        return pandora.getInterceptor();
    }
}
