/*
 * Forwards every UserBase account call to one UserProxy held in a final field and exposes a shared
 * static instance through getInstance. Each method checks the delegate for null before calling it.
 * If the delegate is null, getTempUserId returns an empty string and the other methods do nothing.
 */
package com.synono.sdk.core.base.bridge;

import android.app.Activity;

import com.synono.sdk.core.base.bridge.base.UserBase;
import com.synono.sdk.core.base.bridge.proxy.UserProxy;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * 桥接器
 */
public class JYBridge implements UserBase {

    /**
     * The field is public and not final, so getInstance returns whatever it holds when called.
     * Because the constructor is public, any extra JYBridge gets its own separate proxy.
     */
    public static volatile JYBridge bridge = new JYBridge();
    public final UserBase userBase;

    public static JYBridge getInstance() {
        return bridge;
    }

    public JYBridge() {
        // Account state such as the temp user id and the logout flag lives in this proxy, so
        // callers must share one bridge to share that state.
        userBase = new UserProxy();
    }

    @Override
    public String getTempUserId() {
        return userBase != null ? userBase.getTempUserId() : "";
    }

    @Override
    public void login(Activity activity, LoginListener listener) {
        if (userBase != null)
            userBase.login(activity, listener);
    }

    @Override
    public void switching() {
        if (userBase != null)
            userBase.switching();
    }

    @Override
    public void logout(Activity activity) {
        if (userBase != null)
            userBase.logout(activity);
    }

    @Override
    public void logout(Activity activity, LogoutListener listener) {
        if (userBase != null)
            userBase.logout(activity, listener);
    }

    @Override
    public void binding(UserInfo userInfo) {
        if (userBase != null)
            userBase.binding(userInfo);
    }

    @Override
    public void realNameAuth(UserInfo userInfo) {
        if (userBase != null)
            userBase.realNameAuth(userInfo);
    }

    @Override
    public void clearAccount() {
        if (userBase != null)
            userBase.clearAccount();
    }

    @Override
    public void showAboutWXLoginTip(Activity activity) {
        if (userBase != null)
            userBase.showAboutWXLoginTip(activity);
    }

    @Override
    public void showRealNameAuthFailureTip(Activity activity, UserInfo userInfo) {
        if (userBase != null)
            userBase.showRealNameAuthFailureTip(activity, userInfo);
    }


}
