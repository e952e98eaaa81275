/*
 * Robolectric tests that drive the personal-center fragment, the settings, password and about
 * screens, and the update check against the backend from AppTests.backend(). Each test first
 * stores a signed-in user with signIn, then opens screens through the router or Robolectric and
 * asserts on started intents, toasts and dialogs; next and started poll until an activity has
 * launched something. Some checks call the backend directly over HTTP with post, so account state
 * on the backend is shared between tests, and the password test puts the password back at its end.
 * Logouts are counted through the EventBus subscriber, only while a test has registered this
 * instance.
 */
package net.sytavex.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bilibili.basicbean.account.User;
import com.bilibili.basicbean.event.LogoutEvent;
import com.luojilab.component.basiclib.baseUI.LogoutBridgeActivity;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.luojilab.componentservice.media.MediaService;
import com.luojilab.componentservice.mine.MineService;

import net.sytavex.AppTests;
import net.sytavex.account.activity.LoginActivity;
import net.sytavex.account.activity.TokenExpireActivity;
import net.sytavex.media.activity.ImageGalleryActivity;
import net.sytavex.media.activity.ScanPdfActivity;
import net.sytavex.media.activity.VideoFullScreenActivity;
import net.sytavex.media.activity.WebDetailActivity;
import net.sytavex.mine.activity.CalenderActivity;
import net.sytavex.mine.manager.ResItemClickHelper;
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
import org.robolectric.shadows.ShadowAlertDialog;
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
public class MineTest {
    /**
     * Counts LogoutEvents received while this test object is registered on the default EventBus;
     * tests register only around the action that should log out and expect exactly one.
     */
    private int logouts;

    /**
     * EventBus delivers here only between register(this) and unregister(this), so events posted at
     * other times in a test are not counted.
     */
    @Subscribe
    public void on(LogoutEvent event) {
        logouts++;
    }

    /** Stores the seed's student as signed in, as sign-in does. */
    private static User signIn() throws Exception {
        User user = new User();
        user.setUsername("张三");
        // The token comes from a real sign-in against the backend, so server calls made by the
        // screens under test are accepted.
        user.setToken(AppTests.signInToken());
        UserDaoHelper.insert(user);
        return user;
    }

