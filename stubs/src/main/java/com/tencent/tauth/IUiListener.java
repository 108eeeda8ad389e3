package com.tencent.tauth;

/**
 * 替身：QQ 互联 SDK 的结果监听（见 Tencent 顶部说明）
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
