package com.tencent.tauth;

import org.json.JSONObject;

/**
 * 替身：QQ 登录凭证，保存最近一次扮演送入的登录回包（见 Tencent 顶部说明）
 */
public class QQToken {
    /**
     * The real QQToken has getters for openid and access token; this stub keeps only the raw login
     * JSON.
     */
    JSONObject loginResponse;
}
