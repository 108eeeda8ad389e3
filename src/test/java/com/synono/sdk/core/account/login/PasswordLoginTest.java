/*
 * Tests quick register on the register tab and password login on tab 0, both by platform account
 * id and by mobile. Covers the local input checks, server rejections, the image-code step that
 * follows repeated failures, and the under-age exit tip. Accounts with passwords are created on
 * the test server with serverAccount. passwordLogin opens the dialog, fills tab 0, taps login and
 * waits for the game's first answer.
 */
package com.synono.sdk.core.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.view.custom.VerificationCodeView;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Quick register and password login by platform account or mobile. */
public class PasswordLoginTest extends LoginTestBase {

    private static final String ACCOUNT = "jy_sdk_login_fragment_accountInputEditView";
    private static final String PASSWORD = "jy_sdk_login_fragment_passwordInputEditView";
    private static final String LOGIN = "jy_sdk_login_fragment_loginBtn";

    /** Quick register, then password login by platform account: register the temporary account, later log in with its id and password. */
    @Test
    public void quickRegisterThenLoginAgainWithThatPassword() {
        // The generated id and password are read before registering, so the same pair can be typed
        // back for the later password login.
        Dialog login = gameLogin();
        String userId = ((InputEditView) view(login, "jy_sdk_account_register_fragment_userIdInputEditView")).getEditTextString();
        String password = ((InputEditView) view(login, "jy_sdk_account_register_fragment_passwordInputEditView")).getEditTextString();
        // The generated id must count as a platform account, which makes the later login use the
        // platform-account path rather than the mobile path.
        assertTrue(LoginDialog.mInstance.mainFragment.isPlatformAccount(userId));
        tap(login, "jy_sdk_account_register_fragment_registerBtn");
        waitFor(() -> !game.isEmpty());
        assertEquals("[success " + userId + "]", game.toString());
        assertFalse(login.isShowing());

        // After logout, the new account is a stored record, so the next gameLogin opens the
        // records dialog, and its other-account link leads to the login dialog.
        JYBridge.getInstance().logout(activity);
        Dialog records = gameLogin();
        tap(records, "jy_sdk_login_nav_view_exchangeTv");// 登录其他账号
        login = LoginDialog.mInstance;
        type(login, ACCOUNT, userId);
        type(login, PASSWORD, password);
        tap(login, LOGIN);
        // game already holds the register's success, so this login's answer is entry 1.
        waitFor(() -> game.size() == 2);
        assertEquals("success " + userId, game.get(1));
        // Logging in by platform account id sets local login type 4, whereas logging in by mobile
        // below sets 5.
        assertEquals(4, UserHelper.getInstance().getCurrentUserInfo().getLocalLoginType());
        assertFalse(login.isShowing());
        // The login dialog and the records dialog beneath it both close.
        assertFalse(records.isShowing());
    }

    /**
     * Quick-register checks: the register button asks for the agreement when unticked, then runs; the player
     * clears or shortens the generated password; a password the player typed stays when the game
     * comes back to the front.
     */
    @Test
    public void quickRegisterChecksThePassword() {
        Dialog login = gameLogin();
        // The generated password is cleared first, so the empty-password check is the first one
        // hit once the player agrees.
        type(login, "jy_sdk_account_register_fragment_passwordInputEditView", "");
        ((CheckBox) view(login, "jy_sdk_protocol_privacyCb")).setChecked(false);
        tap(login, "jy_sdk_account_register_fragment_registerBtn");
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmBtn.performClick();
        assertEquals(string("jy_sdk_login_password_empty"), lastToast());
        // "ab12" is four characters, too short for the password format.
        type(login, "jy_sdk_account_register_fragment_passwordInputEditView", "ab12");
        tap(login, "jy_sdk_account_register_fragment_registerBtn");
        assertEquals(string("jy_sdk_login_password_format_error"), lastToast());
        assertTrue(login.isShowing());

        type(login, "jy_sdk_account_register_fragment_passwordInputEditView", "mypass99");
        // Pausing and resuming the activity must not replace the typed password with a generated
        // one.
        controller.pause().resume();
        idle();
        assertEquals("mypass99", ((InputEditView) view(login, "jy_sdk_account_register_fragment_passwordInputEditView")).getEditTextString());
    }

