/*
 * Drives the settings screen: the user's avatar, an approximate storage total, and entries for
 * password change, about page, update check, cache clearing, avatar replacement and logout.
 * initView looks up the views, wires every listener and computes the size label. Replacing the
 * avatar is a chain of steps: the image picker opens through the router with a request code,
 * onActivityResult stores the returned image path in path, upload sends that file, uploadListener
 * saves the server's stored path in useravatar, and when the upload finishes requestUserAvatar
 * posts it and updates the local user. Logout clears the token, posts a LogoutEvent and restarts
 * into a cleared task.
 */
package net.sytavex.setting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.allen.library.SuperTextView;
import com.bilibili.basicbean.account.User;
import com.bilibili.basicbean.event.LogoutEvent;
import com.bilibili.basicbean.upload.UploadedImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseUI.LogoutBridgeActivity;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.basiclib.network.upload.FileType;
import com.luojilab.component.basiclib.network.upload.builder.MixUploaderBuilder;
import com.luojilab.component.basiclib.network.upload.dialog.DefaultUploadProgressListener;
import com.luojilab.component.basiclib.network.upload.upload.IUpload;
import com.luojilab.component.basiclib.utils.dialog.MaterialDialogUtils;
import com.luojilab.component.basiclib.utils.imageload.ImageLoadUtils;
import com.luojilab.component.basiclib.utils.util.CleanUtils;
import com.luojilab.component.basiclib.utils.util.FormatUtils;
import com.luojilab.component.basiclib.utils.util.SPUtils;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.luojilab.componentservice.media.MediaService;
import com.luojilab.router.facade.annotation.RouteNode;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import net.sytavex.setting.R;
import net.sytavex.setting.api.PEApiConstant;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@RouteNode(desc = "设置", path = "/settings")
public class SettingsActivity extends BaseActivity {

    private TopBar topBar;
    private ImageView ivArrow;
    private CircleImageView ivPortrait;
    private SuperTextView svResetPassword;
    private SuperTextView svClearCache;
    private SuperTextView svAboutUs;
    private AppCompatTextView svExitLogin;
    private RelativeLayout rl_setting_portrait;
    /**
     * Tags the picker launch so onActivityResult can tell its result apart; results with any other
     * request code are ignored.
     */
    private static final int REQUEST_CHOOSE_SETTING_IMAGE = 0X09C;
    /**
     * Written by onActivityResult and read by getFilePathArr, so it must be set before upload
     * runs.
     */
    private String path;
    /**
     * Written by uploadListener.onUploadSingleFinish and read in onUploadFinish; it is not reset
     * between uploads.
     */
    private String useravatar;
    private SuperTextView svCheckUpdate;


    @Override
    protected int getLayoutResId() {
        return R.layout.pe_settings;
    }

    @Override
    protected void initView() {
        findView();
        setListeners();
        showCacheDetail();
    }

    /**
     * Sums four folders: the base cache path from VVConfiguration, the internal cache dir, the
     * internal files dir and the shared_prefs folder. The total is turned into a decimal string
     * for FormatUtils, so 2048 bytes is passed as "2048".
     */
    private void showCacheDetail() {
        long cacheTotalSize = 0;
        File imageCacheDir = VVConfiguration.getBaseCachePath();
        File internalCacheDir = getCacheDir();
        File internalFilesDir = getFilesDir();
        // No getter exposes shared_prefs here, so the path is built as a sibling of the files dir
        // under the app's data dir.
        File sharePreferencesDir = new File(getFilesDir().getParent(), "shared_prefs");

        cacheTotalSize += getFolderSize(imageCacheDir);
        cacheTotalSize += getFolderSize(internalCacheDir);
        cacheTotalSize += getFolderSize(internalFilesDir);
        cacheTotalSize += getFolderSize(sharePreferencesDir);
        svClearCache.setRightString(FormatUtils.renderFileSize(cacheTotalSize + ""));
    }

