// Stand-in for the MSA OAID SDK (com.bun.*), used because the real SDK is not available from any registry.
package com.bun.miitmdid.core;

import android.content.Context;

/**
 * OAID服务入口：须在获取标识符前初始化
 */
public class JLibrary {

    static Context context;// 已初始化的应用上下文

    public static void InitEntry(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
