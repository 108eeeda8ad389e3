/*
 * Unlike the real SDK, nothing here opens QQ: login and sharing only park one listener, and
 * results arrive only when a caller feeds an Intent into onActivityResultData.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 替身：QQ 互联 SDK（open_sdk，没有任何仓库提供）中 SDK 用到的入口，只含 Auth 调用的成员。
 * 不拉起 QQ：登录、分享只记下等待回包的监听和要交给 QQ 应用的参数（同一时刻只等一个，参数由
 * {@link #waitingParams} 读出）；QQ 应用经游戏 Activity 的 onActivityResult 送回的结果
 * （游戏交给 JYSDK.onActivityResult，再到 {@link #onActivityResultData}）由测试或运行方扮演送入。
 * 回包 Intent：RESULT_CANCELED 为取消；extra "key_error_code"（非 0）/"key_error_msg"/"key_error_detail"
 * 为出错；否则 "key_response" 为结果 JSON（登录：openid、access_token，可带 unionid、nickname、figureurl_2）。
 */
public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private static Tencent instance;
    private static IUiListener waitingListener;
    private static int waitingRequest;
    private static Bundle waitingParams;

    private final String appId;
    private final QQToken qqToken = new QQToken();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        await(REQUEST_LOGIN, null, listener);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        await(REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        await(REQUEST_QZONE_SHARE, params, listener);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    private static synchronized void await(int requestCode, Bundle params, IUiListener listener) {
        waitingRequest = requestCode;
        waitingListener = listener;
        waitingParams = params;
    }

    /**
     * 等待中的请求要交给 QQ 应用的参数（扮演 QQ 应用时读取），没有等待中的请求时为 null
     */
    public static synchronized Bundle waitingParams() {
        return waitingListener == null ? null : waitingParams;
    }

    /**
     * QQ 应用的回包入口；与等待中的请求不符时返回 false
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data) {
        IUiListener listener;
        Tencent tencent;
        synchronized (Tencent.class) {
            if (waitingListener == null || requestCode != waitingRequest) {
                return false;
            }
            listener = waitingListener;
            waitingListener = null;
            tencent = instance;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.getIntExtra("key_error_code", 0) != 0) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", 0),
                    data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
        } else {
            JSONObject response;
            try {
                response = new JSONObject(String.valueOf(data.getStringExtra("key_response")));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "返回数据格式错误", e.getMessage()));
                return true;
            }
            if (requestCode == REQUEST_LOGIN) {
                tencent.qqToken.loginResponse = response;
            }
            listener.onComplete(response);
        }
        return true;
    }
}
