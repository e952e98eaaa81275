/*
 * Tests HomePageActivity: a real sign-in that lands on the home page, bottom tabs and inner tab
 * pages that follow the module services found in the Router, a floating button that depends on
 * sign-in, and double-press back to exit. use swaps a service in the shared Router and remembers
 * the previous instance in replaced; restore puts it back after each test, so a fake service does
 * not leak into later tests. signIn stores a minimal User through UserDaoHelper so the app counts
 * as signed in without a network login.
 */
package net.sytavex.homepage;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.basicbean.account.User;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.componentservice.homework.HomeworkService;
import com.luojilab.componentservice.media.MediaService;
import com.luojilab.componentservice.mine.MineService;
import com.luojilab.componentservice.qa.QAService;

import net.sytavex.AppTests;
import net.sytavex.account.activity.LoginActivity;
import net.sytavex.account.activity.TokenExpireActivity;
import net.sytavex.homepage.activity.HomePageActivity;
import net.sytavex.qa.activity.QuizActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest {
    /** Services the tests put in the router, with what was there before. */
    private final Map<String, Object> replaced = new HashMap<>();

    private void use(Class<?> service, Object impl) {
        // The old service has to be read before addService overwrites it.
        replaced.put(service.getSimpleName(), Router.getInstance().getService(service.getSimpleName()));
        Router.getInstance().addService(service.getSimpleName(), impl);
    }

    @After
    public void restore() {
        // As an @After method, this runs after failed tests too.
        for (Map.Entry<String, Object> e : replaced.entrySet()) Router.getInstance().addService(e.getKey(), e.getValue());
    }

    private static void signIn(String token) {
        // Only the account and token are set, which is enough for the floating button test to see
        // a signed-in user.
        User user = new User();
        user.setAccount(AppTests.ACCOUNT);
        user.setToken(token);
        UserDaoHelper.insert(user);
    }

    @Test
    public void signInThenTheNextStartLandsOnTheHomePage() throws Exception {
        AppTests.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(net.sytavex.account.R.id.et_org_code)).setText(AppTests.SCHCODE);
        ((EditText) login.findViewById(net.sytavex.account.R.id.et_account)).setText(AppTests.ACCOUNT);
        ((EditText) login.findViewById(net.sytavex.account.R.id.et_password)).setText(AppTests.PASSWORD);
        login.findViewById(net.sytavex.account.R.id.tv_login).performClick();
        AppTests.waitUntil(login::isFinishing);
        // The login screen starts HomePageActivity as it finishes.
        assertEquals(HomePageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // With a user now stored, the app's launch path resolves to the home page instead of
        // login.
        Intent next = AppTests.launch();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
        // screenshot returns the texts drawn on the screen; native graphics mode lets it render
        // real pixels.
        List<String> texts = AppTests.screenshot(home, "home");
        System.out.println("Screen " + home.getClass().getSimpleName() + ": " + texts);
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.tab_bottom)).getChildCount());
        // Each text must appear somewhere on the rendered home screen; the assertion message names
        // any text that is missing.
        for (String text : new String[]{"课堂服务", "我的", "答疑", "作业", "云盘", "提问"}) {
            assertTrue(text, texts.contains(text));
        }
    }

    @Test
    public void tabsAndPagesStayInStepAndTheServicesAreUsed() {
        // Bare fragments returned by the services let the test check isAdded without loading the
        // real module pages.
        Fragment mine = new Fragment(), qa = new Fragment(), homework = new Fragment();
        // These three services are created from lambdas, so each is a single-method interface that
        // returns the page fragment.
        use(MineService.class, (MineService) () -> mine);
        use(QAService.class, (QAService) () -> qa);
        use(HomeworkService.class, (HomeworkService) () -> homework);
        List<Object[]> checks = new ArrayList<>();
        // MediaService has two methods, so it needs an anonymous class; checkUpdate records its
        // arguments for the assertions below.
        use(MediaService.class, new MediaService() {
            @Override
            public void checkUpdate(Activity activity, boolean isSilent) {
                checks.add(new Object[]{activity, isSilent});
            }

            @Override
            public Fragment getAudioRecordFragment() {
                return null;
            }
        });
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Idles the main looper before counting, so calls posted there are included.
        ShadowLooper.idleMainLooper();
        assertEquals(1, checks.size());
        assertSame(home, checks.get(0)[0]);
        // Exactly one update check, on this home activity, with isSilent false.
        assertEquals(false, checks.get(0)[1]);

        ViewGroup bottom = home.findViewById(R.id.tab_bottom);
        ViewPager vp = home.findViewById(R.id.vp);
        // Clicking the second bottom tab moves the pager and adds the mine page; moving the pager
        // back selects the first tab, so the link works in both directions.
        bottom.getChildAt(1).performClick();
        assertEquals(1, vp.getCurrentItem());
        assertTrue(mine.isAdded());
        vp.setCurrentItem(0);
        assertTrue(bottom.getChildAt(0).isSelected());
        assertFalse(bottom.getChildAt(1).isSelected());

        ViewGroup tabs = home.findViewById(com.luojilab.component.basiclib.R.id.tab_layout);
        ViewPager pages = home.findViewById(com.luojilab.component.basiclib.R.id.vp_tab_layout);
        View fab = home.findViewById(R.id.tv_fab);
        // With all three services present there are three inner tabs and pages, and the first page
        // holds the qa fragment.
        assertEquals(3, tabs.getChildCount());
        assertEquals(3, pages.getAdapter().getCount());
        assertTrue(qa.isAdded());
        // Leaving the first inner page hides the floating button, and returning to it shows the
        // button again.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertTrue(homework.isAdded());
        assertEquals(View.GONE, fab.getVisibility());
        pages.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void aModuleWithoutAPageHasNoTabAndNoQuizButton() {
        use(MineService.class, (MineService) () -> null);
        use(QAService.class, (QAService) () -> null);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Without a mine page the bottom bar has a single tab; without a qa page its inner tab is
        // missing and the floating button stays hidden.
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.tab_bottom)).getChildCount());
        ViewGroup tabs = home.findViewById(com.luojilab.component.basiclib.R.id.tab_layout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) texts.add(((TextView) tabs.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("作业", "云盘"), texts);
        assertEquals(View.GONE, home.findViewById(R.id.tv_fab).getVisibility());
    }

    @Test
    public void theFabAsksForSignInWhenSignedOutAndOpensTheQuizWhenSignedIn() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        // No user is stored yet, so the click asks for sign-in through TokenExpireActivity.
        home.findViewById(R.id.tv_fab).performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(TokenExpireActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, started.requestCode);

        // After a user with a token is stored, the same click opens the quiz directly.
        signIn(AppTests.signInToken());
        home.findViewById(R.id.tv_fab).performClick();
        assertEquals(QuizActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesOnlyOnASecondPressWithinTwoSeconds() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The first press only shows the toast and keeps the screen open.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Sleeping 2100 ms, past the two-second window, makes the next press count as a first
        // press again; the toast is reset so its reappearance is a fresh one.
        Thread.sleep(2100);
        ShadowToast.reset();
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // A press straight after, inside the window, finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
