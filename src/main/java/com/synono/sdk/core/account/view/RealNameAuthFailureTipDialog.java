/*
 * Shows a tip that real-name verification failed, and when it closes by any route it starts
 * real-name authentication again for the stored user through JYBridge. The message comes from a
 * format string with the not-approved phrase inserted, and that phrase is highlighted in a colour
 * resource at 1.2 times the normal size. Callers fetch the shared instance with getInstance,
 * attach the user with setUserInfo and show it. dismiss clears the shared instance, so a later
 * failure builds a new dialog.
 */
package com.synono.sdk.core.account.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;

import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.XBaseDialog;

public class RealNameAuthFailureTipDialog extends XBaseDialog implements View.OnClickListener {

    public volatile static RealNameAuthFailureTipDialog mInstance = null;// 单例

    // 保存用户信息
    public UserInfo mUserInfo;

    /**
     * The context is used only when no instance exists yet; later calls return the existing dialog
     * whatever context is passed.
     */
    public static RealNameAuthFailureTipDialog getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RealNameAuthFailureTipDialog.class) {
                if (mInstance == null) {
                    mInstance = new RealNameAuthFailureTipDialog(context);
                }
            }
        }
        return mInstance;
    }

    public RealNameAuthFailureTipDialog setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
        return this;
    }

    public RealNameAuthFailureTipDialog(Context context) {
        super(context);
        // Views must be looked up before initListener runs, because it attaches the click handler
        // to the confirm button found in initView.
        initView(context);
        initListener();
    }

    private void initView(Context context) {
        setContentView(ResourcesUtils.getLayoutId(context, "jy_sdk_real_name_auth_failure_tip_dialog_layout"));
        jy_sdk_real_name_auth_failure_tip_confirmBtn = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_real_name_auth_failure_tip_confirmBtn"));
        String not_approved = ResourcesUtils.getStringFromResources(context, "jy_sdk_real_name_auth_not_approved");
        String audit_failure = String.format(ResourcesUtils.getStringFromResources(context, "jy_sdk_real_name_auth_audit_failure"), not_approved);
        // The spans go on the first occurrence of the inserted phrase. For example, if the
        // formatted text is 12 characters long and a 3-character phrase starts at index 9, the
        // colour and size spans cover indexes 9 to 12.
        int start = audit_failure.indexOf(not_approved);
        int end = start + not_approved.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(audit_failure);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourcesUtils.getColorId(context, "jy_sdk_color_da8000"))), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.2f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText("jy_sdk_real_name_auth_failure_tip_msgTv", spannableStringBuilder);
    }

    private void initListener() {
        if (jy_sdk_real_name_auth_failure_tip_confirmBtn != null) {
            jy_sdk_real_name_auth_failure_tip_confirmBtn.setOnClickListener(this);
        }
        setOnDismissListener(dialog -> notifyRealNameAuthRetry(dialog));
    }

    /**
     * 通知重新认证
     *
     * @param dialog dialog
     */
    private void notifyRealNameAuthRetry(DialogInterface dialog) {
        // This runs on every dismissal, so both the confirm button and back press lead straight
        // into a new authentication attempt with mUserInfo. That user is null if setUserInfo was
        // never called.
        JYBridge.getInstance().realNameAuth(mUserInfo);
    }

    public Button jy_sdk_real_name_auth_failure_tip_confirmBtn;

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the shared instance after dismissal makes the next getInstance build a new
        // dialog with the caller's context.
        mInstance = null;
    }

}
