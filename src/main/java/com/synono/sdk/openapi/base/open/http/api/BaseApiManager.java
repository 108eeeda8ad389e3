package com.synono.sdk.openapi.base.open.http.api;

import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.utils.ToolUtils;
import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 账号服务接口请求基类（返回 {"code":0,"msg":"","data":{}}，code 为0表示成功）
 */
public class BaseApiManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 进行中的请求（以请求地址为key，用于取消）
     */
    private final Map<String, Request> requests = new ConcurrentHashMap<>();

    /**
     * POST请求（表单提交）
     *
     * @param url      请求地址（同时作为取消请求的标识）
     * @param params   请求参数（值为null的参数不提交）
     * @param headers  请求头（可为null）
     * @param observer 结果监听
     */
    public void createHttpPostObservable(String url, Map<String, String> params, Map<String, String> headers, HttpResultObserver<Map<String, String>> observer) {
        request(url, true, params, headers, observer);
    }

    /**
     * GET请求（参数拼接到地址）
     */
    public void createHttpGetObservable(String url, Map<String, String> params, Map<String, String> headers, HttpResultObserver<Map<String, String>> observer) {
        request(url, false, params, headers, observer);
    }

    /**
     * 取消该地址进行中的请求（回调 -1002，之后的返回结果丢弃）
     */
    public void cancelHttpRequest(String url) {
        final Request request = requests.remove(url);
        if (request != null && request.done.compareAndSet(false, true)) {
            EXECUTOR.execute(() -> {
                HttpURLConnection connection = request.connection;
                if (connection != null) {
                    connection.disconnect();
                }
            });
            deliver(request.observer, -1002, "请求已取消", null);
        }
    }

    private void request(final String url, final boolean post, Map<String, String> params, final Map<String, String> headers, final HttpResultObserver<Map<String, String>> observer) {
        final Request request = new Request(observer);
        final String query = ToolUtils.buildQuery(params);
        requests.put(url, request);
        EXECUTOR.execute(() -> {
            int code;
            String msg;
            Map<String, String> data = null;
            try {
                String target = BaseHttp.resolveUrl(url);
                if (!post && !query.isEmpty()) {
                    target += (target.contains("?") ? "&" : "?") + query;
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                request.connection = connection;
                if (request.done.get()) {
                    return;
                }
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (post) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(query.getBytes("UTF-8"));
                    }
                }
                int httpCode = connection.getResponseCode();
                String body = BaseHttp.readBody(httpCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream());
                try {
                    JSONObject json = new JSONObject(body);
                    code = json.optInt("code", -1);
                    msg = json.optString("msg");
                    if (code == 0) {
                        data = JsonUtils.getKeyMap(json.optString("data"));
                    }
                } catch (JSONException e) {
                    code = httpCode == HttpURLConnection.HTTP_OK ? -1 : httpCode;
                    msg = "服务器返回数据异常";
                }
            } catch (SocketTimeoutException e) {
                code = -1001;
                msg = "请求超时";
            } catch (IOException | RuntimeException e) {
                code = -1;
                msg = "网络连接失败：" + e.getMessage();
            }
            requests.remove(url, request);
            if (request.done.compareAndSet(false, true)) {
                deliver(observer, code, msg, data);
            }
        });
    }

    private static void deliver(final HttpResultObserver<Map<String, String>> observer, final int code, final String msg, final Map<String, String> data) {
        Run.onUiAsync(() -> {
            if (observer == null) {
                return;
            }
            if (code == 0) {
                observer.onSuccess(data);
            } else {
                observer.onFailure(code, new Throwable(msg));
            }
            observer.onFinish();
        });
    }



    /**
     * 进行中的请求
     */
    private static class Request {
        final HttpResultObserver<Map<String, String>> observer;
        final AtomicBoolean done = new AtomicBoolean(false);
        volatile HttpURLConnection connection;

        Request(HttpResultObserver<Map<String, String>> observer) {
            this.observer = observer;
        }
    }
}
