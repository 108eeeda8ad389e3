/*
 * Checks that every listed permission is currently granted, stopping at the first one that is not.
 */
package com.synono.sdk.openapi.base.open.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检查
 */
public class PermissionCheckUtils {

    /**
     * 是否已获得全部权限
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // An empty list skips the loop and returns true.
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
