package com.synono.sdk.openapi.base.open.bean;

/**
 * 支付信息（回调消息携带的支付结果对象，当前版本无支付流程）
 */
public class PayInfo {
}
