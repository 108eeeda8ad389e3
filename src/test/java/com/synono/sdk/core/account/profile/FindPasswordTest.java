/*
 * Drives the forgot-password flow end to end against the test server. A link on the login dialog's
 * password field opens FindPasswordDialog, which first verifies the mobile by SMS code and then
 * takes a new password. When the reset succeeds, the dialog closes itself and the login dialog
 * shows again. Each validation error is checked through the last toast before valid input is
 * entered, so the steps must run in this order. The final login uses only the new password, which
 * shows that the server account was changed.
 */
package com.synono.sdk.core.account.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.core.account.view.FindPasswordDialog;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

import org.junit.Test;

public class FindPasswordTest extends SdkTestBase {

    /** Forget password on the login screen, verify the mobile, set a new password, log in with it. */
    @Test
    public void resetForgottenPasswordThenLogInWithIt() {
        String mobile = newMobile();
        // The account starts with password old12345, which the test never types, so the later
        // successful login can only come from the reset.
        serverAccount(mobile, "old12345", null);
        // Visitor login and the real-name rule are both off, so the game's login callback is
        // expected directly, with no real-name form in between.
        config("open_visitor_login", "false");
        config("realname_submit_rule", "0");
        // Each successful login is recorded in game as "login <mobile>", which the final assertion
        // compares.
        loginSuccessEntry = user -> "login " + user.getMobile();
        Dialog login = gameLogin();
        type(login, "jy_sdk_login_fragment_accountInputEditView", mobile);
        ((InputEditView) view(login, "jy_sdk_login_fragment_passwordInputEditView")).getRightTvView().performClick();
        idle();
        FindPasswordDialog find = FindPasswordDialog.mInstance;
        assertTrue(find.isShowing());
        assertFalse(login.isShowing());
        InputEditView code = view(find, "jy_sdk_verify_mobile_fragment_verCodeInputEditView");
        // The mobile typed on the login dialog is carried into the verify page's phone field.
        assertEquals(mobile, ((InputEditView) view(find, "jy_sdk_verify_mobile_fragment_phoneInputEditView")).getEditTextString());

        // 手机验证页：验证码为空、位数不对
        view(find, "jy_sdk_verify_mobile_fragment_verifyBtn").performClick();
        assertEquals(string("jy_sdk_login_verification_code_empty"), lastToast());
        // Two digits pass the empty check but fail the length check, which gives the second toast.
        code.setEditTextString("12");
        view(find, "jy_sdk_verify_mobile_fragment_verifyBtn").performClick();
        assertEquals(string("jy_sdk_login_verification_code_format_error"), lastToast());
        sendCode(code, mobile);
        view(find, "jy_sdk_verify_mobile_fragment_verifyBtn").performClick();
        waitForToast("jy_sdk_verify_mobile_verify_success_tip");
        idle();
        // A successful verify moves the dialog to the reset page, whose tip has the mobile
        // formatted into the reset-password string.
        assertEquals(String.format(string("jy_sdk_reset_password_tip"), mobile), text(find, "jy_sdk_reset_password_fragment_tipTv"));

        // 重置密码页：密码过短、两次不一致
        InputEditView pwd = view(find, "jy_sdk_reset_password_fragment_passwordInputEditView");
        InputEditView confirm = view(find, "jy_sdk_reset_password_fragment_passwordConfirmInputEditView");
        // abc12 has five characters; the format toast comes while the confirm field is still
        // empty, so length is checked before the two fields are compared.
        pwd.setEditTextString("abc12");
        view(find, "jy_sdk_reset_password_fragment_nowBtn").performClick();
        assertEquals(string("jy_sdk_login_password_format_error"), lastToast());
        pwd.setEditTextString("new12345");
        // The two passwords differ only in the last digit, enough to get the mismatch toast.
        confirm.setEditTextString("new12346");
        view(find, "jy_sdk_reset_password_fragment_nowBtn").performClick();
        assertEquals(string("jy_sdk_reset_password_confirm_error"), lastToast());
        confirm.setEditTextString("new12345");
        view(find, "jy_sdk_reset_password_fragment_nowBtn").performClick();
        waitForToast("jy_sdk_reset_password_success_tip");
        assertFalse(find.isShowing());
        // A successful reset also clears the static mInstance and brings the login dialog back.
        assertNull(FindPasswordDialog.mInstance);
        assertTrue(login.isShowing());

        // 用新密码登录
        type(login, "jy_sdk_login_fragment_accountInputEditView", mobile);
        type(login, "jy_sdk_login_fragment_passwordInputEditView", "new12345");
        view(login, "jy_sdk_login_fragment_loginBtn").performClick();
        // Login completes asynchronously, so the test waits until the game callback has recorded
        // something.
        waitFor(() -> !game.isEmpty());
        assertEquals("[login " + mobile + "]", game.toString());
    }
}
