/*
 * Sets up app-wide services at application start: logger tag, UI router registration, component
 * registration, logging, the video player factory and crash reporting. All of this runs only in
 * the main process; other processes get just the base class setup. The hidden API dialog
 * suppression runs last and only acts on Android 9 and later.
 */
package net.sytavex.application;

import android.os.Build;

import com.dueeeke.factory.CustomIjkPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.luojilab.component.basiclib.applike.AppLikeRegister;
import com.luojilab.component.basiclib.baseUI.BaseApplication;
import com.luojilab.component.basiclib.utils.util.ProcessUtils;
import com.luojilab.component.componentlib.log.ILogger;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.socks.library.KLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppApplication extends BaseApplication {

    private static final String TAG = "AppApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        // Every registration below is skipped in other processes, which would otherwise repeat it.
        if (ProcessUtils.isMainProcess()) {
            KLog.i(TAG, "isMainProcess");

            //日志统一格式化
            ILogger.logger.setDefaultTag("JIMU");

            UIRouter.enableDebug();

            //UIRouter注册自己的模块名
            UIRouter.getInstance().registerUI("vvapp");

            AppLikeRegister.registerAll();

            initLog();
            initPlayer();
            initBugly();
            disableAPIDialog();
        }


    }

    private void initLog() {
        KLog.init(false);
    }

    // Suppresses the hidden API warning dialog on Android 9+
    private void disableAPIDialog(){
        // Below Android 9 (API 28) there is nothing to change, so it returns at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver to get this
            // process's ActivityThread instance.
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Setting this flag to true marks the warning as already shown, so the dialog is not
            // raised; any reflection failure is printed and startup continues.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视频播放器
     */
    private void initPlayer() {
        VideoViewConfig config = VideoViewConfig.newBuilder()
                .setPlayerFactory(CustomIjkPlayerFactory.create(this))
                .build();
        // Installed globally, so video views created later build their players through
        // CustomIjkPlayerFactory.
        VideoViewManager.setConfig(config);
    }

    private void initBugly() {
        // first param is app context, second is bugly appkey
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
