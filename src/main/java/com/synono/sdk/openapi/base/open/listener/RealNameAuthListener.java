/*
 * Receives identity verification results: success or a failure code, plus a separate call with the
 * current user when the verification dialog closes.
 */
package com.synono.sdk.openapi.base.open.listener;

import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * 实名认证回调
 */
public interface RealNameAuthListener {

    /**
     * 实名认证弹框关闭
     */
    void onRealNameAuthFinish(UserInfo userInfo);

    void onRealNameAuthSuccess();

    void onRealNameAuthFailure(int code, String msg);
}