    /**
     * Sends a JSON POST to the backend host and returns the raw response body; a null token leaves
     * out the x-access-token header, as for login. A new OkHttpClient is used per call, and
     * execute blocks until the response arrives.
     */
    private static String post(String path, String token, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(AppTests.backend().host() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) request.header("x-access-token", token);
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    /**
     * Builds the login body for the fixed school code and account with the given password; tests
     * check whether the response contains a token to tell if that password is accepted.
     */
    private static String signInWith(String password) throws IOException {
        return post("/api/student/login", null, "{\"schcode\":\"1001\",\"usertitle\":\"student1\",\"password\":\"" + password + "\"}");
    }

    /** Opens the settings as the mine page does, through "personalcenter/settings". */
    private static SettingsActivity open() throws Exception {
        // Called for its side effect, so the backend is running before the screen sends requests.
        AppTests.backend();
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Routing from a plain FragmentActivity only records the started intent on its shadow; the
        // next line builds SettingsActivity from that intent, so whatever the router put in it
        // reaches the screen.
        UIRouter.getInstance().openUri(from, "personalcenter/settings", null);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the positive button of the most recent dialog, which must be a MaterialDialog; used
     * after actions that ask for confirmation, such as clearing the cache or logging out.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Waits for the next screen the activity starts. */
    private static Intent next(Activity activity) throws Exception {
        // Polls because some screens start activities only after asynchronous network work; peek
        // leaves the intent queued so the get on the next line consumes it.
        AppTests.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String started(Activity activity) throws Exception {
        return next(activity).getComponent().getClassName();
    }

    @Test
    public void minePageShowsTheUserOpensItsScreensAndRefreshesOnLogout() throws Exception {
        User user = signIn();
        // The avatar URL is set and stored before the fragment is created, so the portrait click
        // can pass that same URL to the gallery.
        user.setUseravatar(AppTests.backend().host() + "/files/avatar.png");
        UserDaoHelper.insert(user);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is obtained from MineService, looked up in the Router by its simple class
        // name, and attached with commitNow so its views exist at once for the lookups below.
        Fragment mine = ((MineService) Router.getInstance().getService(MineService.class.getSimpleName())).getMineFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        TextView name = (TextView) mine.getView().findViewById(R.id.username);
        assertEquals("张三", name.getText().toString());

        mine.getView().findViewById(R.id.iv_portrait).performClick();
        Intent gallery = next(activity);
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(user.getUseravatar(), gallery.getStringArrayListExtra("images").get(0));
        mine.getView().findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), started(activity));
        mine.getView().findViewById(R.id.stv_see_score).performClick();
        Intent web = next(activity);
        assertEquals(WebDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://score.edu-app.example/query?userid=1", web.getStringExtra("url"));
        mine.getView().findViewById(R.id.stv_timetable).performClick();
        assertEquals(CalenderActivity.class.getName(), started(activity));
        // Started intents are not launched, so the timetable screen is built separately; its list
        // fills asynchronously, hence the wait before counting the three lessons.
        ListView lessons = (ListView) Robolectric.buildActivity(CalenderActivity.class).setup().get().findViewById(R.id.lv_timetable);
        AppTests.waitUntil(() -> lessons.getAdapter() != null);
        assertEquals(3, lessons.getAdapter().getCount());
        assertEquals("周一 第1节 语文", lessons.getAdapter().getItem(0));

        // Resource id "11" must resolve through the backend to a full-screen video whose URL ends
        // in the lesson file, and "12" to the PDF viewer carrying the given title.
        ResItemClickHelper.getPreviewVideoUrl(activity, "11", "微课");
        Intent video = next(activity);
        assertEquals(VideoFullScreenActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("url").endsWith("/files/lesson11.mp4"));
        ResItemClickHelper.getPreviewResourceUrl(activity, "12", "讲义");
        Intent pdf = next(activity);
        assertEquals(ScanPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("讲义", pdf.getStringExtra("title"));

        // The token is cleared before LogoutEvent is posted, as on a real logout; the fragment
        // then shows the signed-out label, and tapping the name asks for sign-in again through
        // TokenExpireActivity with request code 101.
        UserDaoHelper.clearToken();
        EventBus.getDefault().post(new LogoutEvent());
        assertEquals("未登录", name.getText().toString());
        name.performClick();
        ShadowActivity.IntentForResult reSignIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TokenExpireActivity.class.getName(), reSignIn.intent.getComponent().getClassName());
        assertEquals(101, reSignIn.requestCode);
    }

    @Test
    public void cacheSizeShowsAndClearingEmptiesTheFolders() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Writes 3 × 1024 × 1024 = 3,145,728 bytes into the external cache so the shown size is
        // exactly 3.00MB; the empty folder created next checks that clearing also removes
        // directories, not only files.
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), "big"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        new File(app.getFilesDir(), "dir").mkdirs();
        SettingsActivity settings = open();
        // The size label is the second child of the clear-cache row.
        TextView size = (TextView) ((ViewGroup) settings.findViewById(R.id.sv_clear_cache)).getChildAt(1);
        assertEquals("3.00MB", size.getText().toString());
        settings.findViewById(R.id.sv_clear_cache).performClick();
        confirm();
        assertEquals("0B", size.getText().toString());
        // After confirming, each of the three folders (external cache, cache, files) must have no
        // entries left.
        for (File dir : new File[]{app.getExternalCacheDir(), app.getCacheDir(), app.getFilesDir()}) {
            assertEquals(0, dir.listFiles().length);
        }

        settings.findViewById(R.id.sv_reset_password).performClick();
        assertEquals(SettingPassWordActivity.class.getName(), started(settings));
        settings.findViewById(R.id.sv_about_us).performClick();
        assertEquals(AboutUsActivity.class.getName(), started(settings));
        // The about screen is built directly; the website row's start is read without waiting, so
        // that start must happen synchronously on click.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.sv_website).performClick();
        assertEquals("https://www.about-app.example/", shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void pickedAvatarIsUploadedThenLogoutLeavesOnlySignIn() throws Exception {
        User user = signIn();
        SettingsActivity settings = open();
        // The portrait row starts a screen for a result; the test answers it with a real 8×8 PNG
        // written to the cache, passed back under "cutImageUri" with RESULT_OK.
        settings.findViewById(R.id.rl_setting_portrait).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        File picture = new File(settings.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("cutImageUri", Uri.fromFile(picture)));
        // The upload runs asynchronously and the stored avatar stays empty until the backend
        // answers; the new URL must then also appear in a fresh sign-in response, showing the
        // server kept it.
        AppTests.waitUntil(() -> !UserDaoHelper.queryCurLoginUser().getUseravatar().isEmpty());
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(signInWith(AppTests.PASSWORD).contains(UserDaoHelper.queryCurLoginUser().getUseravatar()));

        // The earlier picker start is still queued on the shadow; clearing the queue makes next()
        // return the screen started by logout.
        shadowOf(settings).clearNextStartedActivities();
        EventBus.getDefault().register(this);
        settings.findViewById(R.id.sv_exit_login).performClick();
        confirm();
        Intent bridge = next(settings);
        EventBus.getDefault().unregister(this);
        assertEquals(LogoutBridgeActivity.class.getName(), bridge.getComponent().getClassName());
        // The bridge must start as a new, cleared task so no earlier screen stays on the back
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, bridge.getFlags());
        assertEquals(1, logouts);
        assertFalse(UserDaoHelper.isLogin());
        // After logout the old token is refused: the backend answers code 101 to the timetable
        // call.
        assertTrue(post("/api/student/timetable", user.getToken(), "{}").contains("\"code\":101"));
        // Building the bridge from its intent runs it; it must start LoginActivity and finish
        // itself.
        LogoutBridgeActivity bridging = Robolectric.buildActivity(LogoutBridgeActivity.class, bridge).setup().get();
        assertEquals(LoginActivity.class.getName(), started(bridging));
        assertTrue(bridging.isFinishing());
    }

    /**
     * Fills the old, new and confirm fields and presses commit; callers read the resulting toast
     * or wait for the screen to finish.
     */
    private void submit(Activity activity, String old, String fresh, String verify) {
        ((EditText) activity.findViewById(R.id.edit_input_old_psd)).setText(old);
        ((EditText) activity.findViewById(R.id.edit_input_new_psd)).setText(fresh);
        ((EditText) activity.findViewById(R.id.edit_input_verify_psd)).setText(verify);
        activity.findViewById(R.id.commit).performClick();
    }

    @Test
    public void passwordFormChecksInOrderThenTheStandInChangesIt() throws Exception {
        signIn();
        SettingPassWordActivity activity = Robolectric.buildActivity(SettingPassWordActivity.class).setup().get();
        // Each call breaks one rule while the fields before it are valid: a single space counts as
        // no old password, then an empty new one, an empty confirmation, and a mismatch. None of
        // these opens a dialog.
        submit(activity, " ", "654321", "654321");
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        submit(activity, "123456", "", "654321");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        submit(activity, "123456", "654321", "");
        assertEquals("请确认新密码", ShadowToast.getTextOfLatestToast());
        submit(activity, "123456", "654321", "654320");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // A wrong old password passes the local checks but is refused by the backend, and the
        // screen stays open.
        submit(activity, "wrong", "654321", "654321");
        AppTests.waitUntil(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        EventBus.getDefault().register(this);
        // With the right old password the change is made on the server; the screen finishes,
        // exactly one logout is posted, and the old password no longer yields a token.
        submit(activity, AppTests.PASSWORD, "654321", "654321");
        AppTests.waitUntil(activity::isFinishing);
        EventBus.getDefault().unregister(this);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, logouts);
        assertFalse(UserDaoHelper.isLogin());
        assertFalse(signInWith(AppTests.PASSWORD).contains("token"));
        // Pulls the token value out of the JSON sign-in response with a regex capturing the quoted
        // text after "token":.
        String token = signInWith("654321").replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // back to the seed's password for the other tests of this sandbox
        post("/api/student/password", token, "{\"oldpwd\":\"654321\",\"newpwd\":\"123456\",\"renewpwd\":\"123456\"}");
        assertTrue(signInWith(AppTests.PASSWORD).contains("token"));
    }

    /** MediaService's update check; AppTests.backend's proxy setting makes the stand-in Updater.UPDATE_URL's host. */
    private static AlertDialog checkUpdate(Activity activity) throws Exception {
        // Reset first so the wait below sees only the dialog raised by this check, not one left
        // from before.
        ShadowAlertDialog.reset();
        ((MediaService) Router.getInstance().getService(MediaService.class.getSimpleName())).checkUpdate(activity, false);
        AppTests.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateDialogDownloadsForTheInstallerOrCloses() throws Exception {
        signIn();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlertDialog dialog = checkUpdate(activity);
        // Title and message come from the backend's update info: version 1.1.0 and a size of 5M.
        assertEquals("是否升级到1.1.0版本？", shadowOf(dialog).getTitle().toString());
        assertEquals("新版本大小：5M\n\n修复了已知问题", shadowOf(dialog).getMessage().toString());
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted before confirming so the download can run; the file must
        // be 5 × 1024 × 1024 = 5,242,880 bytes, named after the version, and the install intent
        // uses the package-archive MIME type.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = next(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(5242880, new File(app.getCacheDir(), "vvstu-1.1.0.apk").length());
        // Once the install intent is out, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        dialog = checkUpdate(activity);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining closes the dialog only after the main looper runs its pending tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Raising the installed versionCode to 2 makes the same check end in a toast saying the
        // app is current, instead of a dialog.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        ((MediaService) Router.getInstance().getService(MediaService.class.getSimpleName())).checkUpdate(activity, false);
        AppTests.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
