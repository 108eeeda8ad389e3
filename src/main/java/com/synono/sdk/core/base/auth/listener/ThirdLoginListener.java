/*
 * Callback for a third-party login, with success passing the user's details in a Bundle.
 */
package com.synono.sdk.core.base.auth.listener;

import android.os.Bundle;

/**
 * 第三方（微信/QQ）登录回调
 */
public interface ThirdLoginListener {

    /**
     * 登录成功
     *
     * @param thirdInfo 第三方用户信息（openid、unionid、nickname、sex、country、province、city、headimgurl）
     */
    void onSuccess(Bundle thirdInfo);

    void onFailure(int code, String msg);

    void onCancel();

    void onFinish();
}
