/*
 * Registers an account by phone number: the phone, SMS verification code and password are
 * validated locally, then RegisterPresenter.register is called, and the outcome returns through
 * registerSuccess or registerFail. The send-code text inside the code field calls the inherited
 * sendVerifyCode, whose result arrives at sendVerifyCodeSuccess or sendVerifyCodeFail. When the
 * fragment is hosted in a LoginMainFragment, the phone number held there is copied into the phone
 * field each time the form is shown or resumed. The register button is disabled during a request
 * and enabled again by either register callback.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.synono.sdk.core.account.api.RegisterApiManager;
import com.synono.sdk.core.account.contract.RegisterContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.LoginMainFragment;
import com.synono.sdk.core.account.presenter.RegisterPresenter;
import com.synono.sdk.core.account.proxy.LoginClickListenerHookProxy;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.openapi.base.open.hook.HookHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

/**
 *  注册 Fragment
 */
public class RegisterFragment extends AcBaseFragment<RegisterPresenter> implements RegisterContract.View {

    public InputEditView phoneInputEditView;
    /**
     * The three input views are bound in initViewById and stay null before it runs.
     */
    public InputEditView verCodeInputEditView;
    public InputEditView passwordInputEditView;
    /**
     * Holds the enclosing LoginMainFragment, or null. It supplies the phone number used to prefill
     * the form.
     */
    public LoginMainFragment parentFragment;

