/*
 * Shows the quick-register screen. It is filled with the temporary user id from JYBridge and a
 * random six-character password, checks the password the player may edit, and submits both through
 * LoginPresenter as login type 6. The register button is disabled on submit and enabled again in
 * the success, fail and cancel callbacks. On success the credentials are saved as a picture at
 * once or offered in a dialog, then LoginDialog is cleared. The fields are refilled each time the
 * fragment is shown again, and on resume when the temp id has changed.
 */
package com.synono.sdk.core.account.fragment;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;

import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.proxy.LoginClickListenerHookProxy;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.account.view.SaveAccountPictureDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.fragment.BaseFragment;
import com.synono.sdk.openapi.base.open.hook.HookHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.permission.PermissionCheckUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

import java.security.SecureRandom;

/**
 *  快速注册页面
 */
public class AccountRegisterFragment extends AcBaseFragment<LoginPresenter> implements LoginContract.View {

    //账号(userId)
    public InputEditView userIdInputEditView;

    //密码{6-20位英文字母、数字}
    public InputEditView passwordInputEditView;

    /**
     * Built and shown only on success when storage permissions are missing.
     */
    public SaveAccountPictureDialog saveAccountPictureDialog;

    @Override
    public String initViewLayout() {
        return "jy_sdk_account_register_fragment_layout";
    }

