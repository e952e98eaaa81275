/*
 * Turns an RxJava stream of replies into two callbacks. onNext passes values to onSafeNext unless
 * they are a BaseResponse with a non-zero code. Every failure, whether from the reply or from the
 * stream, ends in _onError as a WrapperException. When showLoading is set and the context is a
 * BaseActivity, loading shows from onStart until the first of onNext, onError or onComplete.
 */
package com.luojilab.component.basiclib.baserx;

import android.app.Activity;
import android.content.Context;

import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.utils.util.ToastUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;

import io.reactivex.observers.DisposableObserver;

/**
 * Hands a successful reply to onSafeNext and every failure to _onError. A reply with code 101
 * opens the re-sign-in screen for REQUEST_CODE_RE_LOGIN; any other failure shows its message.
 */
public abstract class DefaultSubscriber<T> extends DisposableObserver<T> {
    private final Context context;
    private final boolean showLoading;

    public DefaultSubscriber(Context context, boolean showLoading) {
        this.context = context;
        this.showLoading = showLoading;
    }

    protected abstract void onSafeNext(T t);

    @Override
    protected void onStart() {
        // DisposableObserver calls this once subscribed, before any value arrives.
        if (showLoading && context instanceof BaseActivity) ((BaseActivity) context).showLoading();
    }

    @Override
    public void onNext(T t) {
        cancelLoading();
        // Values that are not a BaseResponse skip the code check and go straight to onSafeNext.
        if (t instanceof BaseResponse && ((BaseResponse) t).getCode() != BaseResponse.SUCCESS) {
            BaseResponse response = (BaseResponse) t;
            _onError(new WrapperException(response.getCode(), response.getMsg()));
        } else {
            onSafeNext(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        cancelLoading();
        // Stream errors get code -1, so they never open re-sign-in and only show their message.
        _onError(new WrapperException(-1, e.getMessage()));
    }

    @Override
    public void onComplete() {
        cancelLoading();
    }

    protected void _onError(WrapperException e) {
        if (e.getCode() == BaseResponse.TOKEN_EXPIRED && context instanceof Activity) {
            UIRouter.getInstance().openUri(context, "vvstu://account/tokenexpire", null, Constant.REQUEST_CODE_RE_LOGIN);
        } else {
            ToastUtils.showShort(e.getMessage());
        }
    }

    private void cancelLoading() {
        if (showLoading && context instanceof BaseActivity) ((BaseActivity) context).cancelLoading();
    }
}
