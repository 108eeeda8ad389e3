package com.synono.sdk.openapi.base.open.helper;

import android.text.TextUtils;

import com.synono.sdk.openapi.base.open.utils.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 登录后的长连接（地址取SDK配置 websocket_url，未配置时不连接）
 */
public class WebSocketHelper {

    public volatile static WebSocketHelper instance;

    private OkHttpClient client;
    private WebSocket webSocket;

    public static WebSocketHelper getInstance() {
        if (instance == null) {
            synchronized (WebSocketHelper.class) {
                if (instance == null) {
                    instance = new WebSocketHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 建立连接（已有连接时先断开），服务端消息仅记录日志
     */
    public synchronized void connect() {
        String url = SDKConfigHelper.getInstance().getSDKConfigValue("websocket_url");
        if (TextUtils.isEmpty(url)) {
            LogUtils.d("未配置websocket_url，不建立长连接");
            return;
        }
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
        if (client == null) {
            client = new OkHttpClient();
        }
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                LogUtils.d("长连接已建立：" + url);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                LogUtils.d("长连接消息：" + text);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                LogUtils.e("长连接断开：" + t.getMessage());
            }
        });
    }
}
