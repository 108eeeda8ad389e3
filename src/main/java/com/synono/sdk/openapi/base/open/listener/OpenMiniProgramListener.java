/*
 * Receives the outcome of opening a mini program: the data it returned, an error, or cancellation
 * by the user.
 */
package com.synono.sdk.openapi.base.open.listener;

/**
 * 打开微信小程序回调
 */
public interface OpenMiniProgramListener {

    /**
     * @param extraData 小程序返回的数据
     */
    void onSuccess(String extraData);

    void onFailure(int code, String msg);

    void onCancel();
}
