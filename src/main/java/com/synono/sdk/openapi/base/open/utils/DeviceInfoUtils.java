/*
 * Collects device facts for reporting: OAID from OAIDManager, network type, real screen resolution
 * and carrier name, each falling back to the context stored by AppUtils when given null.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.synono.sdk.oaid.manager.OAIDManager;

/**
 * 设备信息工具（上下文为空时使用 AppUtils 保存的应用上下文）
 */
public class DeviceInfoUtils {

    /**
     * OAID（未获取到时为""）
     */
    public static String getOAID() {
        return OAIDManager.getInstance().getOaid();
    }

    /**
     * 接入网络 {类型, 子类型}，如 {"WIFI", ""}、{"MOBILE", "LTE"}，无网络为 {"NONE", ""}
     */
    public static String[] getNetworkAccessMode(Context context) {
        Context ctx = context != null ? context : AppUtils.getContext();
        // Unlike the other methods, a missing context gives null rather than an empty value, so
        // callers must check the result.
        if (ctx == null) return null;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // No active network and a network not yet connected both count as NONE.
        if (info == null || !info.isConnected()) {
            return new String[]{"NONE", ""};
        }
        String subtype = info.getSubtypeName();
        return new String[]{info.getTypeName(), subtype != null ? subtype : ""};
    }

    /**
     * 屏幕分辨率 "宽x高"
     */
    public static String getDisplayResolution(Context context) {
        Context ctx = context != null ? context : AppUtils.getContext();
        if (ctx == null) return "";
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 网络运营商名称（不可用时为""）
     */
    public static String getNetworkOperatorName(Context context) {
        Context ctx = context != null ? context : AppUtils.getContext();
        if (ctx == null) return "";
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, or with no carrier name, the result is "".
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

}
