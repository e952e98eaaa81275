package com.luojilab.component.basiclib.baseUI;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.luojilab.component.basiclib.baserx.ObserverReporter;

import io.reactivex.observers.DisposableObserver;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * A fragment of a BaseSupportActivity's stack: shows its layout; its requests end with it, and a
 * re-sign-in started from its screen comes back as reLoginSuccess.
 */
public abstract class BaseSupportFragment extends SupportFragment {
    private final ObserverReporter observerReporter = new ObserverReporter();

    protected abstract int getLayoutResId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    public void addDisposableObserver(DisposableObserver observer) {
        observerReporter.addDisposableObserver(observer);
    }

    protected void reLoginSuccess() {
    }

    @Override
    public void onDestroy() {
        observerReporter.dispose();
        super.onDestroy();
    }
}
