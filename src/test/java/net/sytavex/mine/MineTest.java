package net.sytavex.mine;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.bilibili.basicbean.account.User;
import com.bilibili.basicbean.event.LogoutEvent;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.componentservice.mine.MineService;

import net.sytavex.AppTests;
import net.sytavex.account.activity.TokenExpireActivity;
import net.sytavex.media.activity.ImageGalleryActivity;
import net.sytavex.media.activity.ScanPdfActivity;
import net.sytavex.media.activity.VideoFullScreenActivity;
import net.sytavex.media.activity.WebDetailActivity;
import net.sytavex.mine.activity.CalenderActivity;
import net.sytavex.mine.manager.ResItemClickHelper;
import net.sytavex.setting.SettingsTest;
import net.sytavex.setting.activity.SettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Test
    public void theMinePageShowsTheUserOpensItsScreensAndPreviewsAndRefreshesOnLogout() throws Exception {
        User user = SettingsTest.signIn();
        user.setUseravatar(AppTests.backend().host() + "/files/avatar.png");
        UserDaoHelper.insert(user);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Fragment mine = ((MineService) Router.getInstance().getService(MineService.class.getSimpleName())).getMineFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        TextView name = (TextView) mine.getView().findViewById(R.id.username);
        assertEquals("张三", name.getText().toString());

        mine.getView().findViewById(R.id.iv_portrait).performClick();
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Collections.singletonList(user.getUseravatar()), gallery.getStringArrayListExtra("images"));
        mine.getView().findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        mine.getView().findViewById(R.id.stv_see_score).performClick();
        AppTests.waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://score.edu-app.example/query?userid=1", web.getStringExtra("url"));
        mine.getView().findViewById(R.id.stv_timetable).performClick();
        assertEquals(CalenderActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        ListView lessons = (ListView) Robolectric.buildActivity(CalenderActivity.class).setup().get().findViewById(R.id.lv_timetable);
        AppTests.waitUntil(() -> lessons.getAdapter() != null);
        assertEquals(3, lessons.getAdapter().getCount());
        assertEquals("周一 第1节 语文", lessons.getAdapter().getItem(0));

        ResItemClickHelper.getPreviewVideoUrl(activity, "11", "微课");
        AppTests.waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent video = shadow.getNextStartedActivity();
        assertEquals(VideoFullScreenActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("url").endsWith("/files/lesson11.mp4"));
        ResItemClickHelper.getPreviewResourceUrl(activity, "12", "讲义");
        AppTests.waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent pdf = shadow.getNextStartedActivity();
        assertEquals(ScanPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("讲义", pdf.getStringExtra("title"));

        UserDaoHelper.clearToken();
        EventBus.getDefault().post(new LogoutEvent());
        assertEquals("未登录", name.getText().toString());
        name.performClick();
        ShadowActivity.IntentForResult reSignIn = shadow.getNextStartedActivityForResult();
        assertEquals(TokenExpireActivity.class.getName(), reSignIn.intent.getComponent().getClassName());
        assertEquals(101, reSignIn.requestCode);
    }
}
