package com.luojilab.component.basiclib.baseUI;

import android.app.Activity;
import android.os.Bundle;

import com.luojilab.component.componentlib.router.ui.UIRouter;

/**
 * Started after logout in a cleared task: opens the sign-in route and closes, so only the sign-in
 * screen is left.
 */
public class LogoutBridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIRouter.getInstance().openUri(this, "vvstu://account/login", null);
        finish();
    }
}
