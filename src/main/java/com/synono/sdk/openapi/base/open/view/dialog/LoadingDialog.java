/*
 * Dark rounded box with a spinner and an optional tip, shown and hidden by BaseDialog's loading
 * helpers. Back presses and outside taps can't cancel it. A caller that wants to handle back
 * presses installs a key listener with setOnBackPressedListener and removes it before dismissing.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ConvertUtils;

/**
 * 加载框：进度圈 + 提示文字，不可取消
 */
public class LoadingDialog extends XBaseDialog {

    public TextView tipTv;  //提示文字

    public LoadingDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        int padding = ConvertUtils.dp2px(activity, 16);
        LinearLayout contentLl = new LinearLayout(activity);
        contentLl.setOrientation(LinearLayout.VERTICAL);
        contentLl.setGravity(Gravity.CENTER);
        // The horizontal padding is twice the vertical padding, 32 dp against 16 dp.
        contentLl.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        // Black with alpha 0xCC out of 0xFF, about 80 % opacity.
        background.setColor(0xCC000000);
        background.setCornerRadius(ConvertUtils.dp2px(activity, 8));
        contentLl.setBackground(background);
        contentLl.addView(new ProgressBar(activity));
        tipTv = new TextView(activity);
        tipTv.setTextColor(Color.WHITE);
        tipTv.setTextSize(14);
        tipTv.setPadding(0, padding / 2, 0, 0);
        contentLl.addView(tipTv);
        setContentView(contentLl);
    }

    /**
     * 显示加载框
     *
     * @param tip 提示文字，为空时隐藏文字
     */
    public void showDialog(String tip) {
        tipTv.setText(tip);
        tipTv.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        // Calling this again while the box is visible only updates the tip.
        if (!isShowing())
            show();
    }

    /**
     * 设置返回键监听（加载中按返回键时回调）
     */
    public void setOnBackPressedListener(Runnable onBackPressed) {
        setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK)
                return false;
            if (event.getAction() == KeyEvent.ACTION_UP)
                onBackPressed.run();
            // Back key down and up are both consumed, but the callback runs only on up, so it
            // fires once per press; other keys return false and pass on.
            return true;
        });
    }

    /**
     * 移除返回键监听
     */
    public void removeOnBackPressedListener() {
        setOnKeyListener(null);
    }

    /**
     * 关闭加载框
     */
    public void removeDiaog() {
        // Does nothing when the box is already hidden.
        if (isShowing())
            dismiss();
    }
}
