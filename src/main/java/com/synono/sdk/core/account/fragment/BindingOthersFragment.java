/*
 * Shows whether the signed-in user has a WeChat and a QQ account bound, and lets them bind one
 * through third-party login. A click shows loading, sets isThirdLoginClick and starts the login
 * with an InnerThirdLoginListener that carries the type code. On success the listener compares the
 * returned union id with the user's stored ones. It then warns that the account is already bound,
 * asks before replacing an existing binding, or calls the presenter. The presenter answers through
 * bindingSuccess or bindingFail, which refresh stored data, navigate and notify the external
 * BindingListener.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.synono.sdk.core.account.api.BindingApiManager;
import com.synono.sdk.core.account.contract.BindingAccountContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.SlideMenuMainFragment;
import com.synono.sdk.core.account.presenter.BindingAccountPresenter;
import com.synono.sdk.core.base.auth.AuthProxy;
import com.synono.sdk.core.base.auth.listener.ThirdLoginListener;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.fragment.BaseFragment;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;

/**
 * The presenter is created in initPresenter, and its binding results come back through the
 * BindingAccountContract.View methods below.
 */
public class BindingOthersFragment extends AcBaseFragment<BindingAccountPresenter> implements BindingAccountContract.View {

    /**
     * Stays null when this fragment is not hosted inside a SlideMenuMainFragment; back navigation
     * and the post-binding switch are then skipped.
     */
    public SlideMenuMainFragment parentFragment;
    /**
     * Kept so that a second login success while the exchange dialog is open does not stack another
     * dialog; it is cleared when the dialog is dismissed.
     */
    public ConfirmDialog confirmDialog;
    /**
     * Set when a login starts. onResume hides loading for it, because coming back from the
     * external login screen resumes this fragment even if no finish callback has arrived.
     */
    public boolean isThirdLoginClick = false;

    @Override
    public String initViewLayout() {
        return "jy_sdk_binding_others_fragment_layout";
    }

