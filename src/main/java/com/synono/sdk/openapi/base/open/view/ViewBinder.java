/*
 * Default view helpers for anything that can look up a view by its resource id name. Every method
 * goes through bindingView, so an implementer only supplies that lookup. A missing view makes the
 * setters do nothing and makes getText return "".
 */
package com.synono.sdk.openapi.base.open.view;

import android.view.View;
import android.widget.TextView;

/**
 * 按id名操作控件（弹框、Fragment共用）；控件不存在时返回null或不处理
 */
public interface ViewBinder {

    /**
     * 按id名查找控件
     *
     * @return 控件，不存在时为null
     */
    View bindingView(String idName);

    /**
     * 设置控件可见性
     *
     * @return 控件，不存在时为null
     */
    default View activeViewVisible(String idName, int visibility) {
        View view = bindingView(idName);
        if (view != null)
            view.setVisibility(visibility);
        return view;
    }

    default void bindingViewListener(String idName, View.OnClickListener listener) {
        View view = bindingView(idName);
        if (view != null)
            view.setOnClickListener(listener);
    }

    default void setText(String idName, CharSequence text) {
        View view = bindingView(idName);
        // The instanceof check also accepts TextView subclasses such as EditText and Button, and
        // it silently skips other view types.
        if (view instanceof TextView)
            ((TextView) view).setText(text);
    }

    /**
     * 获取文字，控件不存在时为""
     */
    default String getText(String idName) {
        View view = bindingView(idName);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    default void setTextColor(String idName, int color) {
        View view = bindingView(idName);
        if (view instanceof TextView)
            ((TextView) view).setTextColor(color);
    }
}
