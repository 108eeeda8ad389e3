/*
 * Wraps a login button's click listener so that the click first passes the dialog's agreement
 * check. HookHelper hands the original listener in through setOriginalListener after construction.
 * onClick runs it at once only when the dialog reports the protocol and privacy terms as agreed.
 */
package com.synono.sdk.core.account.proxy;

import android.view.View;

import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.openapi.base.open.hook.HookHelper;

/**
 * 登录按钮点击代理：已勾选《用户协议》和《隐私政策》时才执行原点击，
 * 未勾选时由弹框打开确认框，同意后再执行原点击
 */
public class LoginClickListenerHookProxy implements HookHelper.OnClickListenerProxy {

    public AcBaseDialog dialog;  //持有协议勾选框的弹框
    public View.OnClickListener originalListener;  //原点击监听

    public LoginClickListenerHookProxy(AcBaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void setOriginalListener(View.OnClickListener originalListener) {
        this.originalListener = originalListener;
    }

    @Override
    public void onClick(View view) {
        // The original listener is given to the check so the dialog can run it after the user
        // agrees later. If no original listener was set, a click does nothing even when the terms
        // are agreed.
        if (dialog.checkProtocolAndPrivacyIsAgreed(originalListener) && originalListener != null)
            originalListener.onClick(view);
    }
}
