/*
 * Sets realname_submit_rule to "0" before every login test. Provides loggedInBefore, which drives
 * LoginPresenter directly against the test server to leave a stored login record behind, with no
 * dialog involved.
 */
package com.synono.sdk.core.account.login;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.openapi.base.open.helper.UserHelper;

import org.junit.Before;

/**
 * Shared by the login tests: the config they run with (real-name prompt off, so a login reaches the
 * game at once) and accounts that logged in here before.
 */
public abstract class LoginTestBase extends SdkTestBase {

    @Before
    public void loginConfig() {
        config("realname_submit_rule", "0");
    }

    /** Logs in once by SMS code through the SDK's presenter, as an earlier session did; returns the user id. */
    protected String loggedInBefore(String mobile) {
        LoginPresenter presenter = new LoginPresenter(LoginApiManager.getInstance());
        // Asks for a code, then waits until the test server holds one for this number before
        // logging in with it.
        presenter.sendVerifyCode(mobile, 2);
        waitFor(() -> server.lastCode(mobile) != null);
        presenter.loginByVerCode(mobile, server.lastCode(mobile));
        // Waits for this mobile's user specifically, because an earlier loggedInBefore call leaves
        // another user current.
        waitFor(() -> UserHelper.getInstance().getCurrentUserInfo() != null
                && mobile.equals(UserHelper.getInstance().getCurrentUserInfo().getMobile()));
        return UserHelper.getInstance().getCurrentUserInfo().getUserId();
    }
}
