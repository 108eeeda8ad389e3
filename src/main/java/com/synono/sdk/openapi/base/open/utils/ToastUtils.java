/*
 * Shows a short toast from any thread. It falls back to the context kept by AppUtils when none is
 * given, shows the toast directly on the main thread, and otherwise hands it to Run.onUiAsync.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.synono.sdk.openapi.base.open.handler.Run;

/**
 * 吐司提示（总在主线程显示）
 */
public class ToastUtils {

    public static void showToast(Context context, final String msg) {
        final Context ctx = context != null ? context : AppUtils.getContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        } else {
            Run.onUiAsync(() -> Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show());
        }
    }

}
