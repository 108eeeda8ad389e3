/*
 * Runs the two steps of a password reset through the injected ResetPasswordApiManager. verify
 * checks an SMS code for a phone number and purpose, and resetPasssword sets a new password for a
 * number. Each call shows loading, sends its map through assignBaseParams, and reports success or
 * failure with code and message to the view, hiding loading from onFinish. Neither reads the
 * response map, and each step has its own cancel method.
 */
package com.synono.sdk.core.account.presenter;

import com.synono.sdk.core.account.api.ResetPasswordApiManager;
import com.synono.sdk.core.account.contract.VerifyMobileContract;
import com.synono.sdk.core.account.presenter.base.CoreBasePresenter;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码重置Presenter
 */
public class VerifyMobilePresenter extends CoreBasePresenter<VerifyMobileContract.View> implements VerifyMobileContract.Presenter {
    public ResetPasswordApiManager mResetPasswordApiManager;

    public VerifyMobilePresenter(ResetPasswordApiManager resetPasswordApiManager) {
        this.mResetPasswordApiManager = resetPasswordApiManager;
    }

    @Override
    public void verify(int type, String phoneNumber, String captcha) {
        if (mView != null) {
            mView.showLoading();
        }
        Map<String, String> params = new HashMap<>();
        // The type argument is sent under the key purpose, as BindingAccountPresenter does with
        // its purpose.
        params.put("purpose", String.valueOf(type));
        params.put("mobile", phoneNumber);
        params.put("code", captcha);

        mResetPasswordApiManager.verify(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> model) {
                if (mView != null) {
                    // Passes back the phone number from the request, so the view gets the number
                    // whose code was accepted.
                    mView.verifyCodeSuccess(phoneNumber);
                }
            }

            @Override
            public void onFailure(int code, Throwable e) {
                if (mView != null) {
                    mView.verifyCodeFail(code, e.getMessage());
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
    public void resetPasssword(String phoneNumber, String password) {
        if (mView != null) {
            mView.showLoading();
        }
        // Only the number and new password are sent; the verified code is not sent again with this
        // request.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("password", password);

        mResetPasswordApiManager.resetPasssword(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> model) {
                if (mView != null) {
                    mView.resetPasswordSuccess();
                }
            }

            @Override
            public void onFailure(int code, Throwable e) {
                if (mView != null) {
                    mView.resetPasswordFail(code, e.getMessage());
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

    /**
     * Cancels only a pending verify; a pending reset has its own cancel below.
     */
    @Override
    public void cancelVerify() {
        mResetPasswordApiManager.cancelVerify();
    }

    @Override
    public void cancelResetPassword() {
        mResetPasswordApiManager.cancelResetPassword();
    }
}
