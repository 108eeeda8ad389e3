/*
 * Registers a phone account with an SMS code and password, then treats the new account as logged
 * in. On success the view gets registerSuccess and the LoginListener from ResultCallback gets
 * onLoginSuccess with the same UserInfo. Failure reaches only the view. cancelRegister forwards to
 * the injected RegisterApiManager.
 */
package com.synono.sdk.core.account.presenter;

import com.synono.sdk.core.account.api.RegisterApiManager;
import com.synono.sdk.core.account.contract.RegisterContract;
import com.synono.sdk.core.account.presenter.base.CoreBasePresenter;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册Presenter
 */
public class RegisterPresenter extends CoreBasePresenter<RegisterContract.View> implements RegisterContract.Presenter {
    public RegisterApiManager mRegisterApiManager;

    public RegisterPresenter(RegisterApiManager registerApiManager) {
        this.mRegisterApiManager = registerApiManager;
    }

    @Override
    public void register(String phoneNumber, String verCode, String password) {
        if (mView != null) {
            mView.showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("code", verCode);
        params.put("password", password);
        mRegisterApiManager.register(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> model) {
                // Built with login type 5, the same value LoginPresenter uses for SMS-code login.
                UserInfo userInfo = UserInfo.createUserInfo(5, model);
                if (mView != null) {
                    mView.registerSuccess(userInfo);
                }
                // Read from the ResultCallback singleton when the response arrives; a null
                // listener is skipped.
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onFailure(int code, Throwable e) {
                // Unlike LoginPresenter, a failed registration is not passed to onLoginFailure, so
                // the listener hears only of success.
                if (mView != null) {
                    mView.registerFail(code, e.getMessage());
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
    public void cancelRegister() {
        mRegisterApiManager.cancelRegister();
    }
}