    /**
     * 此方法只能返回大约的数据大小
     */
    private long getFolderSize(File file) {

        // Recurses into subfolders and adds file lengths; a folder holding a.txt of 100 bytes and
        // sub/b of 50 bytes gives 150. If listFiles returns null for a missing or unreadable
        // folder, the exception is caught and that call returns what it summed so far, so such a
        // folder counts as 0 and the outer sum continues.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Besides wiring clicks, this sets the title and loads the avatar, so it must run after
     * findView.
     */
    private void setListeners() {
        topBar.setCenterText(getSafeString(R.string.setting));
        topBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        svAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readyGo(AboutUsActivity.class);
            }
        });

        svExitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // logout is called only from the dialog's confirm callback, so dismissing the
                // dialog leaves the session intact.
                MaterialDialogUtils.warnNoTitle(SettingsActivity.this, getSafeString(R.string.ensure_to_logout), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        logout();
                    }
                });
            }
        });

        svClearCache.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClickListener(SuperTextView view) {
                MaterialDialogUtils.warnNoTitle(SettingsActivity.this, getSafeString(R.string.ensure_to_clear_all_cache), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CleanUtils.cleanExternalCache();//清除外内存缓存
                        CleanUtils.cleanInternalCache();//清除内部缓存
                        CleanUtils.cleanInternalFiles();//清除内部文件
                        CleanUtils.cleanInternalSp();//清除内部SP
                        // The size is recomputed after the clean calls, so the label shows what
                        // remains, including any folders those calls do not touch.
                        showCacheDetail();
                    }
                });
            }
        });

        svResetPassword.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClickListener(SuperTextView view) {
                readyGo(SettingPassWordActivity.class);
            }
        });
        rl_setting_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳到选择图片页面
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                // The picker's result comes back through onActivityResult under
                // REQUEST_CHOOSE_SETTING_IMAGE.
                UIRouter.getInstance().openUri(SettingsActivity.this, "vvstu://media/imagepick", bundle, REQUEST_CHOOSE_SETTING_IMAGE);
            }
        });

        // A stored avatar URL is shown only for a logged-in user with a local record; both other
        // cases fall back to the default icon.
        if (UserDaoHelper.isLogin()) {
            User user = UserDaoHelper.queryCurLoginUser();
            if (user != null) {
                ImageLoadUtils.display(ivPortrait, user.getUseravatar(), R.mipmap.def_user_icon);
            } else {
                ivPortrait.setImageResource(R.mipmap.def_user_icon);
            }
        } else {
            ivPortrait.setImageResource(R.mipmap.def_user_icon);
        }

        svCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
    }

    private void checkUpdate() {
        Router router = Router.getInstance();
        // If no MediaService is registered with the router, the click does nothing.
        if (router.getService(MediaService.class.getSimpleName()) != null) {
            ((MediaService) router.getService(MediaService.class.getSimpleName())).checkUpdate(this, true);
        }
    }


    /**
     * 退出登录
     */
    private void logout() {
        // The token is cleared only in onSafeNext, so if the logout request does not succeed the
        // local session stays as it was.
        Rx2AndroidNetworking.post(PEApiConstant.LOGOUT)
                .build()
                .getParseObservable(new TypeToken<BaseResponse>() {
                })
                .compose(RxSchedulers.io_main())
                .subscribe(new DefaultSubscriber<BaseResponse>(this, true) {
                    @Override
                    protected void onSafeNext(BaseResponse baseResponse) {
                        SPUtils.getInstance("sp_vvstu").put("tag_token", "");
                        UserDaoHelper.clearToken();
                        EventBus.getDefault().post(new LogoutEvent());
                        restart();
                    }
                });

    }

    private void restart() {
        Intent intent = new Intent(SettingsActivity.this, LogoutBridgeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
        // LogoutBridgeActivity becomes the only one and Back cannot return to settings.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void findView() {
        topBar = findViewById(R.id.topBar);
        ivArrow = findViewById(R.id.iv_arrow);
        ivPortrait = findViewById(R.id.iv_portrait);
        svResetPassword = findViewById(R.id.sv_reset_password);
        svClearCache = findViewById(R.id.sv_clear_cache);
        svAboutUs = findViewById(R.id.sv_about_us);
        svExitLogin = findViewById(R.id.sv_exit_login);
        rl_setting_portrait = findViewById(R.id.rl_setting_portrait);
        svCheckUpdate = findViewById(R.id.sv_check_update);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_SETTING_IMAGE) {
            // A cancelled pick or a missing Intent is ignored; otherwise the cropped image URI is
            // read from the "cutImageUri" extra.
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getParcelableExtra("cutImageUri");
                path = uri.getPath();
                // Upload starts only when the URI yields a non-empty path.
                if (!TextUtils.isEmpty(path)) {
                    upload(new uploadListener(this));
                }
            }
        }
    }

    private void requestUserAvatar(String useravatar) {
        JSONObject param = new JSONObject();
        try {
            param.put("useravatar", useravatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the returned avatar path is shown at once, written into the local user record
        // and followed by a LogoutEvent post; with no local user, only the view and the event are
        // updated.
        DefaultSubscriber<BaseResponse<String>> subscriber = new DefaultSubscriber<BaseResponse<String>>(this, true) {
            @Override
            protected void onSafeNext(BaseResponse<String> baseResponse) {
                ToastUtils.showShort(getSafeString(R.string.pe_setting_useravatar_success));
                String data = baseResponse.getData();
                ImageLoadUtils.display(ivPortrait, data, R.mipmap.def_user_icon);
                User user = UserDaoHelper.queryCurLoginUser();
                if (user != null) {
                    user.setUseravatar(data);
                    UserDaoHelper.insert(user);
                }
                EventBus.getDefault().post(new LogoutEvent());
            }
        };
        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(PEApiConstant.SETTING_EDIT_MYUSERAVATAR)
                .addJSONObjectBody(param)
                .build()
                .getParseObservable(new TypeToken<BaseResponse<String>>() {
                }).compose(RxSchedulers.io_main()).subscribe(subscriber);
    }

    /**
     * Per-file callbacks capture the server's stored path, and the final callback sends the
     * profile update only if a path was captured.
     */
    private class uploadListener extends DefaultUploadProgressListener {

        public uploadListener(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public void onUploadSingleFinish(int index, FileType type, String response) {
            super.onUploadSingleFinish(index, type, response);
            // Each file's response is parsed as a BaseResponse wrapping an UploadedImage, and its
            // path becomes the new avatar value.
            BaseResponse<UploadedImage> result = new Gson().fromJson(response, new TypeToken<BaseResponse<UploadedImage>>() {
            }.getType());
            UploadedImage uploadedImage = result.getData();
            useravatar = uploadedImage.getPath();
        }

        @Override
        public void onUploadFinish() {
            super.onUploadFinish();
            // An empty or null useravatar means no path was captured, so no profile update is
            // sent.
            if (!TextUtils.isEmpty(useravatar)) {
                requestUserAvatar(useravatar);
            }
        }
    }

    /**
     * 上传头像图片
     */
    private void upload(IUpload.OnUploadListener listener) {
        // The three arrays are parallel: index i of each describes the same file, and here each
        // holds the single picked image.
        String[] filePathArr = getFilePathArr();
        String[] signatureUrlArr = getSignArr();
        FileType[] fileTypeArr = getFileTypeArr();

        new MixUploaderBuilder()
                .setFilePathArr(filePathArr)
                .setFileTypeArr(fileTypeArr)
                .setSignatureUrlArr(signatureUrlArr)
                .setOnUploadListener(listener)
                .build()
                .upload();
    }

    /**
     * Wraps the path picked in onActivityResult; it is read when upload builds its arrays.
     */
    private String[] getFilePathArr() {
        return new String[]{
                path
        };
    }

    /**
     * The single signature URL matches the single file at index 0.
     */
    private String[] getSignArr() {
        return new String[]{
                PEApiConstant.SETTING_USERAVATAR_IMAGES_SIGNATURE
        };
    }

    /**
     * The file is declared as JPG whatever format the picker returned.
     */
    private FileType[] getFileTypeArr() {
        return new FileType[]{
                FileType.JPG
        };
    }

}
