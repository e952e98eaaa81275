/*
 * Collects the old, new and confirmation passwords, checks them on the device, then posts them as
 * JSON to the password-change endpoint. A click on the commit view runs checkPassWord, which stops
 * with a toast at the first empty field or at a mismatch, and only then calls requestCheckPsd. On
 * a successful reply the stored token is blanked, the stored user's token cleared, a LogoutEvent
 * posted and the screen finished.
 */
package net.sytavex.setting.activity;

import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.bilibili.basicbean.event.LogoutEvent;
import com.coorchice.library.SuperTextView;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.basiclib.utils.util.SPUtils;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import net.sytavex.setting.R;
import net.sytavex.setting.api.PEApiConstant;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPassWordActivity extends BaseActivity{




    private TopBar mTopBar;
    private AppCompatEditText mEditInputOldPsd;
    private AppCompatEditText mEditInputNewPsd;
    private AppCompatEditText mEditInputVerifyPsd;
    private SuperTextView mCommit;

    @Override
    protected int getLayoutResId() {
        return R.layout.pe_settings_password;
    }

    /**
     * findView must run first because initTopBar reads mTopBar, which is only assigned in
     * findView.
     */
    @Override
    protected void initView() {
        findView();
        initTopBar();
    }


    private void initTopBar(){
        mTopBar.setCenterText(getSafeString(R.string.pe_to_alter_psd));
    }

    private void findView(){
        mTopBar = findViewById(R.id.topBar);
        mEditInputOldPsd = findViewById(R.id.edit_input_old_psd);
        mEditInputNewPsd = findViewById(R.id.edit_input_new_psd);
        mEditInputVerifyPsd = findViewById(R.id.edit_input_verify_psd);
        mCommit = findViewById(R.id.commit);
        mEditInputOldPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassWord();
            }
        });
    }

    private void checkPassWord(){
        // Each value is trimmed, so input of only spaces counts as empty, and leading or trailing
        // spaces are never sent.
        String oldPsd = mEditInputOldPsd.getText().toString().trim();
        String newPsd = mEditInputNewPsd.getText().toString().trim();
        String verifyPsd = mEditInputVerifyPsd.getText().toString().trim();

        if(TextUtils.isEmpty(oldPsd)){
            ToastUtils.showShort(getSafeString(R.string.pe_input_old_psd));
            return;
        }

        if(TextUtils.isEmpty(newPsd)){
            ToastUtils.showShort(getSafeString(R.string.pe_input_new_psd));
            return;
        }


        if(TextUtils.isEmpty(verifyPsd)){
            ToastUtils.showShort(getSafeString(R.string.pe_verify_psd));
            return;
        }

        // The match is exact and case-sensitive but done on trimmed text, so "abc1" and "abc1 "
        // pass while "Abc1" and "abc1" do not.
        if(!newPsd.equals(verifyPsd)){
            ToastUtils.showShort(getSafeString(R.string.pe_input_new_psd_unanimous));
            return;

        }
        // At this point verifyPsd equals newPsd, so the renewpwd field always carries the same
        // text as newpwd.
        requestCheckPsd(oldPsd,newPsd,verifyPsd);
    }

    private void requestCheckPsd(String oldPwd,String newPwd,String renewPwd){
        JSONObject body = new JSONObject ();
        // A JSONException is only printed, and the request below is still sent with whatever
        // fields were added before it.
        try {
            body.put ("oldpwd", oldPwd);
            body.put ("newpwd", newPwd);
            body.put ("renewpwd", renewPwd);
        } catch (JSONException e) {
            e.printStackTrace ();
        }
        // onSafeNext runs only once the reply has been parsed as a BaseResponse; nothing here
        // handles a failed request, so the fields are left as they were.
        DefaultSubscriber<BaseResponse> subscriber=new DefaultSubscriber<BaseResponse>(this,true) {
           @Override
           protected void onSafeNext(BaseResponse baseResponse) {
               ToastUtils.showShort(getSafeString(R.string.pe_setting_psd_success));
               // The token is cleared in shared preferences and in the user store before the event
               // is posted, so listeners of LogoutEvent already see no token.
               SPUtils.getInstance("sp_vvstu").put("tag_token", "");
               UserDaoHelper.clearToken();
               EventBus.getDefault().post(new LogoutEvent());
               finish();
           }
       };

        // The subscriber is handed to the base activity before the request starts.
        addDisposableObserver(subscriber);
        Rx2AndroidNetworking.post(PEApiConstant.SETTING_PASSWORD)
                .addJSONObjectBody(body)
                .build()
                .getParseObservable(new TypeToken<BaseResponse>() {
                }).compose(RxSchedulers.io_main()).subscribe(subscriber);

    }
}
