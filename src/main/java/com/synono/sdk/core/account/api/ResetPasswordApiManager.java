/*
 * Covers resetting a password in two calls: verify checks an SMS code, then resetPasssword posts
 * the new password. Both are POSTs with no extra headers, and each cancel method passes the
 * matching URL literal, so the endpoints must be changed in pairs. One instance comes from
 * getInstance.
 */
package com.synono.sdk.core.account.api;

import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;

import java.util.Map;

/**
 * 功能：重置密码请求工具类
 */
public class ResetPasswordApiManager extends BaseApiManager {

    /**
     * 单例模式引用
     */
    public volatile static ResetPasswordApiManager manager;

    /**
     * Double-checked locking on the volatile field yields a single shared instance.
     */
    public static ResetPasswordApiManager getInstance() {
        if (manager == null) {
            synchronized (ResetPasswordApiManager.class) {
                if (manager == null) {
                    manager = new ResetPasswordApiManager();
                }
            }
        }
        return manager;
    }

    /**
     * Posts the code check. The order against resetPasssword is left to the caller.
     */
    public void verify(Map<String, String> params, HttpResultObserver<Map<String, String>> observer) {
        final String baseUrl = "https://sdk-account.service.example/api/v2/verification_codes/check_code";
        createHttpPostObservable(baseUrl, params, null, observer);
    }

    public void resetPasssword(Map<String, String> params, HttpResultObserver<Map<String, String>> observer) {
        final String baseUrl = "https://sdk-account.service.example/api/v2/account/edit_password";
        createHttpPostObservable(baseUrl, params, null, observer);
    }

    /**
     * 取消验证码校验
     */
    public void cancelVerify() {
        // Same URL as verify.
        final String url = "https://sdk-account.service.example/api/v2/verification_codes/check_code";
        cancelHttpRequest(url);
    }

    /**
     * 取消重置密码
     */
    public void cancelResetPassword() {
        // Same URL as resetPasssword.
        final String url = "https://sdk-account.service.example/api/v2/account/edit_password";
        cancelHttpRequest(url);
    }

}
