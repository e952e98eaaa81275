/*
 * Base for the app's screens. onCreate inflates the subclass's layout, applies its
 * fitsSystemWindows choice to that layout's root view, and only then calls initView. It keeps an
 * ObserverReporter for the screen's Rx observers and a loading dialog built on first use, and both
 * are released in onDestroy. When a result for REQUEST_CODE_RE_LOGIN comes back OK, the screen's
 * own reLoginSuccess runs first, then that of every LazyFragment anywhere in its fragment tree.
 */
package com.luojilab.component.basiclib.baseUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.luojilab.component.basiclib.R;
import com.luojilab.component.basiclib.baserx.ObserverReporter;
import com.luojilab.component.basiclib.constant.Constant;

import io.reactivex.observers.DisposableObserver;

/**
 * A screen of the app: sets its layout, then initView. Pending requests end with the screen, and
 * a successful re-sign-in started from here comes back as reLoginSuccess.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private final ObserverReporter observerReporter = new ObserverReporter();
    private MaterialDialog loadingDialog;

    protected abstract int getLayoutResId();

    protected abstract void initView();

    protected boolean fitsSystemWindows() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(fitsSystemWindows());
        initView();
    }

    public String getSafeString(int resId) {
        return getString(resId);
    }

    public void readyGo(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    public void addDisposableObserver(DisposableObserver observer) {
        observerReporter.addDisposableObserver(observer);
    }

    public void showLoading() {
        // Built once and then reused, so repeated showLoading calls show the same dialog rather
        // than stacking new ones.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(this).content(R.string.loading).progress(true, 0).build();
        }
        loadingDialog.show();
    }

    public void cancelLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * Called, here and in this screen's fragments, when the user signed in again after a request
     * answered that the token expired.
     */
    protected void reLoginSuccess() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQUEST_CODE_RE_LOGIN && resultCode == RESULT_OK) {
            reLoginSuccess();
            reLoginSuccess(getSupportFragmentManager());
        }
    }

    /**
     * Walks the fragment tree depth first. Each fragment is notified if it is a LazyFragment, and
     * then its child fragments are visited, so pages nested inside other fragments also get the
     * call.
     */
    private void reLoginSuccess(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof LazyFragment) ((LazyFragment) fragment).reLoginSuccess();
            reLoginSuccess(fragment.getChildFragmentManager());
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, and pending observers are disposed
        // so their callbacks do not reach a destroyed screen.
        cancelLoading();
        observerReporter.dispose();
        super.onDestroy();
    }
}