    @Override
    public void initViewById() {
        userIdInputEditView = (InputEditView) bindingView("jy_sdk_account_register_fragment_userIdInputEditView");
        passwordInputEditView = (InputEditView) bindingView("jy_sdk_account_register_fragment_passwordInputEditView");

        // The user id is read-only (grey, not focusable) and can only be copied by long press.
        userIdInputEditView.setEditTextTextColor(Color.GRAY);
        userIdInputEditView.getEditTextView().setFocusableInTouchMode(false);
        userIdInputEditView.getEditTextView().setFocusable(false);
        userIdInputEditView.getEditTextView().setOnLongClickListener(view -> {
            if (userIdInputEditView != null) {
                copyStr("user id", userIdInputEditView.getEditTextString());
                ToastUtils.showToast(BaseFragment.getBaseContext(),ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_copy_success"));
            }
            // Returning false leaves the long click unconsumed, so other long-click handling on
            // the view still runs.
            return false;
        });

        // Limits typed input to letters and digits, at most 20 characters. The visible-password
        // input type shows the text in clear so the player can note it.
        passwordInputEditView.setEditTextDigits("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        passwordInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_password_rules"));
        passwordInputEditView.setEditTextMaxLength(20);
        passwordInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        passwordInputEditView.setEditTextInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordInputEditView.setEditTextTextColor(BaseFragment.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseFragment.getBaseContext(), "jy_sdk_color_222222")));

        // Runs after the views are bound, since it writes into them.
        initUserData();
    }

    @Override
    public void initListener() {
        //普通点击事件
        bindingViewListener("jy_sdk_account_register_fragment_registerBtn", (View view) -> onRegisterClick(view));
        //hook点击事件
        HookHelper.hookOnClickListener(bindingView("jy_sdk_account_register_fragment_registerBtn"),
                new LoginClickListenerHookProxy(LoginDialog.getInstance()));
    }

    @Override
    public void initPresenter() {
        //初始化Presenter
        mPresenter = new LoginPresenter(LoginApiManager.getInstance());
    }

    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    /**
     * 点击注册按钮监听
     *
     * @param view 注册按钮
     */
    private void onRegisterClick(View view) {
        if (userIdInputEditView == null || passwordInputEditView == null) {
            return;
        }
        // Clearing focus first ends editing before the text is read.
        passwordInputEditView.clearEditTextFocus();
        String password = passwordInputEditView.getEditTextString();
        //密码为空的情况处理
        if (isEmpty(password)) {
            ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_password_empty"));
            return;
        }
        //密码长度不满足要求的情况处理
        if (password.length() < 6) {
            ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_password_format_error"));
            return;
        }

        // Disabled to block repeated submits while the request runs.
        setViewEnabled("jy_sdk_account_register_fragment_registerBtn", false);
        if (mPresenter != null) {
            //登录类型 6：快速注册
            mPresenter.login(BaseFragment.getBaseContext(), null, null, null, null, 6, null, userIdInputEditView.getEditTextString(), password);
        }
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        LogUtils.d("快速注册成功: " + userInfo.toString());
        setViewEnabled("jy_sdk_account_register_fragment_registerBtn", true);

        // The credentials picture is saved at once when both storage permissions are already
        // granted. Otherwise the save dialog shows it and asks for them when the player saves.
        if (PermissionCheckUtils.hasPermissions(BaseFragment.getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Both stay empty if their views are gone, and the save is then skipped.
            String userId = "";
            String password = "";
            if (userIdInputEditView != null) {
                userId = userIdInputEditView.getEditTextString();
            }
            if (passwordInputEditView != null) {
                password = passwordInputEditView.getEditTextString();
            }
            if (!isEmpty(userId) && !isEmpty(password)) {
                LoginDialog.getInstance().saveAccountPictureToCamera(userId, password);
            }
        } else {
            saveAccountPictureDialog = SaveAccountPictureDialog.Builder.create(BaseFragment.getContextActivity())
                    .setAccount(userIdInputEditView.getEditTextString()).setPassword(passwordInputEditView.getEditTextString()).build();
            saveAccountPictureDialog.show();
        }
        // Runs on both branches, after the dialog or the save has already taken the credentials.
        LoginDialog.getInstance().clearAll();
    }

    @Override
    public void sendVerifyCodeSuccess() {

    }

    @Override
    public void sendVerifyCodeFail(int code, String msg) {

    }

    @Override
    public void loginFail(int code, String msg) {
        // Logs the code, but the player is shown only the message.
        LogUtils.e("快速注册失败：code：" + code + " | msg：" + msg);
        setViewEnabled("jy_sdk_account_register_fragment_registerBtn", true);

        ToastUtils.showToast(BaseFragment.getBaseContext(), msg);
    }

    @Override
    public void cancelLoginSuccess() {
        LogUtils.d("取消快速注册成功");
        // Hides loading, enables the button again and tells the app's login listener, if one is
        // set, that login was cancelled.
        hideLoading();
        setViewEnabled("jy_sdk_account_register_fragment_registerBtn", true);
        LoginListener listener = ResultCallback.getInstance().getLoginListener();
        if (listener != null) {
            listener.onLoginCancel();
        }
    }

    @Override
    public void cancelLoginFail(String msg) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refills every time the fragment becomes visible, which replaces any typed password with
        // a new random one.
        if (!hidden) {
            initUserData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refills on resume only for a new temp account, so a typed or just registered password
        // stays.
        if (userIdInputEditView != null && !userIdInputEditView.getEditTextString().equals(JYBridge.getInstance().getTempUserId())) {
            initUserData();
        }
    }

    /**
     * 初始化用户信息
     */
    private void initUserData() {
        // When there is no temp user id, both fields keep their current text.
        String userId = JYBridge.getInstance().getTempUserId();
        if (!isEmpty(userId)) {
            if (userIdInputEditView != null) {
                userIdInputEditView.setEditTextString(userId);
            }
            //随机生成6位密码
            StringBuilder passwordBuilder = new StringBuilder();
            // Six picks from 36 lowercase letters and digits. For example, index 10 gives 'a'.
            // Every character is allowed by the field's digit filter, and six of them meet the
            // minimum checked in onRegisterClick.
            for (int i = 0; i < 6; i++) {
                String alphabet="0123456789abcdefghijklmnopqrstuvwxyz";
                SecureRandom random= new SecureRandom();
                int index=random.nextInt(alphabet.length());
                passwordBuilder.append(alphabet.charAt(index));
            }
            if (passwordInputEditView != null) {
                passwordInputEditView.setEditTextString(passwordBuilder.toString());
            }
        }

    }

}
