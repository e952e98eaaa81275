/*
 * Asks the user to log in again when the session token has expired, using the same ac_act_login
 * form and the same request as the normal login. The form is prefilled from the stored current
 * user, and the three fields are checked for emptiness before they are posted as JSON. On success
 * the user is saved with the typed credentials and the stored token is emptied. The screen then
 * posts a LoginEvent on the default EventBus and finishes with RESULT_OK, so control goes back to
 * the caller and the home page is not opened. findView must run before fillAccount and
 * setListener.
 */
package net.sytavex.account.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bilibili.basicbean.account.User;
import com.bilibili.basicbean.event.LoginEvent;
import com.coorchice.library.SuperTextView;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.basiclib.utils.util.SPUtils;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.luojilab.router.facade.annotation.RouteNode;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.socks.library.KLog;

import net.sytavex.account.R;
import net.sytavex.account.api.AccountApiConstant;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Route path "/tokenexpire" on the component router.
 */
@RouteNode( path = "/tokenexpire", desc = "登录过期重新登陆")
public class TokenExpireActivity extends BaseActivity {

    private EditText et_account;
    private EditText et_password;
    private EditText et_org_code;
    private SuperTextView tv_login;

    @Override
    protected int getLayoutResId() {
        return R.layout.ac_act_login;
    }

    @Override
    protected void initView() {
        findView();
        fillAccount();
        setListener();
    }

    /**
     * Shows the last stored credentials so that re-login usually needs only a tap; with no stored
     * user the fields stay as the layout leaves them.
     */
    private void fillAccount() {
        User curUser = UserDaoHelper.queryCurLoginUser();
        if (curUser != null) {
            et_org_code.setText(curUser.getOrgcode());
            // Moves the caret to the end of the org code, e.g. length 5 gives selection 5.
            et_org_code.setSelection(et_org_code.getText().length());
            et_account.setText(curUser.getAccount());
            et_password.setText(curUser.getPassword());
        }
    }

    private void setListener() {
        tv_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Trimming makes input of only spaces count as missing.
                final String schcode = et_org_code.getText().toString().trim();
                final String account = et_account.getText().toString().trim();
                final String password = et_password.getText().toString().trim();

                // The first empty field, in the order org code, account, password, shows its toast
                // and aborts before any request.
                if (TextUtils.isEmpty(schcode)) {
                    ToastUtils.showShort(getString(R.string.please_input_org_code));
                    return;
                }

                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showShort(getString(R.string.please_input_phone_num));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShort(getString(R.string.please_input_password));
                    return;
                }

                // The account text is sent under "usertitle", and the other two values keep their
                // own names.
                JSONObject object = new JSONObject();
                try {
                    object.put("schcode", schcode);
                    object.put("usertitle", account);
                    object.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The credentials captured above overwrite those fields on the returned user
                // before it is stored.
                DefaultSubscriber<BaseResponse<User>> defaultSubscriber = new DefaultSubscriber<BaseResponse<User>>(TokenExpireActivity.this, true) {
                    @Override
                    public void onSafeNext(BaseResponse<User> userBaseResponse) {
                        User user = userBaseResponse.getData();
                        KLog.i("$$$", user.getUsername());
                        // 将账号，机构码，密码存入user
                        user.setAccount(account);
                        user.setOrgcode(schcode);
                        user.setPassword(password);
                        //清空token
                        SPUtils.getInstance("sp_vvstu").put("tag_token", "");
                        insertUserToDb(user);

                        // Listeners on the default EventBus learn that login succeeded, and
                        // RESULT_OK reaches a caller that started this screen for a result.
                        EventBus.getDefault().post(new LoginEvent());
                        setResult(RESULT_OK);
                        TokenExpireActivity.this.finish();
                    }
                };
                // Registered with the base activity before the request subscribes.
                addDisposableObserver(defaultSubscriber);

                // The TypeToken subclass keeps BaseResponse<User> as the parse target.
                Rx2AndroidNetworking
                        .post(AccountApiConstant.API_LOGIN)
                        .addJSONObjectBody(object)
                        .build()
                        .getParseObservable(new TypeToken<BaseResponse<User>>() {
                        })
                        .compose(RxSchedulers.io_main())
                        .subscribe(defaultSubscriber);
            }
        });
    }

    /**
     * Ignores null; otherwise stores the user through UserDaoHelper.insert.
     */
    private void insertUserToDb(User user) {
        if (user == null) {
            return;
        }
        UserDaoHelper.insert(user);
    }


    /**
     * Assigns the fields that fillAccount and the click listener read, so initView calls this
     * first.
     */
    private void findView() {
        et_account = findViewById(R.id.et_account);
        et_password = findViewById(R.id.et_password);
        et_org_code = findViewById(R.id.et_org_code);
        tv_login = findViewById(R.id.tv_login);
    }

}
