/*
 * Drives LoginActivity under Robolectric through its form. Each test fills the school code,
 * account and password fields with submit, clicks the login view, and then checks one of three
 * things: the current user stored through UserDaoHelper, the latest toast, or whether the activity
 * finished. Sign-in replies arrive asynchronously, so the tests poll with AppTests.waitUntil
 * instead of asserting right after the click.
 */
package net.sytavex.account;

import android.widget.EditText;

import com.bilibili.basicbean.account.User;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import net.sytavex.AppTests;
import net.sytavex.account.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the backend is set up before the screen is created
        // and before any request goes out.
        AppTests.backend();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Every test reuses the same activity instance, so a later call overwrites the text an earlier
     * call left in the fields.
     */
    private void submit(String schcode, String account, String password) {
        ((EditText) activity.findViewById(R.id.et_org_code)).setText(schcode);
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void signInStoresTheUserWhoseTokenTheNextRequestCarries() throws Exception {
        submit(AppTests.SCHCODE, AppTests.ACCOUNT, AppTests.PASSWORD);
        // The activity finishing marks a successful sign-in; asserting on the stored user before
        // this would race the reply.
        AppTests.waitUntil(activity::isFinishing);
        User user = UserDaoHelper.queryCurLoginUser();
        assertEquals("张三", user.getUsername());
        assertEquals(AppTests.ACCOUNT, user.getAccount());
        assertEquals(AppTests.SCHCODE, user.getOrgcode());
        assertTrue(UserDaoHelper.isLogin());

        // a path that needs no more than the token: the stand-in knows the token, so not 101
        BaseResponse<Object> reply = Rx2AndroidNetworking.post(VVConfiguration.getHost() + "/api/none").build()
                .getParseObservable(new TypeToken<BaseResponse<Object>>() {
                }).blockingFirst();
        assertEquals(404, reply.getCode());
    }

    @Test
    public void emptyFieldsShowTheirToastsInOrderAndSendNothing() throws Exception {
        // Each call leaves only one field empty. The toasts show that the school code is checked
        // first, then the account, then the password.
        submit("", AppTests.ACCOUNT, AppTests.PASSWORD);
        assertEquals("请输入学校代码", ShadowToast.getTextOfLatestToast());
        submit(AppTests.SCHCODE, "", AppTests.PASSWORD);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        submit(AppTests.SCHCODE, AppTests.ACCOUNT, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // None of the three empty submits finished the screen or stored a user.
        assertFalse(activity.isFinishing());
        assertNull(UserDaoHelper.queryCurLoginUser());
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessageAndStoresNothing() throws Exception {
        submit(AppTests.SCHCODE, AppTests.ACCOUNT, "wrong");
        // The toast text comes from the backend's reply, so the test has to wait for it.
        AppTests.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(UserDaoHelper.queryCurLoginUser());
    }

    @Test
    public void theNextStartFillsTheFormFromTheStoredUser() throws Exception {
        submit(AppTests.SCHCODE, AppTests.ACCOUNT, AppTests.PASSWORD);
        AppTests.waitUntil(activity::isFinishing);
        // A second LoginActivity, built after the first one finished, fills its fields from the
        // stored user during setup, including the password.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(AppTests.SCHCODE, ((EditText) next.findViewById(R.id.et_org_code)).getText().toString());
        assertEquals(AppTests.ACCOUNT, ((EditText) next.findViewById(R.id.et_account)).getText().toString());
        assertEquals(AppTests.PASSWORD, ((EditText) next.findViewById(R.id.et_password)).getText().toString());
    }
}
