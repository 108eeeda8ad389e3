/*
 * Holds the parts shared by the account contracts. CoreView, with its loading and
 * verification-code result callbacks, is extended by every account View. CorePresenter declares
 * the verification-code request those callbacks answer.
 */
package com.synono.sdk.core.account.contract.base;

/**
 * 账号模块公共契约
 */
public interface CoreBaseContract {

    interface CoreView {

        void showLoading();

        void hideLoading();

        /**
         * 验证码发送成功
         */
        void sendVerifyCodeSuccess();

        /**
         * 验证码发送失败
         */
        void sendVerifyCodeFail(int code, String msg);
    }

    interface CorePresenter<T> {

        /**
         * 发送验证码
         *
         * @param mobile  手机号码
         * @param purpose 用途 {1：绑定手机 | 2：登录 | 3：注册 | 4：验证手机/重置密码}
         */
        void sendVerifyCode(String mobile, int purpose);
    }
}
