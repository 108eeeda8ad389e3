/*
 * Receives the outcome of an Auth request through empty default methods, so a caller overrides
 * only the ones it needs. For each request at most one method fires: login, mini-program or share
 * success, failure or cancel.
 */
package com.synono.sdk.core.base.auth.base;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * 微信/QQ授权、分享、打开小程序的结果回调（按需重写）
 */
public class AuthCallback {

    /**
     * 登录成功
     */
    public void onSuccessForLogin(UserInfoForThird userInfoForThird) {
    }

    /**
     * 打开小程序成功（小程序返回的数据在 resp.extMsg）
     */
    public void onSuccessForOpenMiniProgram(WXLaunchMiniProgram.Resp resp) {
    }

    /**
     * 分享成功
     */
    public void onSuccessForShare() {
    }

    /**
     * code may be a WeChat errCode, an HTTP request code, a server code, a QQ error code, or -1
     * when no better code exists.
     */
    public void onFailed(int code, String msg) {
    }

    public void onCancel() {
    }
}
