package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;
import android.graphics.Bitmap;

import com.synono.sdk.core.base.auth.AuthProxy;
import com.synono.sdk.core.proxy.plugin.base.AuthBasePlugin;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;

/**
 * Channel auth plugin that forwards each share and mini-program call to the AuthProxy singleton,
 * each value into the AuthProxy parameter of the same meaning. Arguments, including nulls, are
 * passed through without checks. Results arrive only through the listener.
 */
public class AuthPlugin extends AuthBasePlugin {

    @Override
    public void shareWX(Activity activity, String title, Bitmap bitmap, String url, String desc, ShareListener listener) {
        AuthProxy.getInstance().shareWX(activity, title, bitmap, desc, url, listener);
    }

    @Override
    public void shareWXTimeLine(Activity activity, String title, Bitmap bitmap, String url, String desc, ShareListener listener) {
        AuthProxy.getInstance().shareWXTimeLine(activity, title, bitmap, desc, url, listener);
    }

    @Override
    public void shareQQ(Activity activity, String title, String targetUrl, String summary, String imageUrl, String appName, ShareListener listener) {
        AuthProxy.getInstance().shareQQ(activity, appName, title, summary, imageUrl, targetUrl, listener);
    }

    @Override
    public void shareQQZone(Activity activity, String title, String targetUrl, String summary, String imageUrl, String appName, ShareListener listener) {
        AuthProxy.getInstance().shareQQZone(activity, appName, title, summary, imageUrl, targetUrl, listener);
    }

    @Override
    public void openWXMiniProgram(Activity activity, String miniId, String path, OpenMiniProgramListener listener) {
        AuthProxy.getInstance().openWXMiniProgram(activity, miniId, path, listener);
    }

}
