/*
 * Declares registration by phone number, verification code and password, with a cancel. The view
 * hears about success, failure and the result of the cancel.
 */
package com.synono.sdk.core.account.contract;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;
import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * 注册契约
 */
public interface RegisterContract {

    interface View extends CoreBaseContract.CoreView {

        void registerSuccess(UserInfo userInfo);

        void registerFail(int code, String msg);

        void cancelRegisterSucccess();

        void cancelRegisterFail(String msg);
    }

    interface Presenter {

        void register(String phoneNumber, String verCode, String password);

        void cancelRegister();
    }
}
