/*
 * Converts dp to pixels with the current display density.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;

/**
 * 单位转换工具
 */
public class ConvertUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
