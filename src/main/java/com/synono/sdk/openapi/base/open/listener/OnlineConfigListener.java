/*
 * Delivers fetched online parameters as a string-to-string map, or a code and message if fetching
 * fails.
 */
package com.synono.sdk.openapi.base.open.listener;

import java.util.Map;

/**
 * 在线参数回调
 */
public interface OnlineConfigListener {

    void onSuccess(Map<String, String> config);

    void onFailure(int code, String msg);
}
