package com.luojilab.component.basiclib.baserx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * Keeps a screen's pending requests so they can all be disposed when it goes away.
 */
public class ObserverReporter {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void addDisposableObserver(DisposableObserver observer) {
        disposables.add(observer);
    }

    public void dispose() {
        disposables.clear();
    }
}
