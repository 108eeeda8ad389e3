/*
 * Supplies one reusable transformer for RxJava chains: upstream work is subscribed on the io pool,
 * and each emission, error and completion is handed as a Runnable to Run.onUiAsync, which serves
 * as the Executor for observing.
 */
package com.synono.sdk.openapi.union;

import com.synono.sdk.openapi.base.open.handler.Run;

import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程调度：在io线程执行，在主线程回调
 */
public class SchedulerHelper {

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // Attach with compose(); where an operator sits before or after it decides which thread it
        // runs on, since later operators run on the Run.onUiAsync side.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.from(Run::onUiAsync));
    }
}
