/*
 * Wraps one private preferences file in a singleton tied to the application context, with typed
 * getters and setters. The instance is rebuilt whenever the resolved application context differs
 * from the stored one, and every write is applied asynchronously.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存储工具（统一文件 jy_sdk_sp，基于应用上下文）
 */
public class SPUtils {

    public volatile static SPUtils instance;
    public Context context;
    public SharedPreferences sp;

    private SPUtils(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences("jy_sdk_sp", Context.MODE_PRIVATE);
    }

    /**
     * 上下文为空时使用 AppUtils 保存的应用上下文
     */
    public static SPUtils getInstance(Context context) {
        // Reducing to the application context means an Activity passed in is not retained and
        // callers share one instance; a null context needs AppUtils.init first.
        Context app = (context != null ? context : AppUtils.getContext()).getApplicationContext();
        if (instance == null || instance.context != app) {  // 第一次检测
            synchronized (SPUtils.class) { // 加锁
                if (instance == null || instance.context != app) {  // 第二次检测
                    instance = new SPUtils(app);
                }
            }
        }
        return instance;
    }

    /**
     * 不存在时返回""
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply returns before the disk write finishes, though later reads in this process already
        // see the new value.
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

}
