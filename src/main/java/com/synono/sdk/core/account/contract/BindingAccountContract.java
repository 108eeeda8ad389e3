/*
 * Pairs the binding presenter call with the view callbacks that report its result. The view
 * receives the bound UserInfo or a code and message, and also inherits the loading and
 * verification-code hooks.
 */
package com.synono.sdk.core.account.contract;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;
import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * 绑定账号契约
 */
public interface BindingAccountContract {

    interface View extends CoreBaseContract.CoreView {

        void bindingSuccess(UserInfo userInfo);

        void bindingFail(int code, String msg);
    }

    interface Presenter {

        /**
         * 绑定 type {1：手机号码 | 2：微信 | 3：QQ}
         */
        void binding(int type, int purpose, String phoneNumber, String verCode, String openId, String unionId, String nickName, String avatar);
    }
}
