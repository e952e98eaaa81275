/*
 * Lets a user override, in the "sp_vvstu" preferences, a server address stored under "tag_ip" and
 * a token stored under "tag_token". onCreate binds the views, then changeIp and changeToken each
 * prefill their field when nothing is stored and wire two buttons: a switch button that saves the
 * trimmed input and closes the screen, and a reset button that stores an empty string. An empty
 * stored value is what brings back the prefill on the next visit.
 */
package net.sytavex.vvdebug.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.bilibili.basicbean.account.User;
import com.luojilab.component.basiclib.baseView.ClearEditText;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.constant.VVConfiguration;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.luojilab.component.basiclib.utils.util.SPUtils;
import com.luojilab.component.basiclib.utils.util.ToastUtils;

import net.sytavex.vvdebug.R;

public class BackDoorActivity extends AppCompatActivity {

    private ClearEditText etIp;
    private Button btSwitch;
    private TopBar topBar;
    private RadioGroup rb;
    private Button bt_reset;
    private ClearEditText etToken;
    private Button btTokenSwitch;
    private Button btTokenReset;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_switch_ip);
        // findView must run first because initTopBar and setListener dereference the view fields
        // it assigns.
        findView();
        initTopBar();
        setListener();

    }

    private void initTopBar() {
        topBar.setCenterText("Backdoor$_$");
        topBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setListener() {
        changeIp();
        changeToken();

    }

    private void changeToken() {
        // The token field is prefilled only when no override is stored; an empty string written by
        // reset counts as none.
        boolean isEmpty = TextUtils.isEmpty(SPUtils.getInstance("sp_vvstu").getString("tag_token"));
        if (isEmpty){
            User user = UserDaoHelper.queryCurLoginUser();
            // With no logged-in user the field stays as the layout left it.
            if (user!=null) {
                etToken.setText(user.getToken());
            }
        } else{
            // Otherwise the cursor moves to the end of whatever text the field already holds.
            etToken.setSelection(etToken.getText().toString().trim().length());
        }
        btTokenSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is rejected with a toast and nothing is saved.
                if (TextUtils.isEmpty(etToken.getText().toString().trim())){
                    ToastUtils.showShort("没输就点,变态...^_^!!");
                    return;
                }
                SPUtils.getInstance("sp_vvstu").put("tag_token",etToken.getText().toString().trim());
                ToastUtils.showShort("切换成功...^_^!!");
                finish();

            }
        });
        btTokenReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset keeps the screen open and only clears the stored value, so the user's
                // token is offered again next time.
                SPUtils.getInstance("sp_vvstu").put("tag_token","");
                ToastUtils.showShort("reset成功...^_^!!");
            }
        });

    }

    private void changeIp() {

        // Same rule as the token: an empty "tag_ip" means no override, and the field is prefilled
        // with the configured host.
        boolean isIpEmpty = TextUtils.isEmpty(SPUtils.getInstance("sp_vvstu").getString("tag_ip"));
        if (isIpEmpty){
            etIp.setText(VVConfiguration.getHost());
        }else{
            etIp.setSelection(etIp.getText().toString().trim().length());
        }
        btSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etIp.getText().toString().trim())){
                    ToastUtils.showShort("没输就点,变态...^_^!!");
                    return;
                }
                String tag;
                int id = rb.getCheckedRadioButtonId();
                if (id==R.id.http){
                    tag="http://";
                }else {
                    tag="https://";
                }
                SPUtils.getInstance("sp_vvstu").put("tag_ip",tag+etIp.getText().toString().trim());
                ToastUtils.showShort("切换成功...^_^!!");
                finish();

            }
        });
        bt_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing an empty string instead of removing the key still triggers the host
                // prefill on the next visit.
                SPUtils.getInstance("sp_vvstu").put("tag_ip","");
                ToastUtils.showShort("reset成功...^_^!!");
            }
        });
    }

    private void findView() {
        etIp = findViewById(R.id.et_ip);
        btSwitch = findViewById(R.id.bt_switch);
        topBar = findViewById(R.id.topBar);
        rb = findViewById(R.id.rb);
        bt_reset = findViewById(R.id.bt_reset);

        etToken = findViewById(R.id.et_token);
        btTokenSwitch = findViewById(R.id.bt_token_switch);
        btTokenReset = findViewById(R.id.bt_token_reset);

    }
}
