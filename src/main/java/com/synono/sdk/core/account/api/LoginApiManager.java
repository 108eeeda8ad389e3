/*
 * Sends the two login requests, by account password and by SMS code, as POSTs with no extra
 * headers through the inherited helpers. Each has a cancel method that passes the same URL
 * literal, so a changed endpoint must be edited in both places. One shared instance comes from
 * getInstance.
 */
package com.synono.sdk.core.account.api;

import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;

import java.util.Map;

/**
 * 功能：登录请求工具类
 */
public class LoginApiManager extends BaseApiManager {

    /**
     * 单例模式引用
     */
    public volatile static LoginApiManager manager;

    /**
     * Double-checked locking on the volatile field builds one instance even when several threads
     * call first at once.
     */
    public static LoginApiManager getInstance() {
        if (manager == null) {
            synchronized (LoginApiManager.class) {
                if (manager == null) {
                    manager = new LoginApiManager();
                }
            }
        }
        return manager;
    }

    /**
     * 用户登录
     *
     * @param params   参数
     * @param observer 监听
     */
    public void login(Map<String, String> params, HttpResultObserver<Map<String, String>> observer) {
        final String baseUrl = "https://sdk-account.service.example/api/v2/account/account_login";
        createHttpPostObservable(baseUrl, params, null, observer);
    }

    /**
     * 验证码登录
     *
     * @param params   参数
     * @param observer 监听
     */
    public void loginByVerCode(Map<String, String> params, HttpResultObserver<Map<String, String>> observer) {
        final String baseUrl = "https://sdk-account.service.example/api/v2/account/mobile_login";
        createHttpPostObservable(baseUrl, params, null, observer);
    }

    /**
     * 取消登录
     */
    public void cancelLogin() {
        // Must stay equal to the URL in login for this cancel to match that request.
        final String url = "https://sdk-account.service.example/api/v2/account/account_login";
        cancelHttpRequest(url);
    }

    /**
     * 取消验证码登录
     */
    public void cancelLoginByVerCode() {
        final String url = "https://sdk-account.service.example/api/v2/account/mobile_login";
        cancelHttpRequest(url);
    }

}
