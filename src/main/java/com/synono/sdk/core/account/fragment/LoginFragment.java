/*
 * Lets a user log in with a password and either a phone number or a platform account name, inside
 * the parent LoginMainFragment. Views and the parent are bound in initViewById, listeners in
 * initListener and the LoginPresenter in initPresenter. Every edit of the account field is pushed
 * into the parent's current mobile phone, which the SMS-code fragment reads to prefill its own
 * phone field. A login tap validates the inputs, picks the login type, passes a base-class
 * image-code and frequency gate, then calls the presenter, whose callbacks restore the button.
 * Forget-password hides the login dialog and opens FindPasswordDialog.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.LoginMainFragment;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.proxy.LoginClickListenerHookProxy;
import com.synono.sdk.core.account.view.FindPasswordDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.hook.HookHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

public class LoginFragment extends AcBaseFragment<LoginPresenter> implements LoginContract.View {
    public InputEditView accountInputEditView;
    public InputEditView passwordInputEditView;
    public LoginMainFragment parentFragment;

    @Override
    public String initViewLayout() {
        return "jy_sdk_login_fragment_layout";
    }

    @Override
    public void initViewById() {
        accountInputEditView = (InputEditView) bindingView("jy_sdk_login_fragment_accountInputEditView");
        passwordInputEditView = (InputEditView) bindingView("jy_sdk_login_fragment_passwordInputEditView");
        // Account and password both accept only ASCII letters and digits; the visible-password
        // input type keeps the account shown in clear text.
        accountInputEditView.setEditTextDigits("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        accountInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_input_phone_number_or_account"));
        accountInputEditView.setEditTextTextSize(isLandscape() ? 12.0F : 14.0F);
        accountInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        accountInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        passwordInputEditView.setEditTextDigits("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        passwordInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_input_password"));
        // No cap is set on the account, but the password is capped at 20 here and must be at least
        // 6 long in handlePasswordLoginClick, so 6 to 20 characters pass.
        passwordInputEditView.setEditTextMaxLength(20);
        passwordInputEditView.setEditTextTextSize(isLandscape() ? 12.0F : 14.0F);
        passwordInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        passwordInputEditView.setRightTvText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_forget_password"));
        passwordInputEditView.setRightTvTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_fc524d")));
        passwordInputEditView.setRightTvTextSize(12.0F);
        passwordInputEditView.setRightTvVisibility(View.VISIBLE);
        parentFragment = parentFragment(LoginMainFragment.class);
    }

    @Override
    public void initListener() {
        accountInputEditView.setTextWatcherListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Fires on each edit, so the parent always holds the latest account text, whether or
            // not it is a phone number.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (parentFragment != null) {
                    parentFragment.setCurrentMobilePhone(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bindingViewListener("jy_sdk_login_fragment_loginBtn", view -> handlePasswordLoginClick(view));
        if (passwordInputEditView != null) {
            passwordInputEditView.setRightTvOnClickListener(this::onForgetPasswordClick);
        }
        HookHelper.hookOnClickListener(bindingView("jy_sdk_login_fragment_loginBtn"), new LoginClickListenerHookProxy(LoginDialog.getInstance()));
    }

    /**
     * Validation order is empty account, empty password, then password length; for example "abc12"
     * has length 5, fails the length check and shows the format-error toast.
     */
    private void handlePasswordLoginClick(View view) {
        if (accountInputEditView == null || passwordInputEditView == null) {
            return;
        }
        accountInputEditView.clearEditTextFocus();
        passwordInputEditView.clearEditTextFocus();
        String account = accountInputEditView.getEditTextString();
        String password = passwordInputEditView.getEditTextString();
        if (isEmpty(account)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_account_empty"));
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

        // 5: mobile phone login, 4: platform account login
        int loginType;
        if (isPhoneNumber(account)) {
            LogUtils.d("当前登录类型：手机号码");
            loginType = 5;
        } else {
            LogUtils.d("当前登录类型：平台账号");
            loginType = 4;
        }

        // When the image-code view is hidden, the frequency check can block the login; when it is
        // shown, the entered image code must match instead. Either block returns with the button
        // still enabled.
        if ((!isImgCodeShow() && checkLoginIsFrequently()) || (isImgCodeShow() && !checkImgCodeIsMatch())) {
            return;
        }
        // Counted only for attempts that pass every check and are about to reach the presenter.
        clickLoginTime++;
        setViewEnabled("jy_sdk_login_fragment_loginBtn", false);
        // The same account string goes into the phone argument for type 5 and into the account
        // argument for type 4; the other arguments match.
        if (loginType == 5) {
            if (mPresenter != null) {
                mPresenter.login(getBaseContext(), null, null, null, null, loginType, account, null, password);
            }
        } else if (loginType == 4) {
            if (mPresenter != null) {
                mPresenter.login(getBaseContext(), null, null, null, null, loginType, null, account, password);
            }
        }
    }

    /**
     * Only a value that passes isPhoneNumber is carried into FindPasswordDialog; an account name
     * is replaced by an empty string.
     */
    private void onForgetPasswordClick(View view) {
        String mobilePhone = accountInputEditView.getEditTextString();
        if (isPhoneNumber(mobilePhone)) {
            LogUtils.d("当前找回密码类型：手机号码");
        } else {
            LogUtils.d("当前找回密码类型：平台账号");
            mobilePhone = "";
        }
        // The login dialog is hidden before the find-password dialog is shown.
        LoginDialog.getInstance().hide();
        FindPasswordDialog.getInstance().setCurrentMobilePhone(mobilePhone).show();
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initPresenter() {
        mPresenter = new LoginPresenter(LoginApiManager.getInstance());
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        LogUtils.d("账号密码登录-登录成功: " + userInfo.toString());
        setViewEnabled("jy_sdk_login_fragment_loginBtn", true);
        if (accountInputEditView != null) {
            accountInputEditView.setEditTextString("");
        }
        if (passwordInputEditView != null) {
            passwordInputEditView.setEditTextString("");
        }
        LoginDialog.getInstance().clearAll();
    }

    @Override
    public void loginFail(int errorCode, String errorMsg) {
        LogUtils.e("账号密码登录-登录失败：code：" + errorCode + " | msg：" + errorMsg);
        // 1069: under-age player, exit the game
        if (errorCode == 1069) {
            // With no presenter the 1069 case falls through to the ordinary re-enable and toast.
            if (mPresenter != null) {
                mPresenter.showUnderAgeExitGameView(getContextActivity(), errorMsg);
                LoginDialog.getInstance().clearAll();
                return;
            }
        }
        setViewEnabled("jy_sdk_login_fragment_loginBtn", true);
        ToastUtils.showToast(getBaseContext(), errorMsg);
    }

    @Override
    public void onBackPressedClick() {
        if (mPresenter != null) {
            mPresenter.cancelLogin();
        }
    }

    @Override
    public void cancelLoginSuccess() {
        LogUtils.d("账号密码登录-取消登录成功");
        hideLoading();
        setViewEnabled("jy_sdk_login_fragment_loginBtn", true);
        LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }

    @Override
    public void cancelLoginFail(String errorMsg) {
        LogUtils.e("账号密码登录-取消登录失败：" + errorMsg);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (accountInputEditView != null) {
                accountInputEditView.requestEditTextFocus();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            if (accountInputEditView != null) {
                accountInputEditView.requestEditTextFocus();
            }
        }
    }

    @Override
    public void sendVerifyCodeSuccess() {

    }

    @Override
    public void sendVerifyCodeFail(int errorCode, String errorMsg) {

    }
}
