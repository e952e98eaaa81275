package net.sytavex.setting;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bilibili.basicbean.account.User;
import com.luojilab.component.basiclib.baseUI.LogoutBridgeActivity;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.componentlib.router.ui.UIRouter;

import net.sytavex.AppTests;
import net.sytavex.account.activity.LoginActivity;
import net.sytavex.media.activity.WebDetailActivity;
import net.sytavex.setting.activity.AboutUsActivity;
import net.sytavex.setting.activity.SettingPassWordActivity;
import net.sytavex.setting.activity.SettingsActivity;

import org.greenrobot.eventbus.EventBus;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Opens the settings as the mine page does, through the route "personalcenter/settings". */
    private static SettingsActivity open() throws Exception {
        AppTests.backend();
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIRouter.getInstance().openUri(from, "personalcenter/settings", null);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theCacheSizeShowsAndClearingAfterConfirmingEmptiesTheFolders() throws Exception {
        PasswordTest.signIn();
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), "big"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        new File(app.getFilesDir(), "dir").mkdirs();
        new FileOutputStream(new File(app.getFilesDir(), "dir/small")).close();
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
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.about-app.example/", web.getStringExtra("url"));
    }

    @Test
    public void aPickedAvatarIsUploadedSavedOnTheStandInAndStored() throws Exception {
        PasswordTest.signIn();
        SettingsActivity settings = open();
        settings.findViewById(R.id.rl_setting_portrait).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        File picture = new File(settings.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick.intent, -1, new Intent().putExtra("cutImageUri", Uri.fromFile(picture)));
        AppTests.waitUntil(() -> !UserDaoHelper.queryCurLoginUser().getUseravatar().isEmpty());
        String url = UserDaoHelper.queryCurLoginUser().getUseravatar();
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(picture.length(), new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes().length);
        assertTrue(PasswordTest.signInWith(AppTests.PASSWORD).contains(url));
    }

    @Test
    public void logoutAfterConfirmingTellsTheStandInAndLeavesOnlySignIn() throws Exception {
        User user = PasswordTest.signIn();
        SettingsActivity settings = open();
        PasswordTest.Events events = new PasswordTest.Events();
        EventBus.getDefault().register(events);
        settings.findViewById(R.id.sv_exit_login).performClick();
        confirm();
        AppTests.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        EventBus.getDefault().unregister(events);
        Intent bridge = shadowOf(settings).getNextStartedActivity();
        assertEquals(LogoutBridgeActivity.class.getName(), bridge.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, bridge.getFlags());
        assertEquals(1, events.logouts);
        assertFalse(UserDaoHelper.isLogin());
        assertTrue(PasswordTest.post("/api/student/timetable", user.getToken(), "{}").contains("\"code\":101"));

        LogoutBridgeActivity bridging = Robolectric.buildActivity(LogoutBridgeActivity.class, bridge).setup().get();
        assertEquals(LoginActivity.class.getName(), started(bridging));
        assertTrue(bridging.isFinishing());
    }
}
