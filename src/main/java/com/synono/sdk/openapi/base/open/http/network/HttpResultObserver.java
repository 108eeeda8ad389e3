/*
 * Result callback for one network request: parsed data on success or a failure code with its
 * cause, and onFinish as the closing call.
 */
package com.synono.sdk.openapi.base.open.http.network;

/**
 * 网络请求结果监听（均在主线程回调，onFinish 总在最后）
 */
public interface HttpResultObserver<T> {

    void onSuccess(T data);

    /**
     * @param code 服务器返回码或HTTP状态码；-1 网络错误，-1001 超时，-1002 已取消
     * @param e    错误信息
     */
    void onFailure(int code, Throwable e);

    void onFinish();
}
