/*
 * Covers two steps, verifying a phone by captcha and then resetting the password for that number.
 * Each step has its own success, failure and cancel callbacks on the view, and verifyCodeSuccess
 * passes the verified phone on.
 */
package com.synono.sdk.core.account.contract;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;

/**
 * 验证手机与重置密码契约
 */
public interface VerifyMobileContract {

    interface View extends CoreBaseContract.CoreView {

        void verifyCodeSuccess(String phone);

        void verifyCodeFail(int code, String msg);

        void resetPasswordSuccess();

        void resetPasswordFail(int code, String msg);

        void cancelVerifySuccess();

        void cancelVerifyFail(String msg);

        void cancelResetPasswordSuccess();

        void cancelResetPasswordFail(String msg);
    }

    interface Presenter {

        void verify(int type, String phoneNumber, String captcha);

        void resetPasssword(String phoneNumber, String password);

        void cancelVerify();

        void cancelResetPassword();
    }
}
