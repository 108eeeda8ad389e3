/*
 * Tests the mobile-binding step that holds back a visitor's login. Setup logs in as a visitor
 * through the login dialog and waits for BindingMobileDialog; each test then either binds a number
 * or cancels. The binding listener and loginSuccessEntry both append to game, so the tests check
 * the order in which binding results and the login result reach the game.
 */
package com.synono.sdk.core.account.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.core.account.view.BindingMobileDialog;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

import org.junit.Before;
import org.junit.Test;

public class BindingMobileTest extends SdkTestBase {

    static final String PHONE = "jy_sdk_binding_mobile_fragment_phoneInputEditView";

    /**
     * A visitor (no mobile, not the first launch, real-name off) logs in through the login dialog and is
     * held at the binding dialog. The game's listeners write to {@link #game}.
     */
    @Before
    public void heldForBinding() {
        // The login record is "login <mobile>", so a visitor with no mobile gives "login " with a
        // trailing space.
        loginSuccessEntry = user -> "login " + user.getMobile();
        config("realname_submit_rule", "0");
        // Marks the app as already launched, one of the conditions that hold the visitor at
        // binding.
        SPUtils.getInstance(activity).putBoolean("jy_sdk_app_is_first_launch", false);
        JYSDK.getInstance().setBindingListener(new BindingListener() {
            public void onBindingSuccess(UserInfo u) { game.add("bound " + u.getMobile()); }
            public void onBindingFailure(int code, String msg) { game.add("bindFail " + code); }
            public void onBindingFinish(UserInfo u) { game.add("finish " + u.getMobile()); }
        });
        tap(gameLogin(), "jy_sdk_login_nav_view_visitorIv");
        waitFor(() -> BindingMobileDialog.mInstance != null && BindingMobileDialog.mInstance.isShowing());
        // Passing game as the message prints its contents on failure; nothing may reach the game
        // before binding ends.
        assertTrue(game.toString(), game.isEmpty());
    }

    /** A visitor without a mobile is held at binding; binding completes the login. */
    @Test
    public void visitorBindsMobileAndLoginCompletes() {
        String mobile = newMobile();
        Dialog binding = BindingMobileDialog.mInstance;
        View confirm = view(binding, "jy_sdk_binding_mobile_fragment_bindingConfirmBtn");
        confirm.performClick();
        assertEquals(string("jy_sdk_login_phone_number_empty"), lastToast());
        // "1380000110" has ten digits, one too few, so it fails the format check.
        type(binding, PHONE, "1380000110");
        confirm.performClick();
        assertEquals(string("jy_sdk_login_phone_number_format_error"), lastToast());
        type(binding, PHONE, mobile);
        InputEditView codeField = view(binding, "jy_sdk_binding_mobile_fragment_verCodeInputEditView");
        sendCode(codeField, mobile);
        String code = server.lastCode(mobile);
        // Sends a wrong code: "0000", unless the code sent was "0000", in which case "1111".
        codeField.setEditTextString(code.equals("0000") ? "1111" : "0000");
        confirm.performClick();
        waitFor(() -> !game.isEmpty());
        assertEquals(String.format(string("jy_sdk_binding_fail"), "验证码错误或已过期"), lastToast());
        codeField.setEditTextString(code);
        confirm.performClick();
        // Four entries: the failed attempt, then bound, login and finish, so the login is reported
        // only after binding succeeds.
        waitFor(() -> game.size() >= 4);
        assertEquals("[bindFail 1006, bound " + mobile + ", login " + mobile + ", finish " + mobile + "]", game.toString());
        assertEquals(string("jy_sdk_binding_success"), lastToast());
    }

    /** Declining the binding (cancel) still completes the held-back login, without a mobile. */
    @Test
    public void cancelledBindingStillCompletesLogin() {
        view(BindingMobileDialog.mInstance, "jy_sdk_binding_mobile_fragment_bindingCancelBtn").performClick();
        waitFor(() -> game.size() >= 2);
        // Cancelling reports login and finish with an empty mobile, and no bindFail.
        assertEquals("[login , finish ]", game.toString());
        assertNull(BindingMobileDialog.mInstance);
        assertTrue(JYSDK.getInstance().isLogined());
    }
}
