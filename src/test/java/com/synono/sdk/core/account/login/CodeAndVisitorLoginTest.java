/*
 * Drives the login dialog the way a player would, through the SMS-code tab and the visitor icon.
 * Each test then checks the toasts, the strings the game's listeners collected in game, and the
 * current user. Server answers come back asynchronously, so every test waits until game is
 * non-empty before it reads the result.
 */
package com.synono.sdk.core.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** SMS-code login and visitor login behind the agreement check. */
public class CodeAndVisitorLoginTest extends LoginTestBase {

    /**
     * Resource names of the code tab's phone field, code field and login button, which are passed
     * to view, type and tap to find the widgets.
     */
    private static final String PHONE = "jy_sdk_login_by_vercode_fragment_phoneInputEditView";
    private static final String CODE = "jy_sdk_login_by_vercode_fragment_verCodeInputEditView";
    private static final String LOGIN = "jy_sdk_login_by_vercode_fragment_loginBtn";

    /** A phone typed on the password tab carries over; the code the server sent logs the player in. */
    @Test
    public void smsCodeLogin() {
        String mobile = newMobile();
        Dialog login = gameLogin();
        // The phone is typed on tab 0 first, so the next assertion can prove that switching to tab
        // 1 carries it over.
        tab(login, 0);
        type(login, "jy_sdk_login_fragment_accountInputEditView", mobile);
        tab(login, 1);
        assertEquals(mobile, ((InputEditView) view(login, PHONE)).getEditTextString());

        sendCode(view(login, CODE), mobile);
        // Once a code is sent, the phone field is locked, so the number the code went to cannot be
        // changed before login.
        assertFalse(((InputEditView) view(login, PHONE)).getEditTextView().isEnabled());
        tap(login, LOGIN);
        waitFor(() -> !game.isEmpty());
        UserInfo user = UserHelper.getInstance().getCurrentUserInfo();
        // Exactly one callback reached the game, printed as "[success <id>]" with the id of the
        // now-current user.
        assertEquals("[success " + user.getUserId() + "]", game.toString());
        assertEquals(mobile, user.getMobile());
        assertFalse(login.isShowing());
    }

    /** SMS-code checks: empty and malformed phone, empty and short code, and a code the server rejects. */
    @Test
    public void smsCodeLoginChecks() {
        Dialog login = gameLogin();
        tab(login, 1);
        // With the phone field still empty, asking for a code fails locally with the empty-phone
        // toast.
        tapSendCode(login);
        assertEquals(string("jy_sdk_login_phone_number_empty"), lastToast());
        type(login, PHONE, "1234567");
        tapSendCode(login);
        assertEquals(string("jy_sdk_login_phone_number_format_error"), lastToast());
        // The login button repeats the phone check before it looks at the code, so a malformed
        // phone still gives the phone error.
        tap(login, LOGIN);
        assertEquals(string("jy_sdk_login_phone_number_format_error"), lastToast());

        String mobile = newMobile();
        type(login, PHONE, mobile);
        tap(login, LOGIN);
        assertEquals(string("jy_sdk_login_verification_code_empty"), lastToast());
        // A three-character code is rejected locally as badly formed, before any request is made.
        type(login, CODE, "123");
        tap(login, LOGIN);
        assertEquals(string("jy_sdk_login_verification_code_format_error"), lastToast());
        sendCode(view(login, CODE), mobile);
        // Picks a four-digit code that cannot match the one sent: a sent code of "1234" gives
        // "2222", and "5678" gives "1111", because each differs in the first digit.
        String wrong = server.lastCode(mobile).startsWith("1") ? "2222" : "1111";
        type(login, CODE, wrong);
        tap(login, LOGIN);
        waitFor(() -> !game.isEmpty());
        // The server's rejection reaches the game as failure 1006, its message is toasted, and the
        // dialog stays open for another try.
        assertEquals("[failure 1006]", game.toString());
        assertEquals("验证码错误或已过期", lastToast());
        assertTrue(login.isShowing());
    }

    /**
     * With the agreement unticked, the visitor icon asks first; disagreeing only tells the
     * player, agreeing ticks the box and logs in as a visitor.
     */
    @Test
    public void visitorLoginAfterAgreeing() {
        Dialog login = gameLogin();
        CheckBox agreed = view(login, "jy_sdk_protocol_privacyCb");
        // The agreement box starts ticked, so it is unticked here to reach the confirmation
        // prompt.
        assertTrue(agreed.isChecked());
        agreed.setChecked(false);

        tap(login, "jy_sdk_login_nav_view_visitorIv");
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).cancelBtn.performClick();
        assertEquals(string("jy_sdk_please_read_and_agree_the_protocol_and_privacy"), lastToast());
        // Cancelling the prompt only shows the reminder toast; the box stays unticked and no login
        // starts.
        assertFalse(agreed.isChecked());

        // On the second tap, confirming ticks the box and goes on to visitor login with no further
        // tap.
        tap(login, "jy_sdk_login_nav_view_visitorIv");
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmBtn.performClick();
        assertTrue(agreed.isChecked());
        waitFor(() -> !game.isEmpty());
        UserInfo user = UserHelper.getInstance().getCurrentUserInfo();
        assertEquals("[success " + user.getUserId() + "]", game.toString());
        assertTrue(user.isVisitor());
        assertFalse(login.isShowing());
    }

    /**
     * Clicks the text on the right of the code field, which asks for a code, then idles so the
     * resulting toast can be read.
     */
    private static void tapSendCode(Dialog login) {
        ((InputEditView) view(login, CODE)).getRightTvView().performClick();
        idle();
    }
}
