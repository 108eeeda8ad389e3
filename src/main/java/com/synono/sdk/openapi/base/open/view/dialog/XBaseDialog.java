/*
 * Base dialog that strips the title bar and makes the window background transparent, so the
 * content view's own background and shape are what the player sees. Both constructors run the same
 * setup, which records the context, and the Activity when the context is one, before any subclass
 * sets content. setText looks a view up by its resource id name and writes text only when it finds
 * a TextView.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * 简单弹框基类：无标题、透明窗口背景，按id名设置文字
 */
public class XBaseDialog extends Dialog {

    /**
     * Stays null when the dialog was built from a non-Activity context.
     */
    public Activity mActivity;  //宿主Activity（构造上下文为Activity时）
    public Context mContext;  //构造上下文

    public XBaseDialog(Context context) {
        super(context);
        initWindow(context);
    }

    public XBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    /**
     * Runs inside the constructor, before a subclass can call setContentView, which matters
     * because requestWindowFeature has to come before content is added.
     */
    private void initWindow(Context context) {
        mContext = context;
        if (context instanceof Activity)
            mActivity = (Activity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 检查字符串是否为null或空字符串
     */
    public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 按id名设置文字，控件不存在时不处理
     */
    public void setText(String idName, CharSequence text) {
        // When no view has that id name, findViewById gives null and the instanceof check below is
        // false, so nothing is written; a view of another type is skipped the same way.
        View view = findViewById(ResourcesUtils.getViewID(mContext, idName));
        if (view instanceof TextView)
            ((TextView) view).setText(text);
    }
}
