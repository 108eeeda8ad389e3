/*
 * Adapts an RxJava Observer to a pair of success and failure callbacks for subclasses.
 */
package com.synono.sdk.openapi.union;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Rx结果回调：onNext转为成功回调，onError转为失败回调
 */
public abstract class ResultCallback2<T> implements Observer<T> {

    /**
     * The Disposable is dropped, so a subscriber built on this class has no handle to cancel the
     * stream.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    /**
     * Completion is ignored, so a stream that ends without emitting calls neither onSuccess nor
     * onFailure; a stream that emits several items calls onSuccess once for each.
     */
    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e);
}
