package net.sytavex.setting;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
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
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity open() throws Exception {
        AppTests.backend();
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIRouter.getInstance().openUri(from, "personalcenter/settings", null);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String text(SettingsActivity settings, int row) {
        return ((TextView) ((android.view.ViewGroup) settings.findViewById(row)).getChildAt(1)).getText().toString();
    }

    @Test
    public void theCacheSizeShowsAndClearingEmptiesTheFoldersAfterConfirming() throws Exception {
        PasswordTest.signIn();
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), "big"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        new File(app.getFilesDir(), "dir").mkdirs();
        new FileOutputStream(new File(app.getFilesDir(), "dir/small")).close();
        SettingsActivity settings = open();
        assertEquals("3.00MB", text(settings, R.id.sv_clear_cache));
        settings.findViewById(R.id.sv_clear_cache).performClick();
        confirm();
        assertEquals("0B", text(settings, R.id.sv_clear_cache));
        for (File dir : Arrays.asList(settings.getExternalCacheDir(), settings.getCacheDir(), settings.getFilesDir())) {
            assertArrayEquals(new File[0], dir.listFiles());
        }

        settings.findViewById(R.id.sv_reset_password).performClick();
        assertEquals(SettingPassWordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.sv_about_us).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.sv_website).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.about-app.example/", web.getStringExtra("url"));
    }

    @Test
    public void aPickedAvatarIsUploadedSavedShownAndStored() throws Exception {
        PasswordTest.signIn();
        SettingsActivity settings = open();
        settings.findViewById(R.id.rl_setting_portrait).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1, pick.intent.getIntExtra("type", 0));
        File picture = new File(settings.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick.intent, RESULT_OK, new Intent().putExtra("cutImageUri", Uri.fromFile(picture)));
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
        String reply = new OkHttpClient().newCall(new Request.Builder().url(AppTests.backend().host() + "/api/student/timetable")
                .header("x-access-token", user.getToken()).post(okhttp3.RequestBody.create(null, "")).build()).execute().body().string();
        assertTrue(reply.contains("\"code\":101"));

        LogoutBridgeActivity bridging = Robolectric.buildActivity(LogoutBridgeActivity.class, bridge).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(bridging).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bridging.isFinishing());
    }
}
