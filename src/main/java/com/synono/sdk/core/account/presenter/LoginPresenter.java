/*
 * Drives three login paths. login sends identity fields with a caller-given type, loginByVerCode
 * sends a phone number and SMS code, and loginByRecords re-logs in from a saved record's token.
 * Each path shows loading, sends its map through assignBaseParams, and reports to both the
 * attached view and the LoginListener held by ResultCallback. On success it builds a UserInfo from
 * the response map, using the caller's type, 5 or 4 as the login type. The cancel methods only
 * forward to the matching API manager. showUnderAgeExitGameView shows one confirm-only dialog at a
 * time whose button logs out through JYBridge.
 */
package com.synono.sdk.core.account.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.presenter.base.CoreBasePresenter;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录Presenter
 */
public class LoginPresenter extends CoreBasePresenter<LoginContract.View> implements LoginContract.Presenter {
    /**
     * Used by login, loginByVerCode and their cancel methods; loginByRecords and
     * cancelLoginByRecords use the CommonApiManager singleton instead.
     */
    public LoginApiManager mLoginApiManager;
    /**
     * Static, so it is shared by every LoginPresenter; non-null means a dialog is showing, and the
     * dismiss listener resets it to null so a later call can show a new one.
     */
    public static ConfirmDialog mConfirmDialog;

    public LoginPresenter(LoginApiManager loginApiManager) {
        this.mLoginApiManager = loginApiManager;
    }

    @Override
    public void login(Context context, String openId, String unionId, String nickname, String avatar, final int type, String phoneNumber, String userId, String password) {
        if (mView != null) {
            mView.showLoading();
        }
        // Every field is put even when the chosen type does not use it; type is final so the
        // callback can pass it to createUserInfo as the login type.
        Map<String, String> params = new HashMap<>();
        params.put("open_id", openId);
        params.put("union_id", unionId);
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        params.put("type", String.valueOf(type));
        params.put("mobile", phoneNumber);
        params.put("password", password);
        params.put("user_id", userId);

        mLoginApiManager.login(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> model) {
                UserInfo userInfo = UserInfo.createUserInfo(type, model);
                if (mView != null) {
                    mView.loginSuccess(userInfo);
                }
                // The listener is read when the response arrives, not when the request starts, and
                // view and listener are notified independently, so either may be null without
                // affecting the other.
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onFailure(int code, Throwable e) {
                if (mView != null) {
                    mView.loginFail(code, e.getMessage());
                }
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginFailure(code, e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }
        });

    }

    @Override
    public void loginByVerCode(String phoneNumber, String verCode) {
        if (mView != null) {
            mView.showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("code", verCode);
        mLoginApiManager.loginByVerCode(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> model) {
                // SMS-code login always builds the UserInfo with login type 5, the same value
                // RegisterPresenter uses.
                UserInfo userInfo = UserInfo.createUserInfo(5, model);
                if (mView != null) {
                    mView.loginSuccess(userInfo);
                }
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onFailure(int code, Throwable e) {
                if (mView != null) {
                    mView.loginFail(code, e.getMessage());
                }
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginFailure(code, e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }
        });
    }

    @Override
    public void loginByRecords(final UserInfo userInfo) {
        // A null record returns before showLoading, so no loading indicator appears and no
        // callback fires.
        if (userInfo == null) {
            return;
        }
        if (mView != null) {
            mView.showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("refresh_token", "1");
        // The saved record's token authenticates the request, and refresh_token is sent as "1"
        // with it.
        CommonApiManager.getInstance().getUserInfo(userInfo.getToken(), assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> model) {
                // Re-login results use login type 4, the same fallback BindingAccountPresenter
                // uses when there is no current user.
                UserInfo newUserInfo = UserInfo.createUserInfo(4, model);
                if (mView != null) {
                    mView.loginSuccess(newUserInfo);
                }
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginSuccess(newUserInfo);
                }
            }

            @Override
            public void onFailure(int code, Throwable e) {
                // For these three codes the saved record is deleted before the view and listener
                // are told, so it is already gone from local storage when they react.
                if (code == 1002 || code == 1003 || code == 1068) {
                    // 删除本地记录
                    UserDBHelper.deleteUserInfo(userInfo);
                }
                if (mView != null) {
                    mView.loginFail(code, e.getMessage());
                }
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                // For -1002 the listener gets onLoginCancel instead of onLoginFailure, but the
                // view has already received loginFail above.
                if (code == -1002) {
                    // 取消获取用户信息，回调用户取消登录接口
                    if (loginListener != null) {
                        loginListener.onLoginCancel();
                    }
                } else {
                    // 获取用户信息失败，回调登录失败接口
                    if (loginListener != null) {
                        loginListener.onLoginFailure(code, e.getMessage());
                    }
                }
            }

            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }
        });
    }

    @Override
    public void cancelLogin() {
        // None of the cancel methods touches the view or the listener here.
        mLoginApiManager.cancelLogin();
    }

    @Override
    public void cancelLoginByVerCode() {
        mLoginApiManager.cancelLoginByVerCode();
    }

    @Override
    public void cancelLoginByRecords() {
        CommonApiManager.getInstance().cancelGetUserInfo();
    }

    @Override
    public void showUnderAgeExitGameView(final Activity activity, String tip) {
        // A null activity returns at once; otherwise the dialog is built on the UI thread, where
        // the mConfirmDialog check drops a call made while a dialog is showing.
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (mConfirmDialog != null) {
                return;
            }
            mConfirmDialog = new ConfirmDialog.Builder(activity).setTitle(null)
                    .setMsg(tip).setMsgLineSpacing(1.2f, 1.2f).setMsgGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL)
                    .setConfirmText(ResourcesUtils.getStringFromResources(activity, "jy_sdk_i_known"))
                    .setCancelButtonVisible(View.GONE)
                    .setConfirmClick(view -> {
                        // The cancel button is hidden, so this confirm button is the only button,
                        // and it logs out through JYBridge.
                        JYBridge.getInstance().logout(activity);
                    }).build();
            mConfirmDialog.setOnDismissListener(dialogInterface -> {
                mConfirmDialog = null;
            });
            mConfirmDialog.show();
        });
    }
}
