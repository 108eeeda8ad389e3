package com.synono.sdk.openapi.base.open.listener;

/**
 * 返回键回调
 */
public interface BackPressedListener {

    /**
     * @param handled 渠道是否已处理返回键
     */
    void handleBackPressed(boolean handled);
}
