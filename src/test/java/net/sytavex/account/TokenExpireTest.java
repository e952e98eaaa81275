/*
 * Exercises the re-login round trip. A BaseActivity subclass subscribes a DefaultSubscriber to a
 * request that the backend refuses, and the subscriber starts TokenExpireActivity for a result
 * with REQUEST_CODE_RE_LOGIN. The test then signs in on that screen and hands the result back to
 * the first screen, which must call reLoginSuccess. An EventBus subscriber is registered only
 * around the sign-in, to record whether a LoginEvent is posted.
 */
package net.sytavex.account;

import android.content.Intent;
import android.widget.EditText;

import com.bilibili.basicbean.event.LoginEvent;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import net.sytavex.AppTests;
import net.sytavex.account.activity.TokenExpireActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TokenExpireTest {
    /** A screen that asked for something the stand-in refused with 101. */
    public static class AskingActivity extends BaseActivity {
        /**
         * Set by reLoginSuccess; the test reads it after delivering the re-login result.
         */
        boolean reLoggedIn;

        @Override
        protected int getLayoutResId() {
            // Borrows the splash layout so BaseActivity has a view to inflate; the test uses none
            // of this screen's views.
            return R.layout.activity_splash;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void reLoginSuccess() {
            reLoggedIn = true;
        }
    }

    /**
     * Keeps the last LoginEvent posted while it is registered; null means none arrived.
     */
    public static class Events {
        LoginEvent event;

        @Subscribe
        public void on(LoginEvent event) {
            this.event = event;
        }
    }

    @Test
    public void anExpiredTokenLeadsToSignInAgainAndBack() throws Exception {
        AppTests.backend();
        AskingActivity asking = Robolectric.buildActivity(AskingActivity.class).setup().get();
        // onSafeNext does nothing, because the test only watches what the subscriber does when the
        // reply is refused; false is passed as the second constructor argument.
        DefaultSubscriber<BaseResponse<Object>> subscriber = new DefaultSubscriber<BaseResponse<Object>>(asking, false) {
            @Override
            protected void onSafeNext(BaseResponse<Object> response) {
            }
        };
        Rx2AndroidNetworking.post(VVConfiguration.getHost() + "/api/none").build()
                .getParseObservable(new TypeToken<BaseResponse<Object>>() {
                }).compose(RxSchedulers.io_main()).subscribe(subscriber);
        ShadowActivity shadow = shadowOf(asking);
        // peek leaves the intent queued, so getNextStartedActivityForResult can still take it on
        // the next line.
        AppTests.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(TokenExpireActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Constant.REQUEST_CODE_RE_LOGIN, started.requestCode);

        Events events = new Events();
        EventBus.getDefault().register(events);
        // Built from the very intent that was started, as a real launch would deliver it.
        TokenExpireActivity again = Robolectric.buildActivity(TokenExpireActivity.class, started.intent).setup().get();
        ((EditText) again.findViewById(R.id.et_org_code)).setText(AppTests.SCHCODE);
        ((EditText) again.findViewById(R.id.et_account)).setText(AppTests.ACCOUNT);
        ((EditText) again.findViewById(R.id.et_password)).setText(AppTests.PASSWORD);
        again.findViewById(R.id.tv_login).performClick();
        AppTests.waitUntil(again::isFinishing);
        // Unregistered before the assertions, so a failing assertion cannot leave this subscriber
        // on the default bus for later tests.
        EventBus.getDefault().unregister(events);
        assertEquals(RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(events.event != null);

        // Robolectric does not return the finished screen's result on its own; receiveResult
        // delivers it to the asking screen with the original request, and that leads to
        // reLoginSuccess.
        shadow.receiveResult(started.intent, RESULT_OK, new Intent());
        assertTrue(asking.reLoggedIn);
    }
}
