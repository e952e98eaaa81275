package net.sytavex.setting;

import android.widget.EditText;

import com.bilibili.basicbean.account.User;
import com.bilibili.basicbean.event.LogoutEvent;
import com.luojilab.component.basiclib.db.UserDaoHelper;

import net.sytavex.AppTests;
import net.sytavex.setting.activity.SettingPassWordActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /** Stores the seed's student as signed in, as sign-in does. */
    public static User signIn() throws Exception {
        User user = new User();
        user.setUsername("张三");
        user.setToken(AppTests.signInToken());
        UserDaoHelper.insert(user);
        return user;
    }

    /** Posts json straight to the backend stand-in, with the token if one is given. */
    public static String post(String path, String token, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(AppTests.backend().host() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) request.header("x-access-token", token);
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    static String signInWith(String password) throws IOException {
        return post("/api/student/login", null, "{\"schcode\":\"1001\",\"usertitle\":\"student1\",\"password\":\"" + password + "\"}");
    }

    public static class Events {
        public int logouts;

        @Subscribe
        public void on(LogoutEvent event) {
            logouts++;
        }
    }

    private SettingPassWordActivity activity;

    private void submit(String old, String fresh, String verify) {
        ((EditText) activity.findViewById(R.id.edit_input_old_psd)).setText(old);
        ((EditText) activity.findViewById(R.id.edit_input_new_psd)).setText(fresh);
        ((EditText) activity.findViewById(R.id.edit_input_verify_psd)).setText(verify);
        activity.findViewById(R.id.commit).performClick();
    }

    @Test
    public void eachEmptyFieldAndAMismatchShowTheirToastAndSendNothing() throws Exception {
        signIn();
        activity = Robolectric.buildActivity(SettingPassWordActivity.class).setup().get();
        submit(" ", "654321", "654321");
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        submit("123456", "", "654321");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        submit("123456", "654321", "");
        assertEquals("请确认新密码", ShadowToast.getTextOfLatestToast());
        submit("123456", "654321", "654320");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theStandInChecksTheOldPasswordThenTheNewOneSignsIn() throws Exception {
        signIn();
        activity = Robolectric.buildActivity(SettingPassWordActivity.class).setup().get();
        submit("wrong", "654321", "654321");
        AppTests.waitUntil(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        Events events = new Events();
        EventBus.getDefault().register(events);
        submit(AppTests.PASSWORD, "654321", "654321");
        AppTests.waitUntil(activity::isFinishing);
        EventBus.getDefault().unregister(events);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.logouts);
        assertFalse(UserDaoHelper.isLogin());
        assertFalse(signInWith(AppTests.PASSWORD).contains("token"));
        String token = signInWith("654321").replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // back to the seed's password for the other tests of this sandbox
        post("/api/student/password", token, "{\"oldpwd\":\"654321\",\"newpwd\":\"123456\",\"renewpwd\":\"123456\"}");
        assertTrue(signInWith(AppTests.PASSWORD).contains("token"));
    }
}
