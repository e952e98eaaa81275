package net.sytavex.media;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.luojilab.component.componentlib.router.Router;
import com.luojilab.componentservice.media.MediaService;

import net.sytavex.AppTests;
import net.sytavex.setting.SettingsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * MediaService's update check against the backend stand-in, which a JVM proxy setting makes the
 * host of Updater.UPDATE_URL.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private FragmentActivity activity;

    private AlertDialog checkUpdate() throws Exception {
        ShadowAlertDialog.reset();
        ((MediaService) Router.getInstance().getService(MediaService.class.getSimpleName())).checkUpdate(activity, false);
        AppTests.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void aNewerVersionShowsItsDialogWhoseButtonsDownloadForTheInstallerOrClose() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", AppTests.backend().host().replaceAll(".*:", ""));
        SettingsTest.signIn();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlertDialog dialog = checkUpdate();
        assertEquals("是否升级到1.1.0版本？", shadowOf(dialog).getTitle().toString());
        assertEquals("新版本大小：5M\n\n修复了已知问题", shadowOf(dialog).getMessage().toString());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTests.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(5242880, new File(app.getCacheDir(), "vvstu-1.1.0.apk").length());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        dialog = checkUpdate();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        ((MediaService) Router.getInstance().getService(MediaService.class.getSimpleName())).checkUpdate(activity, false);
        AppTests.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
