/*
 * Reports a permission request: onSuccess when nothing was refused, otherwise the array of
 * permissions the user denied.
 */
package com.synono.sdk.openapi.base.open.listener;

/**
 * 权限申请回调
 */
public interface PermissionListener {

    void onSuccess();

    /**
     * @param deniedPermissions 被拒绝的权限
     */
    void onFailure(String[] deniedPermissions);
}
