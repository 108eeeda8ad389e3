package com.synono.sdk.openapi.base.open.hook;

import android.view.View;

import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * Hook工具
 */
public class HookHelper {

    /**
     * 点击代理：替代控件的原点击监听，并接收原监听
     */
    public interface OnClickListenerProxy extends View.OnClickListener {

        void setOriginalListener(View.OnClickListener originalListener);
    }

    /**
     * 用代理替换控件当前的点击监听（反射读取 View.mListenerInfo.mOnClickListener），原监听交给代理
     */
    public static void hookOnClickListener(View view, OnClickListenerProxy proxy) {
        if (view == null || proxy == null)
            return;
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object listenerInfo = infoField.get(view);
            View.OnClickListener originalListener = null;
            if (listenerInfo != null) {
                Field listenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
                listenerField.setAccessible(true);
                originalListener = (View.OnClickListener) listenerField.get(listenerInfo);
            }
            proxy.setOriginalListener(originalListener);
            view.setOnClickListener(proxy);
        } catch (Exception e) {
            LogUtils.e("Hook点击监听失败：" + e.getMessage());
        }
    }
}
