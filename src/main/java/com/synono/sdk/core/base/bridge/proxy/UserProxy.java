/*
 * Runs the SDK account flow. login stores the listener and, when visitor login is on, first
 * requests a temp account behind a loading dialog. It then calls startLogin, which picks login or
 * switching mode, loads locally stored users and lets InnerGetUserInfoListListener choose a
 * dialog. Both logout methods set a flag so the next login opens in switching mode. Binding,
 * real-name checks and tips each open a singleton dialog.
 */
package com.synono.sdk.core.base.bridge.proxy;

import android.app.Activity;

import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.view.AboutWXLoginTipDialog;
import com.synono.sdk.core.account.view.BindingMobileDialog;
import com.synono.sdk.core.account.view.LoginByRecordsDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.account.view.LoginTransferDialog;
import com.synono.sdk.core.account.view.RealNameAuthDialog;
import com.synono.sdk.core.account.view.RealNameAuthFailureTipDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户实现层
 */
public class UserProxy extends IUserProxy {

    /**
     * Null until a request returns a non-empty map; that map's user_id value, which may be null if
     * the key is absent; or empty after a failed request. An empty success map keeps the previous
     * value.
     */
    public String tempUserId;
    public boolean hasShowed = false;
    /**
     * Set by either logout and consumed by the next startLogin.
     */
    public boolean isLogouted = false;

    @Override
    public String getTempUserId() {
        return tempUserId;
    }

    @Override
    public void login(Activity activity, LoginListener listener) {
        super.login(activity, listener);
        LogUtils.d("开始登录");
        if (AppInfoHelper.getInstance().getAppInfo().isOpenVisitorLogin()) {
            // 开启访客登录，获取临时用户id
            showLoadingDialog();
            HashMap<String, String> params = new HashMap<>();
            // The request sends an empty map after assignBaseParams has filled it.
            CommonApiManager.getInstance().getTempAccount(CommonApiManager.getInstance().assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> accountMap) {
                    LogUtils.d(String.format("获取临时账号信息成功：%s", String.valueOf(accountMap)));
                    if (accountMap != null && !accountMap.isEmpty()) {
                        tempUserId = accountMap.get("user_id");
                    }
                }

                @Override
                public void onFailure(int code, Throwable error) {
                    LogUtils.e(String.format("获取临时账号信息失败：code：%s | error：%s", code, error.getMessage()));
                    // Reset on failure so an id from an earlier call is not reported.
                    tempUserId = "";
                }

                @Override
                public void onFinish() {
                    // 移除加载loading
                    removeLoadingDialog();
                    // Login continues here rather than in onSuccess, so it goes ahead whether or
                    // not the temp account request succeeded.
                    startLogin();
                }
            });
            // Return here so startLogin does not run twice.
            return;
        }

        startLogin();
    }

    private void startLogin() {
        // 获取本地User用户列表信息
        int actionType;
        // Example: after logout(), login() gets SWITCHING and the flag is cleared, so a second
        // login() gets LOGIN again.
        if (isLogouted) {
            actionType = ACTION_TYPE_OF_SWITCHING;
            isLogouted = false;
        } else {
            actionType = ACTION_TYPE_OF_LOGIN;
        }
        UserDBHelper.getUserInfoList(new InnerGetUserInfoListListener(actionType));
    }

    @Override
    public void switching() {
        super.switching();
        LogUtils.i("切换账号");
        // Always opens in switching mode and leaves isLogouted untouched.
        UserDBHelper.getUserInfoList(new InnerGetUserInfoListListener(ACTION_TYPE_OF_SWITCHING));
    }

    @Override
    public void logout(Activity activity) {
        super.logout(activity);
        LogUtils.i("SDK内退出登录");
        isLogouted = true;
        try {
            // This form stores no listener itself. The result goes to whatever listener was last
            // stored by login's companion logout(activity, listener).
            ResultCallback.getInstance().getLogoutListener().onLogoutSuccess();
        } catch (Exception e) {
            // Reached when onLogoutSuccess throws, and reports that exception's message with code
            // -1.
            ResultCallback.getInstance().getLogoutListener().onLogoutFailure(-1, e.getMessage());
        }
    }

    @Override
    public void logout(Activity activity, LogoutListener listener) {
        // The new listener is stored first, so the callbacks below reach it.
        super.logout(activity, listener);
        LogUtils.i("注销账号");
        isLogouted = true;
        try {
            ResultCallback.getInstance().getLogoutListener().onLogoutSuccess();
        } catch (Exception e) {
            ResultCallback.getInstance().getLogoutListener().onLogoutFailure(-1, e.getMessage());
        }
    }

    @Override
    public void binding(UserInfo info) {
        super.binding(info);
        LogUtils.d("绑定手机");
        // The singleton dialog receives the user info before it is shown.
        BindingMobileDialog.getInstance().setUserInfo(info).show();
    }

    @Override
    public void realNameAuth(UserInfo info) {
        super.realNameAuth(info);
        LogUtils.d("实名认证");
        RealNameAuthDialog.getInstance().setUserInfo(info).show();
    }

    @Override
    public void clearAccount() {
        super.clearAccount();
    }

    @Override
    public void showAboutWXLoginTip(Activity activity) {
        super.showAboutWXLoginTip(activity);
        // The dialog singleton is fetched with the calling activity.
        AboutWXLoginTipDialog.getInstance(activity).show();
    }

    @Override
    public void showRealNameAuthFailureTip(Activity activity, UserInfo info) {
        super.showRealNameAuthFailureTip(activity, info);
        RealNameAuthFailureTipDialog.getInstance(activity).setUserInfo(info).show();
    }

    /**
     * 获取账号信息监听
     */
    public class InnerGetUserInfoListListener implements UserDBHelper.GetUserInfoListListener {

        /**
         * Fixed when the listener is created and used only to choose the dialog.
         */
        public int actionType;

        public InnerGetUserInfoListListener(int actionType) {
            this.actionType = actionType;
            // Creating the listener clears the account in ResultCallback, so every user-list
            // lookup starts from a cleared account.
            ResultCallback.getInstance().clearAccount();
        }

        @Override
        public void onSuccess(List<UserInfo> datas) {
            // A null or empty list shows the plain login dialog regardless of the action type.
            if (datas == null || datas.isEmpty()) {
                // 无用户信息登录，展示登录弹框
                LoginDialog.getInstance().show();
                return;
            }

            switch (actionType) {
                case ACTION_TYPE_OF_LOGIN:
                    // 登录，展示登录中转弹框
                    LoginTransferDialog.getInstance().setDatas(datas).show();
                    break;
                case ACTION_TYPE_OF_SWITCHING:
                    // 切换，展示历史登录信息弹框
                    LoginByRecordsDialog.getInstance().setDatas(datas).show();
                    break;
                default:
                    // Any other action type falls back to the plain login dialog.
                    LoginDialog.getInstance().show();
                    break;
            }
        }

        /**
         * A failed lookup is treated like an empty list.
         */
        @Override
        public void onFailure(Throwable throwable) {
            // 获取失败，展示登录弹框
            LoginDialog.getInstance().show();
        }
    }


}
