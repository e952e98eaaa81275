package net.sytavex.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bilibili.basicbean.account.User;
import com.bilibili.basicbean.event.LogoutEvent;
import com.luojilab.component.basiclib.baseUI.LogoutBridgeActivity;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.componentlib.router.ui.UIRouter;

import net.sytavex.AppTests;
import net.sytavex.account.activity.LoginActivity;
import net.sytavex.setting.activity.AboutUsActivity;
import net.sytavex.setting.activity.SettingPassWordActivity;
import net.sytavex.setting.activity.SettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private int logouts;

    @Subscribe
    public void on(LogoutEvent event) {
        logouts++;
    }

    /** Stores the seed's student as signed in, as sign-in does. */
    public static User signIn() throws Exception {
        User user = new User();
        user.setUsername("张三");
        user.setToken(AppTests.signInToken());
        UserDaoHelper.insert(user);
        return user;
    }

    private static String post(String path, String token, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(AppTests.backend().host() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) request.header("x-access-token", token);
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    private static String signInWith(String password) throws IOException {
        return post("/api/student/login", null, "{\"schcode\":\"1001\",\"usertitle\":\"student1\",\"password\":\"" + password + "\"}");
    }

    /** Opens the settings as the mine page does, through "personalcenter/settings". */
    private static SettingsActivity open() throws Exception {
        AppTests.backend();
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIRouter.getInstance().openUri(from, "personalcenter/settings", null);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theCacheSizeShowsAndClearingAfterConfirmingEmptiesTheFolders() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), "big"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        new File(app.getFilesDir(), "dir").mkdirs();
        SettingsActivity settings = open();
        TextView size = (TextView) ((ViewGroup) settings.findViewById(R.id.sv_clear_cache)).getChildAt(1);
        assertEquals("3.00MB", size.getText().toString());
        settings.findViewById(R.id.sv_clear_cache).performClick();
        confirm();
        assertEquals("0B", size.getText().toString());
        for (File dir : new File[]{app.getExternalCacheDir(), app.getCacheDir(), app.getFilesDir()}) {
            assertEquals(0, dir.listFiles().length);
        }

        settings.findViewById(R.id.sv_reset_password).performClick();
        assertEquals(SettingPassWordActivity.class.getName(), started(settings));
        settings.findViewById(R.id.sv_about_us).performClick();
        assertEquals(AboutUsActivity.class.getName(), started(settings));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.sv_website).performClick();
        assertEquals("https://www.about-app.example/", shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aPickedAvatarIsUploadedAndStoredThenLogoutAfterConfirmingLeavesOnlySignIn() throws Exception {
        User user = signIn();
        SettingsActivity settings = open();
        settings.findViewById(R.id.rl_setting_portrait).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        File picture = new File(settings.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("cutImageUri", Uri.fromFile(picture)));
        AppTests.waitUntil(() -> !UserDaoHelper.queryCurLoginUser().getUseravatar().isEmpty());
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(signInWith(AppTests.PASSWORD).contains(UserDaoHelper.queryCurLoginUser().getUseravatar()));

        shadowOf(settings).clearNextStartedActivities();
        EventBus.getDefault().register(this);
        settings.findViewById(R.id.sv_exit_login).performClick();
        confirm();
        AppTests.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        EventBus.getDefault().unregister(this);
        Intent bridge = shadowOf(settings).getNextStartedActivity();
        assertEquals(LogoutBridgeActivity.class.getName(), bridge.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, bridge.getFlags());
        assertEquals(1, logouts);
        assertFalse(UserDaoHelper.isLogin());
        assertTrue(post("/api/student/timetable", user.getToken(), "{}").contains("\"code\":101"));
        LogoutBridgeActivity bridging = Robolectric.buildActivity(LogoutBridgeActivity.class, bridge).setup().get();
        assertEquals(LoginActivity.class.getName(), started(bridging));
        assertTrue(bridging.isFinishing());
    }

    private void submit(Activity activity, String old, String fresh, String verify) {
        ((EditText) activity.findViewById(R.id.edit_input_old_psd)).setText(old);
        ((EditText) activity.findViewById(R.id.edit_input_new_psd)).setText(fresh);
        ((EditText) activity.findViewById(R.id.edit_input_verify_psd)).setText(verify);
        activity.findViewById(R.id.commit).performClick();
    }

    @Test
    public void thePasswordFormChecksInOrderThenTheStandInChecksTheOldOneAndTheNewOneSignsIn() throws Exception {
        signIn();
        SettingPassWordActivity activity = Robolectric.buildActivity(SettingPassWordActivity.class).setup().get();
        submit(activity, " ", "654321", "654321");
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        submit(activity, "123456", "", "654321");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        submit(activity, "123456", "654321", "");
        assertEquals("请确认新密码", ShadowToast.getTextOfLatestToast());
        submit(activity, "123456", "654321", "654320");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        submit(activity, "wrong", "654321", "654321");
        AppTests.waitUntil(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        EventBus.getDefault().register(this);
        submit(activity, AppTests.PASSWORD, "654321", "654321");
        AppTests.waitUntil(activity::isFinishing);
        EventBus.getDefault().unregister(this);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, logouts);
        assertFalse(UserDaoHelper.isLogin());
        assertFalse(signInWith(AppTests.PASSWORD).contains("token"));
        String token = signInWith("654321").replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // back to the seed's password for the other tests of this sandbox
        post("/api/student/password", token, "{\"oldpwd\":\"654321\",\"newpwd\":\"123456\",\"renewpwd\":\"123456\"}");
        assertTrue(signInWith(AppTests.PASSWORD).contains("token"));
    }
}
