package com.synono.sdk.openapi.base.open.listener;

/**
 * 事件提交回调（渠道插件按需回调）
 */
public interface SubmitEventListener {
}
