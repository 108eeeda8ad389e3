package com.tencent.tauth;

/**
 * 替身：QQ 互联 SDK 的错误信息（见 Tencent 顶部说明）
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
