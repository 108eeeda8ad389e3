/*
 * Runs the mobile verification step of a password flow hosted by ChangePasswordMainFragment.
 * initViewById sets up the phone and code inputs and looks up the parent, and initListener wires
 * the verify and send-code actions. Each time the screen resumes or is shown again, initData makes
 * the phone field editable or locked depending on the parent's isForgetPassword() and refills the
 * phone from the parent. Verification goes through VerifyMobilePresenter, and its callbacks report
 * back here. A successful verification stores the phone in the parent, clears the inputs and asks
 * the parent to switch to page 1.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.synono.sdk.core.account.api.ResetPasswordApiManager;
import com.synono.sdk.core.account.contract.VerifyMobileContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.ChangePasswordMainFragment;
import com.synono.sdk.core.account.presenter.VerifyMobilePresenter;
import com.synono.sdk.openapi.base.open.fragment.BaseFragment;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

/**
 * 修改密码-手机验证 Fragment
 */
public class VerifyMobileFragment extends AcBaseFragment<VerifyMobilePresenter> implements VerifyMobileContract.View {

    /**
     * Assigned at the end of initViewById. Every use checks it for null, so without a
     * ChangePasswordMainFragment parent the top-bar buttons are not bound and success does not
     * advance.
     */
    public ChangePasswordMainFragment parentFragment;
    public InputEditView phoneInputEditView, verCodeInputEditView;

