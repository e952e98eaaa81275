package com.luojilab.component.basiclib.baseUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.luojilab.component.basiclib.constant.Constant;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * A screen that holds a stack of fragments: sets its layout, then initView. A successful
 * re-sign-in started from here comes back to its fragments as reLoginSuccess.
 */
public abstract class BaseSupportActivity extends SupportActivity {

    protected abstract int getLayoutResId();

    protected abstract void initView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initView();
    }

    public int getSafeDimen(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQUEST_CODE_RE_LOGIN && resultCode == RESULT_OK) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseSupportFragment) ((BaseSupportFragment) fragment).reLoginSuccess();
            }
        }
    }
}
