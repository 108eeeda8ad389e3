/*
 * Returns a random UUID for this install, created on the first call and kept in SPUtils so later
 * calls return the same value.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;

import java.util.UUID;

/**
 * 设备唯一标识（首次生成后保存在本地）
 */
public class UUIDUtils {

    private static final String SP_DEVICE_UUID = "jy_sdk_device_uuid";

    /**
     * Synchronized so two concurrent first calls can't each generate and store a different UUID.
     */
    public static synchronized String getUUID(Context context) {
        SPUtils sp = SPUtils.getInstance(context);
        String uuid = sp.getString(SP_DEVICE_UUID);
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            sp.putString(SP_DEVICE_UUID, uuid);
        }
        return uuid;
    }

}