    @Override
    public String initViewLayout() {
        return "jy_sdk_verify_mobile_fragment_layout";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            //清空,防止上次数据影响下次数据
            phoneInputEditView.setEditTextString("");
            verCodeInputEditView.setEditTextString("");
        }
    }

    private void initData() {
        // Nothing is configured until the parent is known, so this method depends on initViewById
        // having run first.
        if (parentFragment != null) {
            // Outside forget-password mode the phone comes from the parent and is locked, so focus
            // goes to the code field and the close icon is hidden. In forget-password mode the
            // phone stays editable, and the close icon's visibility is not changed here.
            if (!parentFragment.isForgetPassword()) {
                if (phoneInputEditView != null) {
                    //当前手机号码不可编辑
                    phoneInputEditView.getEditTextView().setEnabled(false);
                }
                // Focus is requested only while visible, because a hidden page taking focus could
                // pull the keyboard over the page that is actually shown.
                if (!isHidden() && verCodeInputEditView != null) {
                    verCodeInputEditView.requestEditTextFocus();
                }
                activeViewVisible("jy_sdk_top_bar_closeIv", View.GONE);
            } else {
                if (phoneInputEditView != null) {
                    //当前手机号码可编辑
                    phoneInputEditView.getEditTextView().setEnabled(true);
                    if (!isHidden()) {
                        phoneInputEditView.requestEditTextFocus();
                    }
                }
            }

            if (phoneInputEditView != null) {
                // Runs on every resume or show, so a number typed but not yet verified is replaced
                // by the parent's current value.
                phoneInputEditView.setEditTextString(parentFragment.getCurrentMobilePhone());
            }

            // Binding happens here rather than in initListener because both handlers call into
            // parentFragment, which is only checked here.
            bindingViewListener("jy_sdk_top_bar_backIv", view -> onBackClick(view));
            bindingViewListener("jy_sdk_top_bar_closeIv", view -> onCloseClick(view));
        }
    }

    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void initViewById() {
        phoneInputEditView = (InputEditView) bindingView("jy_sdk_verify_mobile_fragment_phoneInputEditView");
        verCodeInputEditView = (InputEditView) bindingView("jy_sdk_verify_mobile_fragment_verCodeInputEditView");

        // The phone field only accepts digits, up to 11 of them, with the phone keypad.
        phoneInputEditView.setEditTextDigits("0123456789");
        phoneInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_phone_number"));
        phoneInputEditView.setEditTextMaxLength(11);
        phoneInputEditView.setEditTextTextSize(isLandscape() ? 12f : 14f);
        phoneInputEditView.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        phoneInputEditView.setEditTextTextColor(BaseFragment.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseFragment.getBaseContext(), "jy_sdk_color_222222")));

        verCodeInputEditView.setEditTextDigits("0123456789");
        verCodeInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_input_verification_code"));
        // A maximum of 4 matches the exact-length check in onVerifyClick, so a full-length code
        // always passes that check.
        verCodeInputEditView.setEditTextMaxLength(4);
        verCodeInputEditView.setEditTextTextSize(isLandscape() ? 12f : 14f);
        verCodeInputEditView.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        verCodeInputEditView.setEditTextTextColor(BaseFragment.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseFragment.getBaseContext(), "jy_sdk_color_222222")));
        verCodeInputEditView.setRightTvText(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_send_verification_code"));
        verCodeInputEditView.setRightTvTextColor(BaseFragment.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseFragment.getBaseContext(), "jy_sdk_color_169bd5")));
        verCodeInputEditView.setRightTvTextSize(12f);
        verCodeInputEditView.setRightTvVisibility(View.VISIBLE);

        activeViewVisible("jy_sdk_top_bar_titleTv", View.VISIBLE);
        setText("jy_sdk_top_bar_titleTv", ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_verify_mobile"));

        // The parent lookup comes after the views are bound, and initData relies on it being set.
        parentFragment = parentFragment(ChangePasswordMainFragment.class);
    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_verify_mobile_fragment_verifyBtn", view -> onVerifyClick(view));
        if (verCodeInputEditView != null) {
            // The code field's right-side text acts as the send-code button.
            verCodeInputEditView.setRightTvOnClickListener(view -> onSendCodeClick(view));
        }
    }

    /**
     * 验证点击
     *
     * @param view
     */
    private void onVerifyClick(View view) {
        // The checks run in order: empty phone, phone format, empty code, then code length. The
        // first failure shows its toast and returns with the button still enabled. For example, a
        // code of "12" passes the empty check but has length 2, not 4, so it shows the
        // format-error toast.
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            //清除InputEditView焦点
            phoneInputEditView.clearEditTextFocus();
            verCodeInputEditView.clearEditTextFocus();

            String currentPhone = phoneInputEditView.getEditTextString();
            String verCode = verCodeInputEditView.getEditTextString();

            if (isEmpty(currentPhone)) {
                ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_phone_number_empty"));
                return;
            }
            if (!isPhoneNumber(currentPhone)) {
                ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_phone_number_format_error"));
                return;
            }
            if (isEmpty(verCode)) {
                ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_verification_code_empty"));
                return;
            }
            if (verCode.length() != 4) {
                ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_verification_code_format_error"));
                return;
            }

            // The button is disabled while the request is pending. verifyCodeSuccess and
            // verifyCodeFail turn it back on.
            setViewEnabled("jy_sdk_verify_mobile_fragment_verifyBtn", false);
            if (mPresenter != null) {
                mPresenter.verify(4, currentPhone, verCode);
            }
        }
    }

    /**
     * 头部返回点击
     *
     * @param view
     */
    private void onBackClick(View view) {
        if (parentFragment != null) {
            parentFragment.goBack();
        }
    }

    /**
     * 头部关闭点击
     *
     * @param view
     */
    private void onCloseClick(View view) {
        // Closing takes the same path as back, a call to parentFragment.goBack().
        if (parentFragment != null) {
            parentFragment.goBack();
        }
    }

    /**
     * 发送验证码
     *
     * @param view
     */
    private void onSendCodeClick(View view) {
        // The send action needs both views and the presenter. sendVerifyCode gets the phone edit
        // text and the right-side text view so it can use the number and update that label.
        if (phoneInputEditView != null && verCodeInputEditView != null && mPresenter != null) {
            sendVerifyCode(4, phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView(), mPresenter);
        }
    }

    @Override
    public void initPresenter() {
        // The presenter is built around the shared ResetPasswordApiManager instance.
        mPresenter = new VerifyMobilePresenter(ResetPasswordApiManager.getInstance());
    }

    @Override
    public void verifyCodeSuccess(String phone) {
        // The button is re-enabled before navigating, so it is usable if this page is shown again.
        LogUtils.d("手机验证-手机验证成功");
        ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_verify_mobile_verify_success_tip"));
        setViewEnabled("jy_sdk_verify_mobile_fragment_verifyBtn", true);

        // The phone must be copied to the parent before the fields are cleared below, or an empty
        // string would be saved.
        if (phoneInputEditView != null && parentFragment != null) {
            //保存到主页面
            parentFragment.setCurrentMobilePhone(phoneInputEditView.getEditTextString());
        }

        if (phoneInputEditView != null && verCodeInputEditView != null) {
            //清空,防止上次数据影响下次数据
            phoneInputEditView.setEditTextString("");
            verCodeInputEditView.setEditTextString("");

            // Called with the same two views that were passed to sendVerifyCode, so the send-code
            // label is reset before the page is left.
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }

        // Page 1 is the next page of the parent's flow. initData will refill the phone from the
        // parent if this page returns.
        if (parentFragment != null) {
            //切换下一步页面
            parentFragment.switchFragment(1);
        }
    }

    @Override
    public void verifyCodeFail(int code, String msg) {
        // On failure the button is re-enabled and the server message is shown as-is, with the
        // inputs kept so the user can retry.
        LogUtils.e("手机验证-手机验证失败：code：" + code + " | msg：" + msg);
        setViewEnabled("jy_sdk_verify_mobile_fragment_verifyBtn", true);
        ToastUtils.showToast(BaseFragment.getBaseContext(), msg);
    }

    @Override
    public void sendVerifyCodeSuccess() {
        LogUtils.d("手机验证-验证码发送成功");
        ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_send_verification_code_success_tip"));
    }

    @Override
    public void sendVerifyCodeFail(int code, String msg) {
        LogUtils.e("手机验证-验证码发送失败：code：" + code + " | msg：" + msg);
        // The message is inserted into the resource string with String.format, so that resource
        // must contain a placeholder for it.
        ToastUtils.showToast(BaseFragment.getBaseContext(), String.format(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_send_verification_code_fail_tip"), msg));
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            // The send-code label is reset so the user can request a code again after a failed
            // send.
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void resetPasswordSuccess() {

    }

    @Override
    public void resetPasswordFail(int code, String msg) {

    }

    @Override
    public void cancelResetPasswordSuccess() {

    }

    @Override
    public void cancelResetPasswordFail(String msg) {

    }

    @Override
    public void cancelVerifySuccess() {

    }

    @Override
    public void cancelVerifyFail(String msg) {

    }
}
