package com.synono.sdk.openapi.base.open.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程切换
 */
public class Run {

    /**
     * 投递到主线程执行（总是投递，不会在当前调用中直接执行）
     */
    public static void onUiAsync(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

}
