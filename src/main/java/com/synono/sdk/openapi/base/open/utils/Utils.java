/*
 * Checks whether either of two chat client packages is installed, and opens a chat with a given
 * account number through the mqqwpa URI scheme.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * QQ 相关工具
 */
public class Utils {

    /**
     * 是否安装了手机QQ或TIM
     */
    public static boolean isQQClientAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : new String[]{"com.tencent.mobileqq", "com.tencent.tim"}) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that isn't installed,
                // so reaching the next line means this package is present.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // 未安装，继续检查下一个
            }
        }
        return false;
    }

    /**
     * 打开与指定QQ号的会话，失败（如QQ版本不支持）返回false
     */
    public static boolean joinQQ(Activity activity, String qq) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
