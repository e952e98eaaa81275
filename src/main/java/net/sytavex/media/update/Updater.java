/*
 * Asks a server whether a newer app version exists and, if the user agrees, downloads it with a
 * progress dialog. startUpdate POSTs the client type and the current version code to a fixed
 * update URL through UpdateAppManager, with UpdaterDownloadUtil as the HTTP layer and isSilent
 * passed to it. parseJson maps the reply into an UpdateAppBean. hasNewApp then shows a custom
 * AlertDialog whose upgrade button asks for external-storage write permission before starting the
 * download. Download progress goes through HProgressDialogUtils, and download errors are shown as
 * toasts.
 */
package net.sytavex.media.update;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.luojilab.component.basiclib.baseUI.BaseApplication;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.utils.util.AppUtils;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.service.DownloadService;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sytavex.media.R;
import net.sytavex.media.bean.AppUpdate;

/**
 * Holds no state: each startUpdate call builds its own manager, callback and dialog.
 */
public class Updater {

    private static final String UPDATE_URL = "https://api.update-server.example/service/product/androiddowload";

    public void startUpdate(final FragmentActivity activity, boolean isSilent)
    {
        // The key "vesionnum" is sent exactly as written here. The version code is sent as a
        // decimal string, so 12 becomes "12".
        Map<String, String> params = new HashMap<>();
        params.put("ptype", Constant.CLIENT_TYPE);
        params.put("vesionnum", AppUtils.getAppVersionCode()+ "");

        // setPost(true) sends the params map as a POST to UPDATE_URL. The HTTP layer receives
        // isSilent.
        UpdateAppManager updateAppManager = new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(activity)
                .setHttpManager(new UpdaterDownloadUtil(isSilent))
                .setUpdateUrl(UPDATE_URL)
                .setPost(true)
                .setParams(params)
                .setThemeColor(Color.parseColor("#37CCFF"))
                .build();
        //检测是否有新版本
        updateAppManager.checkNewApp(new UpdateCallback() {
            /**
             * 解析json,自定义协议
             *
             * @param json 服务器返回的json
             * @return UpdateAppBean
             */
            @Override
            protected UpdateAppBean parseJson(String json) {
                UpdateAppBean updateAppBean = new UpdateAppBean();
                // The version, url, desc and size fields of AppUpdate are copied into the bean
                // below.
                AppUpdate update = new Gson().fromJson(json, AppUpdate.class);
                // The update flag is always "Yes" and the MD5 is left empty, so the reply supplies
                // only the version details. setConstraint(false) marks the update as not
                // mandatory.
                updateAppBean
                        .setUpdate("Yes")
                        .setNewVersion(update.getVersion())
                        .setApkFileUrl(update.getUrl())
                        .setUpdateLog(update.getDesc())
                        .setTargetSize(update.getSize())
                        .setConstraint(false)
                        .setNewMd5("");
                return updateAppBean;
            }
            /**
             * 有新版本
             *
             * @param updateApp        新版本信息
             * @param updateAppManager app更新管理器
             */
            @Override
            protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                // Shows this class's own dialog in place of the library's default prompt.
                showDiyDialog(activity, updateApp, updateAppManager);
            }

            /**
             * 网络请求之前
             */
            @Override
            public void onBefore() {

            }

            /**
             * 网路请求之后
             */
            @Override
            public void onAfter() {

            }

            @Override
            public void noNewApp(String error) {
                // Shows the library's reason text as a toast.
                ToastUtils.showShort(error);
            }
        });
    }


    private void showDiyDialog(final FragmentActivity activity, UpdateAppBean updateApp, final UpdateAppManager updateAppManager) {
        String targetSize = updateApp.getTargetSize();
        String updateLog = updateApp.getUpdateLog();

        String msg = "";

        if (!TextUtils.isEmpty(targetSize)) {
            // targetSize is treated as bytes and divided by 1024 twice with integer division. So
            // 52428800 becomes "50M", and anything under 1048576 shows "0M".
            msg = "新版本大小：" + Long.valueOf(targetSize)/1024/1024 + "M\n\n";
        }

        if (!TextUtils.isEmpty(updateLog)) {
            // The log is appended after the size line. If both are empty, the message stays "".
            msg += updateLog;
        }

        // The dialog is not cancelable, so only the two buttons close it. The title formats the
        // new version into the question.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(String.format("是否升级到%s版本？", updateApp.getNewVersion()))
                .setMessage(msg)
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Permission is requested only when the upgrade button is tapped.
                        // RxPermissions emits one Boolean for this single permission.
                        new RxPermissions(activity)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (granted) {
                                            updateAppManager.download(new DownloadService.DownloadCallback() {
                                                @Override
                                                public void onStart() {
                                                    HProgressDialogUtils.showHorizontalProgressDialog(activity, "下载进度", false);
                                                }

                                                @Override
                                                public void onProgress(float progress, long total) {
                                                    // The progress value is scaled by 100 and rounded,
                                                    // so 0.456 becomes 46.
                                                    HProgressDialogUtils.setProgress(Math.round(progress * 100));
                                                }

                                                @Override
                                                public void setMax(long total) {

                                                }

                                                @Override
                                                public boolean onFinish(File file) {
                                                    // The progress dialog is closed on both success and
                                                    // error.
                                                    HProgressDialogUtils.cancel();
                                                    return true;
                                                }

                                                @Override
                                                public void onError(String msg) {
                                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                                    HProgressDialogUtils.cancel();
                                                }

                                                @Override
                                                public boolean onInstallAppAndAppOnForeground(File file) {
                                                    return false;
                                                }
                                            });
                                        } else {
                                            ToastUtils.showShort("权限被禁止");
                                        }

                                        // Closes the upgrade dialog in either outcome, after the
                                        // download starts or after the denial toast.
                                        dialog.dismiss();
                                    }
                                });
                    }
                })
                //不更新
                .setNegativeButton(BaseApplication.getAppContext().getString(R.string.not_updatpe_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
        // Button colours are set only after show(), because AlertDialog.getButton returns the
        // buttons only once the dialog has been shown.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.text_hint_color));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.app_main_color));
    }

}
