/*
 * Base UserBase layer for the account proxy. login and the listener form of logout store their
 * listeners in the ResultCallback singleton, and clearAccount forwards to it. The other operations
 * are empty hooks for subclasses, which call them through super before their own work. A loading
 * dialog is shown and removed on the UI thread of the activity that JYSDK currently reports.
 */
package com.synono.sdk.core.base.bridge.proxy;

import android.app.Activity;

import com.synono.sdk.core.base.bridge.base.UserBase;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.LoadingDialog;

/**
 * 用户层代理
 */
public abstract class IUserProxy implements UserBase {

    /**
     * These values select which dialog UserProxy shows after loading stored users. They are
     * compile-time constants, so they also work as switch case labels.
     */
    public final int ACTION_TYPE_OF_LOGIN = 1;
    public final int ACTION_TYPE_OF_SWITCHING = 2;

    /**
     * The dialog is reused while it is showing and set back to null on removal. Both steps run
     * only on the UI thread through runOnUiThread.
     */
    public LoadingDialog loadingDialog;

    @Override
    public void login(Activity activity, LoginListener listener) {
        // Subclasses call this first, so the listener is registered before any login dialog
        // appears.
        ResultCallback.getInstance().setLoginListener(listener);
    }

    @Override
    public void switching() {

    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void logout(Activity activity, LogoutListener listener) {
        ResultCallback.getInstance().setLogoutListener(listener);
    }

    @Override
    public void binding(UserInfo info) {

    }

    @Override
    public void realNameAuth(UserInfo info) {

    }

    @Override
    public void clearAccount() {
        ResultCallback.getInstance().clearAccount();
    }

    @Override
    public void showAboutWXLoginTip(Activity activity) {

    }

    @Override
    public void showRealNameAuthFailureTip(Activity activity, UserInfo info) {

    }

    /**
     * 显示等待loadingDialog
     */
    public void showLoadingDialog() {
        Activity activity = JYSDK.getInstance().getContextActivity();
        if (activity != null) {
            // If no current activity is available, nothing is shown and the call is silently
            // dropped.
            activity.runOnUiThread(() -> displayLoadingDialog(activity));
        }
    }

    private void displayLoadingDialog(Activity activity) {
        // Reusing the existing instance means repeated show calls update one dialog instead of
        // stacking new ones.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.showDialog(ResourcesUtils.getStringFromResources(activity, "jy_sdk_loading_tip"));
    }

    /**
     * 移除等待loadingDialog
     */
    public void removeLoadingDialog() {
        Activity activity = JYSDK.getInstance().getContextActivity();
        if (activity != null) {
            activity.runOnUiThread(this::dismissLoadingDialog);
        }
    }

    /**
     * The null check makes extra remove calls harmless. Clearing the field makes the next show
     * build a new dialog for whatever activity is current then.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.removeOnBackPressedListener();
            loadingDialog.removeDiaog();
            loadingDialog = null;
        }
    }
}
