/*
 * Looks up resource ids by name and type in the app's own package, so layouts, views, colors,
 * drawables, styles and strings can be found by name at runtime.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;

/**
 * 按名称查找资源
 */
public class ResourcesUtils {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewID(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    /**
     * 获取字符串资源内容，不存在时返回""
     */
    public static String getStringFromResources(Context context, String name) {
        Context ctx = context != null ? context : AppUtils.getContext();
        int id = getId(ctx, name, "string");
        // getIdentifier returns 0 when no such resource exists, which maps here to ""; the other
        // lookups pass that 0 back to the caller.
        return id != 0 ? ctx.getString(id) : "";
    }

    private static int getId(Context context, String name, String type) {
        Context ctx = context != null ? context : AppUtils.getContext();
        // A null context needs AppUtils.init to have run first, or this throws
        // NullPointerException.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

}
