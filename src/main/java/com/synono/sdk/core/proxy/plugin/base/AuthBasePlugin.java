/*
 * Declares the sharing and mini-program entry points a third-party auth plugin implements. Every
 * call returns nothing and reports its outcome through the listener passed in.
 */
package com.synono.sdk.core.proxy.plugin.base;

import android.app.Activity;
import android.graphics.Bitmap;

import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;

/**
 * 第三方授权插件基类（分享、微信小程序）
 */
public abstract class AuthBasePlugin {

    /**
     * The WX variants take the image as a Bitmap, while the QQ variants take an image URL string
     * and an appName.
     */
    public abstract void shareWX(Activity activity, String title, Bitmap bitmap, String url, String desc, ShareListener listener);

    public abstract void shareWXTimeLine(Activity activity, String title, Bitmap bitmap, String url, String desc, ShareListener listener);

    public abstract void shareQQ(Activity activity, String title, String targetUrl, String summary, String imageUrl, String appName, ShareListener listener);

    public abstract void shareQQZone(Activity activity, String title, String targetUrl, String summary, String imageUrl, String appName, ShareListener listener);

    public abstract void openWXMiniProgram(Activity activity, String miniId, String path, OpenMiniProgramListener listener);
}
