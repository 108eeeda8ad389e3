/*
 * Pairs the real-name submission, and its cancel, with view callbacks for each outcome. The view
 * also inherits the common loading and verification-code hooks.
 */
package com.synono.sdk.core.account.contract;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;

/**
 * 实名认证契约
 */
public interface RealNameAuthContract {

    interface View extends CoreBaseContract.CoreView {

        void realNameAuthSendSuccess();

        void realNameAuthSendFail(int code, String msg);

        void cancelRealNameAuthSuccess();

        void cancelRealNameAuthFail(String msg);
    }

    interface Presenter {

        void realNameAuth(String name, String identityCode);

        void cancelRealNameAuth();
    }
}
