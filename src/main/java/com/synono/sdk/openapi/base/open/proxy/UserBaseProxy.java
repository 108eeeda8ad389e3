/*
 * Contract through which the SDK reaches the user plugin: setup via init and initShake, then
 * login, logout, switching and clearing the account, the temporary id from quick registration, and
 * a login tip dialog.
 */
package com.synono.sdk.openapi.base.open.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;

/**
 * 用户插件代理接口（JYSDK 通过它调用用户功能）
 */
public interface UserBaseProxy {

    /**
     * 监听应用内Activity生命周期
     */
    void init(Application application);

    /**
     * 初始化摇一摇（显示悬浮窗）
     */
    void initShake(Context context);

    void login(Activity activity, LoginListener listener);

    /**
     * This overload takes no listener, so the caller gets no success or failure result.
     */
    void logout(Activity activity);

    void logout(Activity activity, LogoutListener listener);

    /**
     * 切换账号
     */
    void switching();

    /**
     * 清除账户（恢复未登录状态）
     */
    void clearAccount();

    /**
     * 获取快速注册的临时用户ID
     */
    String getTempUserId();

    void showAboutWXLoginTip(Activity activity);
}
