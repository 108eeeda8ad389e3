/*
 * Builds and sends the account requests shared across screens (SMS code, real-name check, user
 * info, temporary account) by handing a URL, parameters and optional headers to the inherited
 * request helpers. Each cancel method passes the same URL literal as its request, so the two
 * strings must change together. assignBaseParams fills a caller's parameter map with the project
 * id, device id, timestamp and a signature. Only realNameAuth reads shared state, the current user
 * from UserHelper. The single instance is created lazily by getInstance.
 */
package com.synono.sdk.core.account.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.MD5Utils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.UUIDUtils;

import java.util.Map;

/**
 * 功能：存放类型间客户端接口访问管理类，主要为共用的一些接口，写于此
 */
public class CommonApiManager extends BaseApiManager {

    /**
     * 单例模式引用
     */
    public volatile static CommonApiManager manager;

    /**
     * Double-checked locking. The field is volatile, so a thread that skips the lock never sees a
     * partly built instance, and the lock stops two first callers from each creating one.
     */
    public static CommonApiManager getInstance() {
        if (manager == null) {
            synchronized (CommonApiManager.class) {
                if (manager == null) {
                    manager = new CommonApiManager();
                }
            }
        }
        return manager;
    }

    /**
     * 获取短信验证码
     *
     * @param params   参数
     * @param observer 监听
     */
    public void sendVerifyCode(Map<String, String> params, HttpResultObserver<Map<String, String>> observer) {
        final String baseUrl = "https://sdk-account.service.example/api/v2/verification_codes";
        // Sent without extra headers, so the parameters carry everything this request needs.
        createHttpPostObservable(baseUrl, params, null, observer);
    }

    /**
     * 实名认证
     *
     * @param params   参数
     * @param observer 监听
     */
    public void realNameAuth(Map<String, String> params, HttpResultObserver<Map<String, String>> observer) {
        final String baseUrl = "https://sdk-account.service.example/api/v2/fcm/commit";
        Map<String, String> headers = new ArrayMap<>();
        // The bearer header is added only when a current user with a non-empty token exists.
        // Otherwise the request still goes out, just without Authorization.
        UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
        //获取当前用户token
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            headers.put("Authorization", "Bearer " + userInfo.getToken());
        }
        createHttpPostObservable(baseUrl, params, headers, observer);
    }

    /**
     * 获取用户信息
     *
     * @param params   参数
     * @param observer 监听
     */
    public void getUserInfo(String userToken, Map<String, String> params, HttpResultObserver<Map<String, String>> observer) {
        final String baseUrl = "https://sdk-account.service.example/api/v2/account/info";
        Map<String, String> headers = new ArrayMap<>();
        // Unlike realNameAuth, the token comes from the caller and is used as given, with no empty
        // check.
        headers.put("Authorization", "Bearer " + userToken);
        createHttpGetObservable(baseUrl, params, headers, observer);
    }

    /**
     * 获取临时账号
     *
     * @param params   参数
     * @param observer 监听
     */
    public void getTempAccount(Map<String, String> params, HttpResultObserver<Map<String, String>> observer) {
        final String baseUrl = "https://sdk-account.service.example/api/v2/account/temp_account";
        createHttpGetObservable(baseUrl, params, null, observer);
    }

    /**
     * 取消验证码请求
     */
    public void cancelSendVerifyCode() {
        // Same URL as sendVerifyCode.
        final String url = "https://sdk-account.service.example/api/v2/verification_codes";
        cancelHttpRequest(url);
    }

    /**
     * 取消实名认证请求
     */
    public void cancelRealNameAuth() {
        final String url = "https://sdk-account.service.example/api/v2/fcm/commit";
        cancelHttpRequest(url);
    }

    /**
     * 取消获取用户信息请求
     */
    public void cancelGetUserInfo() {
        final String url = "https://sdk-account.service.example/api/v2/account/info";
        cancelHttpRequest(url);
    }

    /**
     * Mutates and returns the same map, and a null map comes back as null untouched. The sign is
     * the MD5 of pid, uuid, the fixed key literal and the timestamp joined with no separators. For
     * example, pid "p1", uuid "u1" and time 1000 hash "p1u1" + key + "1000". The t sent is that
     * same time, so a server can rebuild the string.
     */
    public Map<String, String> assignBaseParams(Map<String, String> baseParams) {
        if (baseParams != null) {
            Context context = AppUtils.getContext();
            //项目ID
            String pid = SDKConfigHelper.getInstance().getSDKConfigValue("pid");
            //设备UUID
            String uuid = UUIDUtils.getUUID(context);
            //当前时间
            long time = TimeUtils.getTimeStamp();
            //组合成MD5签名串，接口调用加密方式
            String sign = MD5Utils.getMD5Str(pid + uuid + "YOUR_SIGN_KEY" + time);
            baseParams.put("pid", pid);
            baseParams.put("uuid", uuid);
            baseParams.put("t", String.valueOf(time));
            baseParams.put("sign", sign);
        }
        return baseParams;
    }

}
