/*
 * Implements each user operation by forwarding it unchanged to the object returned by
 * JYBridge.getInstance(), fetched again on every call. This class keeps no state of its own, so
 * its results and callbacks are exactly those of JYBridge.
 */
package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;

import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.proxy.plugin.base.UserBasePlugin;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;

/**
 * 默认用户插件：用户相关调用交给桥接器 JYBridge
 */
public class UserPlugin extends UserBasePlugin {

    @Override
    public String getTempUserId() {
        return JYBridge.getInstance().getTempUserId();
    }

    @Override
    public void login(Activity activity, LoginListener listener) {
        JYBridge.getInstance().login(activity, listener);
    }

    @Override
    public void switching() {
        JYBridge.getInstance().switching();
    }

    /**
     * The two logout overloads forward separately; this one passes no listener to JYBridge.
     */
    @Override
    public void logout(Activity activity) {
        JYBridge.getInstance().logout(activity);
    }

    @Override
    public void logout(Activity activity, LogoutListener listener) {
        JYBridge.getInstance().logout(activity, listener);
    }

    @Override
    public void clearAccount() {
        JYBridge.getInstance().clearAccount();
    }

    @Override
    public void showAboutWXLoginTip(Activity activity) {
        JYBridge.getInstance().showAboutWXLoginTip(activity);
    }
}
