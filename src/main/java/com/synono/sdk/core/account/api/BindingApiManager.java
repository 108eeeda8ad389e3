/*
 * Sends account-binding POST requests through a lazily created singleton. binding adds a bearer
 * Authorization header built from the current user's token when one exists. It then hands the URL,
 * parameters, headers and observer to the inherited createHttpPostObservable, which delivers the
 * result to the observer.
 */
package com.synono.sdk.core.account.api;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import java.util.Map;

/**
 * 功能：绑定账号（手机号、微信、QQ）请求管理类
 */
public class BindingApiManager extends BaseApiManager {

    /**
     * 单例模式引用
     */
    public volatile static BindingApiManager manager;

    /**
     * Double-checked locking: manager is volatile, so a thread that skips the synchronized block
     * still sees a fully built instance.
     */
    public static BindingApiManager getInstance() {
        if (manager == null) {
            synchronized (BindingApiManager.class) {
                if (manager == null) {
                    manager = new BindingApiManager();
                }
            }
        }
        return manager;
    }

    /**
     * 绑定账号
     *
     * @param url      绑定接口地址（手机号、微信或QQ绑定）
     * @param params   参数
     * @param observer 监听
     */
    public void binding(String url, Map<String, String> params, HttpResultObserver<Map<String, String>> observer) {
        Map<String, String> headers = new ArrayMap<>();
        UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
        //获取当前用户token
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            headers.put("Authorization", "Bearer " + userInfo.getToken());
        }
        createHttpPostObservable(url, params, headers, observer);
    }

}
