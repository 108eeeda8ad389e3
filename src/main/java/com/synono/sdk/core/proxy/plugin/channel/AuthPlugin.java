package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;
import android.graphics.Bitmap;

import com.synono.sdk.core.base.auth.AuthProxy;
import com.synono.sdk.core.proxy.plugin.base.AuthBasePlugin;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;

/**
 * Channel auth plugin that forwards each share and mini-program call unchanged to the AuthProxy
 * singleton. Arguments, including nulls, are passed through without checks. Results arrive only
 * through the listener.
 */
public class AuthPlugin extends AuthBasePlugin {

    @Override
    public void shareWX(Activity activity, String title, Bitmap bitmap, String url, String desc, ShareListener listener) {
        AuthProxy.getInstance().shareWX(activity, title, bitmap, url, desc, listener);
    }

    @Override
    public void shareWXTimeLine(Activity activity, String title, Bitmap bitmap, String url, String desc, ShareListener listener) {
        AuthProxy.getInstance().shareWXTimeLine(activity, title, bitmap, url, desc, listener);
    }

    @Override
    public void shareQQ(Activity activity, String title, String targetUrl, String summary, String imageUrl, String appName, ShareListener listener) {
        AuthProxy.getInstance().shareQQ(activity, title, targetUrl, summary, imageUrl, appName, listener);
    }

    @Override
    public void shareQQZone(Activity activity, String title, String targetUrl, String summary, String imageUrl, String appName, ShareListener listener) {
        AuthProxy.getInstance().shareQQZone(activity, title, targetUrl, summary, imageUrl, appName, listener);
    }

    @Override
    public void openWXMiniProgram(Activity activity, String miniId, String path, OpenMiniProgramListener listener) {
        AuthProxy.getInstance().openWXMiniProgram(activity, miniId, path, listener);
    }

}
