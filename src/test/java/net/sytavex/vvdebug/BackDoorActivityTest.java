/*
 * Robolectric tests of the debug back-door screen, which changes the app-wide host and the request
 * token. Saving an address builds the host from the scheme radio and the typed text, and reset
 * returns it to Constant.HOST. A token typed there is stored in shared preferences and sent with
 * later requests until token reset, checked by posting to an unrouted path on the backend.
 */
package net.sytavex.vvdebug;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.bilibili.basicbean.account.User;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.basiclib.utils.util.SPUtils;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import net.sytavex.AppTests;
import net.sytavex.vvdebug.activity.BackDoorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackDoorActivityTest {
    private BackDoorActivity open() {
        return Robolectric.buildActivity(BackDoorActivity.class).setup().get();
    }

    @Test
    public void savingAnAddressSwitchesTheHostAndResetFallsBack() {
        BackDoorActivity activity = open();
        EditText ip = activity.findViewById(R.id.et_ip);
        // The field starts with the configured host, Constant.HOST while nothing was saved.
        assertEquals(Constant.HOST, ip.getText().toString());
        ip.setText("");
        activity.findViewById(R.id.bt_switch).performClick();
        // An empty address only shows a toast and keeps the screen open.
        assertEquals("没输就点,变态...^_^!!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ip.setText("127.0.0.1:8080");
        activity.findViewById(R.id.bt_switch).performClick();
        assertEquals("http://127.0.0.1:8080", VVConfiguration.getHost());
        assertTrue(activity.isFinishing());

        activity = open();
        ((RadioGroup) activity.findViewById(R.id.rb)).check(R.id.https);
        ((EditText) activity.findViewById(R.id.et_ip)).setText("example.test");
        activity.findViewById(R.id.bt_switch).performClick();
        assertEquals("https://example.test", VVConfiguration.getHost());

        // Resetting puts the host back so later tests see Constant.HOST.
        open().findViewById(R.id.bt_reset).performClick();
        assertEquals(Constant.HOST, VVConfiguration.getHost());
    }

    @Test
    public void aSavedTokenIsSentInsteadOfTheUsersUntilReset() throws Exception {
        AppTests.backend();
        UserDaoHelper.insert(new User(null, "张三", AppTests.signInToken(), "", AppTests.ACCOUNT, AppTests.SCHCODE, AppTests.PASSWORD));
        BackDoorActivity activity = open();
        EditText token = activity.findViewById(R.id.et_token);
        // The token field is filled from the signed-in user in the database.
        assertEquals(UserDaoHelper.queryCurLoginUser().getToken(), token.getText().toString());
        token.setText("not-a-token");
        activity.findViewById(R.id.bt_token_switch).performClick();
        assertEquals("not-a-token", SPUtils.getInstance(Constant.SP_NAME).getString(Constant.TAG_TOKEN));
        // /api/none has no route, but an unknown token is refused first: the backend answers
        // TOKEN_EXPIRED, expected here as 101.
        assertEquals(101, post().getCode());

        open().findViewById(R.id.bt_token_reset).performClick();
        // After reset the user's valid token passes the check and the missing route gives the
        // backend's 404.
        assertEquals(404, post().getCode());
    }

    private BaseResponse<Object> post() {
        // blockingFirst waits on the Rx call, so the reply is read synchronously.
        return Rx2AndroidNetworking.post(VVConfiguration.getHost() + "/api/none").build()
                .getParseObservable(new TypeToken<BaseResponse<Object>>() {
                }).blockingFirst();
    }
}
