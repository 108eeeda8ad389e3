package com.synono.sdk.openapi.base.open.constants;

/**
 * SharedPreferences 键名常量
 */
public class SPConstants {

    /**
     * 是否已同意用户协议与隐私政策
     */
    public static final String SP_HAS_AGREED_PROTOCOL_PRIVACY = "jy_sdk_has_agreed_protocol_privacy";

}
