/*
 * Lets a user log in with a phone number and a four-digit SMS code inside the parent
 * LoginMainFragment. initViewById binds and configures the two input views and looks up the
 * parent, initListener wires the login button and the send-code text, and initPresenter supplies
 * the LoginPresenter both click handlers call. Each click is validated locally before the
 * presenter is called, and its LoginContract.View callbacks re-enable the button, show toasts and
 * call clearCuteDownTime. Whenever the fragment is resumed or shown, the phone field is prefilled
 * from the number held by the parent fragment.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.LoginMainFragment;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.proxy.LoginClickListenerHookProxy;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.hook.HookHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

public class LoginByVerCodeFragment extends AcBaseFragment<LoginPresenter> implements LoginContract.View  {
    public InputEditView phoneInputEditView;
    public InputEditView verCodeInputEditView;
    /**
     * Source of the shared current mobile phone; every use null-checks it before reading.
     */
    public LoginMainFragment parentFragment;

    @Override
    public String initViewLayout() {
        return "jy_sdk_login_by_vercode_fragment_layout";
    }

    @Override
    public void initViewById() {
        phoneInputEditView = (InputEditView) bindingView("jy_sdk_login_by_vercode_fragment_phoneInputEditView");
        verCodeInputEditView = (InputEditView) bindingView("jy_sdk_login_by_vercode_fragment_verCodeInputEditView");
        // Phone input accepts only digits and at most 11 of them; the format itself is still
        // judged by isPhoneNumber when login is tapped.
        phoneInputEditView.setEditTextDigits("0123456789");
        phoneInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number"));
        phoneInputEditView.setEditTextMaxLength(11);
        phoneInputEditView.setEditTextTextSize(isLandscape() ? 12.0F : 14.0F);
        phoneInputEditView.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        phoneInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        verCodeInputEditView.setEditTextDigits("0123456789");
        verCodeInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_input_verification_code"));
        // The cap of 4 matches the exact-length check in handleLoginClick, so 4 is both the most
        // that can be typed and the only accepted length.
        verCodeInputEditView.setEditTextMaxLength(4);
        verCodeInputEditView.setEditTextTextSize(isLandscape() ? 12.0F : 14.0F);
        verCodeInputEditView.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        verCodeInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        verCodeInputEditView.setRightTvText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_send_verification_code"));
        verCodeInputEditView.setRightTvTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_169bd5")));
        verCodeInputEditView.setRightTvTextSize(12.0F);
        verCodeInputEditView.setRightTvVisibility(View.VISIBLE);
        // Read only by checkoutCurrentMobilePhone, which prefills the phone field from it.
        parentFragment = parentFragment(LoginMainFragment.class);
    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_login_by_vercode_fragment_loginBtn", view -> handleLoginClick(view));
        if (verCodeInputEditView != null) {
            verCodeInputEditView.setRightTvOnClickListener(this::onSendVerifyCodeClick);
        }
        // Runs after bindingViewListener has attached handleLoginClick to the same button, and
        // gives the proxy the LoginDialog singleton.
        HookHelper.hookOnClickListener(bindingView("jy_sdk_login_by_vercode_fragment_loginBtn"), new LoginClickListenerHookProxy(LoginDialog.getInstance()));
    }

    /**
     * Checks run in a fixed order (empty phone, phone format, empty code, code length), and the
     * first failure shows its toast and returns with the button still enabled; for example a code
     * of "123" passes the empty check but has length 3, so the format-error toast is shown.
     */
    private void handleLoginClick(View view) {
        if (phoneInputEditView == null || verCodeInputEditView == null) {
            return;
        }
        phoneInputEditView.clearEditTextFocus();
        verCodeInputEditView.clearEditTextFocus();
        String phone = phoneInputEditView.getEditTextString();
        String verCode = verCodeInputEditView.getEditTextString();
        if (isEmpty(phone)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_empty"));
            return;
        }
        if (!isPhoneNumber(phone)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_format_error"));
            return;
        }
        if (isEmpty(verCode)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_verification_code_empty"));
            return;
        }
        if (verCode.length() != 4) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_verification_code_format_error"));
            return;
        }
        // Disabled before the request so repeated taps cannot send it twice; loginSuccess,
        // loginFail and cancelLoginSuccess set it back to enabled.
        setViewEnabled("jy_sdk_login_by_vercode_fragment_loginBtn", false);
        if (mPresenter != null) {
            mPresenter.loginByVerCode(phone, verCode);
        }
    }

    /**
     * Does nothing unless both inputs and the presenter exist; otherwise hands the phone EditText
     * and the send-code TextView to the base class's sendVerifyCode.
     */
    private void onSendVerifyCodeClick(View view) {
        if (phoneInputEditView == null || verCodeInputEditView == null || mPresenter == null) {
            return;
        }
        // 2: send-code type for login
        sendVerifyCode(2, phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView(), mPresenter);
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initPresenter() {
        // Each instance gets its own presenter over the LoginApiManager singleton.
        mPresenter = new LoginPresenter(LoginApiManager.getInstance());
    }

    /**
     * Only the change to visible triggers the prefill, and since hidden is false there, focus is
     * also requested.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkoutCurrentMobilePhone(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing isHidden() lets a fragment resumed while hidden get the number written in
        // without taking focus.
        checkoutCurrentMobilePhone(isHidden());
    }

    /**
     * Overwrites the phone field only when the shared value passes isPhoneNumber; any other value
     * leaves whatever is already typed.
     */
    private void checkoutCurrentMobilePhone(boolean hidden) {
        if (parentFragment != null) {
            String mobilePhone = parentFragment.getCurrentMobilePhone();
            if (isPhoneNumber(mobilePhone) && phoneInputEditView != null) {
                phoneInputEditView.setEditTextString(mobilePhone);
                if (!hidden) {
                    phoneInputEditView.requestEditTextFocus();
                }
            }
        }
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        LogUtils.d("手机短信登录-登录成功: " + userInfo.toString());
        setViewEnabled("jy_sdk_login_by_vercode_fragment_loginBtn", true);
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            phoneInputEditView.setEditTextString("");
            verCodeInputEditView.setEditTextString("");
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }
        LoginDialog.getInstance().clearAll();
    }

    @Override
    public void loginFail(int errorCode, String errorMsg) {
        LogUtils.e("手机短信登录-登录失败：code：" + errorCode + " | msg：" + errorMsg);
        // 1069: under-age player, exit the game
        if (errorCode == 1069) {
            // With no presenter the 1069 case falls through to the ordinary toast and button
            // re-enable below.
            if (mPresenter != null) {
                mPresenter.showUnderAgeExitGameView(getContextActivity(), errorMsg);
                // Returns without re-enabling the button because the whole login dialog is
                // cleared.
                LoginDialog.getInstance().clearAll();
                return;
            }
        }
        ToastUtils.showToast(getBaseContext(), errorMsg);
        setViewEnabled("jy_sdk_login_by_vercode_fragment_loginBtn", true);
    }

    @Override
    public void onBackPressedClick() {
        if (mPresenter != null) {
            mPresenter.cancelLoginByVerCode();
        }
    }

    @Override
    public void cancelLoginSuccess() {
        LogUtils.d("手机短信登录-取消登录成功");
        hideLoading();
        setViewEnabled("jy_sdk_login_by_vercode_fragment_loginBtn", true);
        LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }

    @Override
    public void cancelLoginFail(String errorMsg) {
        LogUtils.e("手机短信登录-取消登录失败：" + errorMsg);
    }

    @Override
    public void sendVerifyCodeSuccess() {
        LogUtils.d("手机短信登录-验证码发送成功");
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_send_verification_code_success_tip"));
    }

    @Override
    public void sendVerifyCodeFail(int errorCode, String errorMsg) {
        LogUtils.e("手机短信登录-验证码发送失败：code：" + errorCode + " | msg：" + errorMsg);
        // The fail tip is a format string into which the server's message is inserted.
        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_send_verification_code_fail_tip"), errorMsg));
        // Calls clearCuteDownTime on the same views sendVerifyCode used.
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }
    }
}
