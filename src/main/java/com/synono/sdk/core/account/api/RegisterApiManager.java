/*
 * Sends the mobile registration request as a POST with no extra headers, and cancels it by passing
 * the same URL literal. One shared instance comes from getInstance, so edit the URL in both
 * methods together.
 */
package com.synono.sdk.core.account.api;

import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;

import java.util.Map;

/**
 * 功能：注册请求工具类
 */
public class RegisterApiManager extends BaseApiManager {

    /**
     * 单例模式引用
     */
    public volatile static RegisterApiManager manager;

    /**
     * Volatile field plus the second null check inside the lock give one instance across threads.
     */
    public static RegisterApiManager getInstance() {
        if (manager == null) {
            synchronized (RegisterApiManager.class) {
                if (manager == null) {
                    manager = new RegisterApiManager();
                }
            }
        }
        return manager;
    }

    /**
     * 用户注册
     *
     * @param params   参数
     * @param observer 监听
     */
    public void register(Map<String, String> params, HttpResultObserver<Map<String, String>> observer) {
        final String baseUrl = "https://sdk-account.service.example/api/v2/account/mobile_register";
        createHttpPostObservable(baseUrl, params, null, observer);
    }

    /**
     * 取消注册
     */
    public void cancelRegister() {
        final String url = "https://sdk-account.service.example/api/v2/account/mobile_register";
        cancelHttpRequest(url);
    }

}