    @Override
    public String initViewLayout() {
        return "jy_sdk_register_fragment_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initViewById() {
        phoneInputEditView = (InputEditView) bindingView("jy_sdk_register_fragment_phoneInputEditView");
        verCodeInputEditView = (InputEditView) bindingView("jy_sdk_register_fragment_verCodeInputEditView");
        passwordInputEditView = (InputEditView) bindingView("jy_sdk_register_fragment_passwordInputEditView");
        // The phone field accepts digits only, up to 11.
        phoneInputEditView.setEditTextDigits("0123456789");
        phoneInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number"));
        phoneInputEditView.setEditTextMaxLength(11);
        phoneInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        phoneInputEditView.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        phoneInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        verCodeInputEditView.setEditTextDigits("0123456789");
        verCodeInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_input_verification_code"));
        // The code field holds at most 4 digits, which matches the exact-length check in
        // submitRegister.
        verCodeInputEditView.setEditTextMaxLength(4);
        verCodeInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        verCodeInputEditView.setEditTextInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_VARIATION_NORMAL);
        verCodeInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        // The right-hand text view of the code field serves as the send-code control. Its click is
        // wired in initListener.
        verCodeInputEditView.setRightTvText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_send_verification_code"));
        verCodeInputEditView.setRightTvTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_169bd5")));
        verCodeInputEditView.setRightTvTextSize(12);
        verCodeInputEditView.setRightTvVisibility(View.VISIBLE);
        // The password accepts only ASCII letters and digits, with at most 20 characters.
        // submitRegister adds the 6-character minimum.
        passwordInputEditView.setEditTextDigits("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        passwordInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_password_rules"));
        passwordInputEditView.setEditTextMaxLength(20);
        passwordInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        passwordInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        // The clear icon is switched off for the password, and the transformation icon is switched
        // on.
        passwordInputEditView.setClearIvIsActive(false);
        passwordInputEditView.setTransformationIvIsActive(true);
        parentFragment = parentFragment(LoginMainFragment.class);
    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_register_fragment_loginBtn", this::submitRegister);
        if (verCodeInputEditView != null) {
            verCodeInputEditView.setRightTvOnClickListener(this::requestVerifyCode);
        }
        // Runs after the submit listener is bound to the same button. The button's click goes
        // through HookHelper with a LoginClickListenerHookProxy built from the LoginDialog
        // instance.
        HookHelper.hookOnClickListener(bindingView("jy_sdk_register_fragment_loginBtn"), new LoginClickListenerHookProxy(LoginDialog.getInstance()));
    }

    @Override
    public void onBackPressedClick() {

    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty phone, a phone
     * rejected by isPhoneNumber, empty code, a code length other than 4, empty password, then a
     * password shorter than 6. For example, "abc12" fails the minimum and "abc123" passes.
     */
    private void submitRegister(View view) {
        if (phoneInputEditView != null && verCodeInputEditView != null && passwordInputEditView != null) {
            phoneInputEditView.clearEditTextFocus();
            verCodeInputEditView.clearEditTextFocus();
            passwordInputEditView.clearEditTextFocus();

            String phoneNumber = phoneInputEditView.getEditTextString();
            String password = passwordInputEditView.getEditTextString();
            String verificationCode = verCodeInputEditView.getEditTextString();
            if (isEmpty(phoneNumber)) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_empty"));
                return;
            }
            if (!isPhoneNumber(phoneNumber)) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_format_error"));
                return;
            }
            if (isEmpty(verificationCode)) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_verification_code_empty"));
                return;
            }
            if (verificationCode.length() != 4) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_verification_code_format_error"));
                return;
            }
            if (isEmpty(password)) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_password_empty"));
                return;
            }
            if (password.length() < 6) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_password_format_error"));
                return;
            }
            // The button stays disabled until registerSuccess or registerFail enables it again.
            setViewEnabled("jy_sdk_register_fragment_loginBtn", false);
            if (mPresenter != null) {
                mPresenter.register(phoneNumber, verificationCode, password);
            }
        }
    }

    private void requestVerifyCode(View view) {
        if (phoneInputEditView != null && verCodeInputEditView != null && mPresenter != null) {
            // Passes the constant 3, the phone EditText, the send-code text view and the presenter
            // to the inherited sendVerifyCode. Nothing happens if a field or the presenter is
            // missing.
            sendVerifyCode(3, phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView(), mPresenter);
        }
    }

    @Override
    public void initPresenter() {
        mPresenter = new RegisterPresenter(RegisterApiManager.getInstance());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // hidden is always false here, so the prefilled field also takes focus.
            checkoutCurrentMobilePhone(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing isHidden() means a hidden fragment still gets the number filled in, but it does
        // not take focus.
        checkoutCurrentMobilePhone(isHidden());
    }

    /**
     * The phone field is overwritten only when the parent's current number passes isPhoneNumber.
     * An empty or malformed value leaves whatever the user typed.
     */
    private void checkoutCurrentMobilePhone(boolean isHidden) {
        if (parentFragment != null) {
            String currentMobilePhone = parentFragment.getCurrentMobilePhone();
            if (isPhoneNumber(currentMobilePhone)) {
                if (phoneInputEditView != null) {
                    phoneInputEditView.setEditTextString(currentMobilePhone);
                    if (!isHidden) {
                        phoneInputEditView.requestEditTextFocus();
                    }
                }
            }
        }
    }

    @Override
    public void registerSuccess(UserInfo userInfo) {
        LogUtils.d("账号注册成功: " + userInfo.toString());
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_register_success_tip"));
        setViewEnabled("jy_sdk_register_fragment_loginBtn", true);
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            // State tied to the send-code view is reset through clearCuteDownTime, just as after a
            // failed send.
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }
        LoginDialog.getInstance().clearAll();
    }

    @Override
    public void registerFail(int code, String msg) {
        LogUtils.e("账号注册失败：code：" + code + " | msg：" + msg);
        // The server message is shown as it is, unlike the send-code failure, which places it into
        // a format string.
        ToastUtils.showToast(getBaseContext(), msg);
        setViewEnabled("jy_sdk_register_fragment_loginBtn", true);
    }

    @Override
    public void sendVerifyCodeSuccess() {
        LogUtils.d("账号注册-验证码发送成功");
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_send_verification_code_success_tip"));
    }

    @Override
    public void sendVerifyCodeFail(int code, String msg) {
        LogUtils.e("账号注册-验证码发送失败：code：" + code + " | msg：" + msg);
        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_send_verification_code_fail_tip"), msg));
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            // A failed send resets the send-code view through clearCuteDownTime.
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }
    }

    @Override
    public void cancelRegisterSucccess() {

    }

    @Override
    public void cancelRegisterFail(String msg) {

    }
}
