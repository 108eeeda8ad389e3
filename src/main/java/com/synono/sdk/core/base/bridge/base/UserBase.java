/*
 * Declares the user operations the SDK bridge exposes: login, switching, logout with or without a
 * listener, binding, real-name auth, clearing the account and two tip dialogs.
 */
package com.synono.sdk.core.base.bridge.base;

import android.app.Activity;

import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * 用户功能接口（桥接器与用户代理实现）
 */
public interface UserBase {

    /**
     * 获取快速注册的临时用户ID
     */
    String getTempUserId();

    void login(Activity activity, LoginListener listener);

    /**
     * 切换账号
     */
    void switching();

    void logout(Activity activity);

    /**
     * Same as the logout above, but the outcome is reported through the listener.
     */
    void logout(Activity activity, LogoutListener listener);

    /**
     * 绑定手机号
     */
    void binding(UserInfo userInfo);

    void realNameAuth(UserInfo userInfo);

    /**
     * 清除账户（恢复未登录状态）
     */
    void clearAccount();

    void showAboutWXLoginTip(Activity activity);

    void showRealNameAuthFailureTip(Activity activity, UserInfo userInfo);
}