    /** Password login by mobile: an account registered elsewhere logs in here with its phone number and password. */
    @Test
    public void passwordLoginByMobile() {
        String mobile = newMobile();
        // The account, with password "abc123", exists only on the test server, so logging in here
        // must fetch it.
        String userId = serverAccount(mobile, "abc123", null);
        Dialog login = passwordLogin(mobile, "abc123");
        assertEquals("[success " + userId + "]", game.toString());
        UserInfo user = UserHelper.getInstance().getCurrentUserInfo();
        assertEquals(mobile, user.getMobile());
        assertEquals(5, user.getLocalLoginType());
        assertFalse(login.isShowing());
    }

    /**
     * Password-login checks: empty fields, a short password, a wrong password (server text, game told); after
     * more than five tries the image code is asked for and must match.
     */
    @Test
    public void passwordLoginChecksAndImageCodeAfterFiveTries() {
        String mobile = newMobile();
        serverAccount(mobile, "abc123", null);
        Dialog login = gameLogin();
        tab(login, 0);
        type(login, ACCOUNT, mobile);
        tap(login, LOGIN);
        assertEquals(string("jy_sdk_login_password_empty"), lastToast());
        type(login, PASSWORD, "abc");
        tap(login, LOGIN);
        assertEquals(string("jy_sdk_login_password_format_error"), lastToast());

        type(login, PASSWORD, "abc999");
        // Six wrong-password attempts. Each one waits until the game has one more answer and the
        // button is enabled again, so taps never overlap.
        for (int i = 1; i <= 6; i++) {
            tap(login, LOGIN);
            int tries = i;
            waitFor(() -> game.size() == tries && view(login, LOGIN).isEnabled());
            assertEquals("密码错误", lastToast());
        }
        // Entry 5 is the sixth failure, which still reaches the game as failure 1004.
        assertEquals("failure 1004", game.get(5));
        // A seventh tap shows the image-code row instead of sending a request, so game still has
        // six entries.
        tap(login, LOGIN);
        assertTrue(view(login, "jy_sdk_imgcode_verify_Ll").isShown());
        assertEquals(6, game.size());
        type(login, PASSWORD, "abc123");
        tap(login, LOGIN);
        assertEquals(string("jy_sdk_input_imgcode_empty"), lastToast());
        VerificationCodeView imageCode = view(login, "jy_sdk_imgcode_verify_imgcodeView");
        ((EditText) view(login, "jy_sdk_imgcode_verify_codeEt")).setText(imageCode.getVerificationCode() + "x");
        tap(login, LOGIN);
        assertEquals(string("jy_sdk_imgcode_verify_error"), lastToast());
        ((EditText) view(login, "jy_sdk_imgcode_verify_codeEt")).setText(imageCode.getVerificationCode());
        tap(login, LOGIN);
        // With the right password and the right image code, the seventh answer is a success.
        waitFor(() -> game.size() == 7);
        assertTrue(game.get(6).startsWith("success"));
    }

    /** Password login under age (1069): the exit tip shows the server text, the login screens close; its button logs out. */
    @Test
    public void underAgeAccountGetsTheExitTip() {
        String mobile = newMobile();
        serverAccount(mobile, "abc123", "110101201501010011");
        // The global listener appends "global <code>", so its order relative to the login failure
        // can be checked.
        JYSDK.getInstance().setSDKGlobalListener((code, data, error) -> game.add("global " + code));
        Dialog login = passwordLogin(mobile, "abc123");
        // idle lets the tip dialog, shown after the failure callback, appear.
        idle();
        assertEquals("[failure 1069]", game.toString());
        assertFalse(login.isShowing());
        ConfirmDialog tip = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("根据国家防沉迷规定，未成年人账号当前无法登录游戏", tip.msgTv.getText().toString());
        assertEquals(string("jy_sdk_i_known"), tip.confirmBtn.getText().toString());

        tip.confirmBtn.performClick();
        idle();
        assertFalse(tip.isShowing());
        // Only the tip's button sends global code 3000, and it arrives after the 1069 failure.
        assertEquals("[failure 1069, global 3000]", game.toString());
    }

    /** Logs in on the password tab as the player would and waits for the game's answer. */
    private Dialog passwordLogin(String mobile, String password) {
        Dialog login = gameLogin();
        tab(login, 0);
        type(login, ACCOUNT, mobile);
        type(login, PASSWORD, password);
        tap(login, LOGIN);
        waitFor(() -> !game.isEmpty());
        return login;
    }
}
