/*
 * Shared login steps for the menu flows. Before each one, the realname_submit_rule config is set
 * to "0". The login helpers click a login button and block until the game has been called back and
 * the floating ball exists.
 */
package com.synono.sdk.core.menu;

import android.view.View;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import org.junit.Before;

/** Steps a player takes to log in before the floating ball and the slide menu, shared by the menu tests. */
abstract class MenuTestBase extends SdkTestBase {

    @Before
    public void realNamePromptOff() {
        config("realname_submit_rule", "0");
    }

    /** Taps a login button and waits for the game's login listener and the floating ball. */
    UserInfo loginWith(View button) {
        button.performClick();
        waitFor(() -> !game.isEmpty() && FloatViewHelper.getInstance().floatView != null);
        return UserHelper.getInstance().getCurrentUserInfo();
    }

    /** Logs in through LoginDialog's visitor icon. */
    UserInfo loginAsVisitor() {
        return loginWith(view(gameLogin(), "jy_sdk_login_nav_view_visitorIv"));
    }
}