    @Override
    public void initViewById() {
        // Status tips are filled here and again on resume and on unhide, so they show bindings
        // made while the user was away.
        initData();

        activeViewVisible("jy_sdk_top_bar_titleTv", View.VISIBLE);
        setText("jy_sdk_top_bar_titleTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_binding_others"));
        // Both rows stay hidden unless app info exists and enables that login; a null AppInfo
        // hides both.
        boolean isShowWxLogin = false;
        boolean isShowQqLogin = false;
        AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
        if (appInfo != null) {
            isShowWxLogin = appInfo.isOpenWXLogin();
            isShowQqLogin = appInfo.isOpenQQLogin();
        }
        activeViewVisible("jy_sdk_binding_others_fragment_wxRl", isShowWxLogin ? View.VISIBLE : View.GONE);
        activeViewVisible("jy_sdk_binding_others_fragment_qqRl", isShowQqLogin ? View.VISIBLE : View.GONE);
        parentFragment = parentFragment(SlideMenuMainFragment.class);
    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_binding_others_fragment_qqIv", v -> onQqLoginClick(v));
        bindingViewListener("jy_sdk_binding_others_fragment_wxIv", v -> onWxLoginClick(v));
        // The close icon is hidden and back is wired only when nested; a standalone instance gets
        // no back listener here.
        if (parentFragment != null) {
            activeViewVisible("jy_sdk_top_bar_closeIv", View.GONE);
            bindingViewListener("jy_sdk_top_bar_backIv", v -> onBackClick(v));
        }
    }

    private void initData() {
        // With no current user the status tips keep whatever the layout defines.
        UserInfo currentUserInfo = UserHelper.getInstance().getCurrentUserInfo();
        if (currentUserInfo != null) {
            // Bound status comes from the open id, not the union id. For example, a user with a QQ
            // open id and an empty WeChat open id shows QQ as bound and WeChat as not bound.
            boolean isWxAccount = !isEmpty(currentUserInfo.getWXOpenId());
            boolean isQqAccount = !isEmpty(currentUserInfo.getQQOpenId());
            if (isWxAccount) {
                setText("jy_sdk_binding_others_fragment_wxStatusTipTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_has_binding"));
                setBackground("jy_sdk_binding_others_fragment_wxStatusTipTv", ResourcesUtils.getDrawableId(getBaseContext(), "jy_sdk_tl_tr_br_corner_8_fffc524d_shape"));
            } else {
                setText("jy_sdk_binding_others_fragment_wxStatusTipTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_not_binding"));
                setBackground("jy_sdk_binding_others_fragment_wxStatusTipTv", ResourcesUtils.getDrawableId(getBaseContext(), "jy_sdk_tl_tr_br_corner_8_90000000_shape"));
            }
            if (isQqAccount) {
                setText("jy_sdk_binding_others_fragment_qqStatusTipTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_has_binding"));
                setBackground("jy_sdk_binding_others_fragment_qqStatusTipTv", ResourcesUtils.getDrawableId(getBaseContext(), "jy_sdk_tl_tr_br_corner_8_fffc524d_shape"));
            } else {
                setText("jy_sdk_binding_others_fragment_qqStatusTipTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_not_binding"));
                setBackground("jy_sdk_binding_others_fragment_qqStatusTipTv", ResourcesUtils.getDrawableId(getBaseContext(), "jy_sdk_tl_tr_br_corner_8_90000000_shape"));
            }
        }
    }

    // Login type codes: 2 = WeChat, 3 = QQ
    private void onQqLoginClick(View view) {
        // Loading stays up until onFinish or the next onResume clears it.
        showLoading();
        isThirdLoginClick = true;
        // Code 3 tells the listener this result belongs to QQ, which drives the type label and the
        // bind type.
        AuthProxy.getInstance().loginQQ(getBaseContext(), new InnerThirdLoginListener(3));
    }

    private void onWxLoginClick(View v) {
        showLoading();
        isThirdLoginClick = true;
        AuthProxy.getInstance().loginWX(getBaseContext(), new InnerThirdLoginListener(2));
    }

    private void onBackClick(View v) {
        // Safe to dereference because this handler is only registered when parentFragment is
        // non-null.
        parentFragment.switchFragment("fragment_of_account_center");
    }

    @Override
    public void adapterViewToScreen(Activity activity) {
    }

    @Override
    public void initPresenter() {
        mPresenter = new BindingAccountPresenter(BindingApiManager.getInstance());
    }

    @Override
    public void sendVerifyCodeFail(int code, String msg) {
    }

    @Override
    public void sendVerifyCodeSuccess() {
    }

    /**
     * Stores the returned user, returns to the account center when nested, and then informs the
     * host app's listener if one is registered.
     */
    @Override
    public void bindingSuccess(UserInfo userInfo) {
        LogUtils.d("绑定成功");
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_binding_success"));
        UserDBHelper.updateUserInfo(userInfo);
        if (parentFragment != null) {
            parentFragment.switchFragment("fragment_of_account_center");
        }
        BindingListener bindingListener = ResultCallback.getInstance().getBindingListener();
        if (bindingListener != null) {
            bindingListener.onBindingSuccess(userInfo);
        }
    }

    @Override
    public void bindingFail(int code, String msg) {
        LogUtils.e("绑定失败：code：" + code + " | msg：" + msg);
        // The localized failure text takes the server message as its format argument.
        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_binding_fail"), msg));
        BindingListener bindingListener = ResultCallback.getInstance().getBindingListener();
        if (bindingListener != null) {
            bindingListener.onBindingFailure(code, msg);
        }
    }

    /**
     * Switching fragments by show and hide does not call onResume, so the status tips are
     * refreshed here when the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        if (isThirdLoginClick) {
            isThirdLoginClick = false;
            hideLoading();
        }
    }

    @Override
    public void onBackPressedClick() {
    }

    /**
     * Inner class so its callbacks can reach the fragment's presenter, dialog field and loading
     * state; loginType is fixed per login attempt.
     */
    public class InnerThirdLoginListener implements ThirdLoginListener {

        public int loginType;

        public InnerThirdLoginListener(int loginType) {
            this.loginType = loginType;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            LogUtils.d("第三方登录-登录成功：" + bundle.toString());

            // Missing bundle keys yield null; a null union id skips every duplicate check below.
            String openId = bundle.getString("openid");
            String unionId = bundle.getString("unionid");
            String nickname = bundle.getString("nickname");
            String profileUrl = bundle.getString("headimgurl");

            // With no current user the checks are skipped and binding proceeds directly.
            UserInfo currentUserInfo = UserHelper.getInstance().getCurrentUserInfo();
            if (currentUserInfo != null) {
                String wxUnionId = currentUserInfo.getWXUnionId();
                String qqUnionId = currentUserInfo.getQQUnionId();

                // Only a non-empty union id is compared against the stored ones.
                if (!isEmpty(unionId)) {
                    String type = ResourcesUtils.getStringFromResources(getBaseContext(), loginType == 2 ? "jy_sdk_wechat" : "jy_sdk_qq");
                    // A match against either stored union id counts as already bound, whichever
                    // login type produced it; the toast names this login's type.
                    if (unionId.equals(wxUnionId) || unionId.equals(qqUnionId)) {
                        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_account_has_binding"), type));
                        return;
                    }

                    // Replacement applies when this type's slot already holds a different union
                    // id. For example, with loginType 2, a stored WeChat id "A" and a new id "B",
                    // the user is asked first; with an empty stored id the code binds directly.
                    boolean isExchangeBinding = false;
                    if ((loginType == 2) && !isEmpty(wxUnionId) && !unionId.equals(wxUnionId)) {
                        isExchangeBinding = true;
                    } else if ((loginType == 3) && !isEmpty(qqUnionId) && !unionId.equals(qqUnionId)) {
                        isExchangeBinding = true;
                    }
                    if (isExchangeBinding) {
                        // Ignores a repeated success while a confirmation is still open.
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            return;
                        }

                        String title = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_exchange_binding_tip");
                        String msg = String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_exchange_binding_content"), type);
                        String cancelText = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_exchange_binding_cancel");
                        String confirmText = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_exchange_binding_confirm");

                        confirmDialog = new ConfirmDialog.Builder(BaseFragment.getContextActivity())
                                .setTitle(title)
                                .setMsg(msg)
                                .setCancelText(cancelText)
                                .setConfirmText(confirmText)
                                .setCancelCilck(v -> LogUtils.i( String.format("取消换绑,当前换绑类型：%s", type)))
                                .setConfirmClick(v -> exchangeBinding(type, openId, unionId, nickname, profileUrl, v))
                                .build();
                        // Clearing the field on dismiss lets a later login open a new dialog.
                        confirmDialog.setOnDismissListener(dialog -> onConfirmDialogDismiss(dialog));
                        confirmDialog.show();
                        return;
                    }
                }
            }

            if (mPresenter != null) {
                int bindType;
                // Maps 2 to 2 and 3 to 3, and falls back to 2 for any other code.
                switch (loginType) {
                    case 2:
                        bindType = 2;
                        break;
                    case 3:
                        bindType = 3;
                        break;
                    default:
                        bindType = 2;
                }
                // The outcome arrives asynchronously through bindingSuccess or bindingFail.
                mPresenter.binding(bindType, 0, null, null, openId, unionId, nickname, profileUrl);
            }
        }

        private void exchangeBinding(String type, String openId, String unionId, String nickname, String profileUrl, View v) {
            LogUtils.d( String.format("确定换绑,当前换绑类型：%s", type));
            if (mPresenter != null) {
                // Same mapping as in onSuccess, so confirmed replacements bind with the same type
                // as direct bindings.
                int bindType;
                switch (loginType) {
                    case 2:
                        bindType = 2;
                        break;
                    case 3:
                        bindType = 3;
                        break;
                    default:
                        bindType = 2;
                }
                mPresenter.binding(bindType, 0, null, null, openId, unionId, nickname, profileUrl);
            }
        }

        private void onConfirmDialogDismiss(DialogInterface dialog) {
            confirmDialog = null;
        }

        @Override
        public void onFailure(int code, String msg) {
            LogUtils.e("第三方登录-登录失败：code：" + code + " | msg：" + msg);
            // A login failure is surfaced like a binding failure: a toast plus the external
            // failure callback.
            bindingFail(code, msg);
        }

        @Override
        public void onCancel() {
            // Nothing is hidden here; loading is cleared by onFinish or on resume.
            LogUtils.i( "第三方登录-登录取消");
        }

        @Override
        public void onFinish() {
            LogUtils.i( "第三方登录-登录结束");
            // Resetting the flag stops the next onResume from calling hideLoading again.
            hideLoading();
            isThirdLoginClick = false;
        }
    }
}
