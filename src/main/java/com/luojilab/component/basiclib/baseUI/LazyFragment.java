package com.luojilab.component.basiclib.baseUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.luojilab.component.basiclib.baserx.ObserverReporter;

import io.reactivex.observers.DisposableObserver;

/**
 * A fragment that loads its content the first time it is visible: lazyLoad runs once its view
 * exists and the user can see it. Its requests end with it, and a re-sign-in started from its
 * screen comes back as reLoginSuccess.
 */
public abstract class LazyFragment extends Fragment {
    protected Context mContext;
    private View contentView;
    private boolean isLoaded;
    private final ObserverReporter observerReporter = new ObserverReporter();

    protected abstract int getLayoutResId();

    protected abstract void lazyLoad();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutResId(), container, false);
        isLoaded = false;
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        if (!isLoaded && contentView != null && getUserVisibleHint()) {
            isLoaded = true;
            lazyLoad();
        }
    }

    public View getContentView() {
        return contentView;
    }

    public String getSafeString(int resId) {
        return mContext == null ? "" : mContext.getString(resId);
    }

    public void readyGo(Class<?> clazz) {
        startActivity(new Intent(mContext, clazz));
    }

    public void addDisposableObserver(DisposableObserver observer) {
        observerReporter.addDisposableObserver(observer);
    }

    /**
     * Called when the user signed in again after a request answered that the token expired.
     */
    protected void reLoginSuccess() {
    }

    @Override
    public void onDestroy() {
        observerReporter.dispose();
        super.onDestroy();
    }
}
