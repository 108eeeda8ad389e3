/*
 * Receives the outcome of binding an account: the bound user on success, or a code and message on
 * failure, plus a final call when the dialog closes.
 */
package com.synono.sdk.openapi.base.open.listener;

import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * 绑定账号回调
 */
public interface BindingListener {

    void onBindingSuccess(UserInfo userInfo);

    /**
     * 绑定弹框关闭（成功或取消）
     */
    void onBindingFinish(UserInfo userInfo);

    void onBindingFailure(int code, String msg);
}
