/*
 * Receives the on/off state of a queried feature switch, or a failure code and message tied to the
 * same key.
 */
package com.synono.sdk.openapi.base.open.listener;

/**
 * 功能开关查询回调
 */
public interface FuncStatusListener {

    /**
     * @param key  功能开关key（可能为null）
     * @param isOn 是否开启
     */
    void onSuccess(String key, boolean isOn);

    void onFailure(String key, int code, String msg);
}
