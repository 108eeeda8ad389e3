/*
 * Declares the login flow between view and presenter. The presenter offers third-party, account,
 * verification-code and saved-record logins, each with a matching cancel. The view reports login
 * success or failure and whether a cancel worked.
 */
package com.synono.sdk.core.account.contract;

import android.app.Activity;
import android.content.Context;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;
import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * 登录契约
 */
public interface LoginContract {

    interface View extends CoreBaseContract.CoreView {

        void loginSuccess(UserInfo userInfo);

        void loginFail(int code, String msg);

        void cancelLoginSuccess();

        void cancelLoginFail(String msg);
    }

    interface Presenter {

        /**
         * 登录 type {2：微信 | 3：QQ | 4：平台账号 | 5：手机号码 | 6：游客/快速注册}
         */
        void login(Context context, String openId, String unionId, String nickname, String avatar, int type, String phoneNumber, String userId, String password);

        void loginByVerCode(String phoneNumber, String verCode);

        void loginByRecords(UserInfo userInfo);

        void cancelLogin();

        void cancelLoginByVerCode();

        void cancelLoginByRecords();

        /**
         * 显示未成年退出游戏提示
         */
        void showUnderAgeExitGameView(Activity activity, String tip);
    }
}
