/*
 * Checks the real-name form that holds a visitor login back before the game hears of it. The
 * checks cover local validation of name and ID number, the server's verdict, and how the forced
 * rule 2 differs from the closable rule 1. gameListeners records every real-name and login
 * callback in game in arrival order, so each test can assert the exact sequence.
 * visitorLoginHeldForRealName asserts that game is still empty once the form is up.
 */
package com.synono.sdk.core.account.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.core.account.view.LoginByRecordsDialog;
import com.synono.sdk.core.account.view.RealNameAuthDialog;
import com.synono.sdk.core.account.view.RealNameAuthFailureTipDialog;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.listener.RealNameAuthListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import org.junit.Before;
import org.junit.Test;

/** Real-name authentication and its failure tip through a visitor login held back for real-name (status 0); the config's realname_submit_rule is 1. */
public class RealNameAuthTest extends SdkTestBase {

    /** 18 位身份证号，校验位正确，成年 */
    static final String ID_NUMBER = "11010519491231002X";

    /**
     * Runs before each test. The login callback records the user id, which tests compare with the
     * id read from the form's mUserInfo. The real-name listener appends authed, authFail <code> or
     * finish <id>.
     */
    @Before
    public void gameListeners() {
        loginSuccessEntry = user -> "login " + user.getUserId();
        JYSDK.getInstance().setRealNameAuthListener(new RealNameAuthListener() {
            public void onRealNameAuthSuccess() { game.add("authed"); }
            public void onRealNameAuthFailure(int code, String msg) { game.add("authFail " + code); }
            public void onRealNameAuthFinish(UserInfo u) { game.add("finish " + u.getUserId()); }
        });
    }

    /** Logs in as a visitor through the login dialog, up to the real-name form. */
    RealNameAuthDialog visitorLoginHeldForRealName() {
        tap(gameLogin(), "jy_sdk_login_nav_view_visitorIv");
        // The visitor login is asynchronous, so the test waits until the form is actually showing
        // before checking that the game has not been told of a login.
        waitFor(() -> RealNameAuthDialog.mInstance != null && RealNameAuthDialog.mInstance.isShowing());
        assertTrue(game.toString(), game.isEmpty());
        return RealNameAuthDialog.mInstance;
    }

    /**
     * Fills both fields and presses submit; the caller reads the outcome afterwards from lastToast
     * or game.
     */
    static void submit(RealNameAuthDialog dialog, String name, String id) {
        type(dialog, "jy_sdk_real_name_auth_nameInputEditView", name);
        type(dialog, "jy_sdk_real_name_auth_idCardInputEditView", id);
        view(dialog, "jy_sdk_real_name_auth_nowBtn").performClick();
    }

    /** Forced form (rule 2): no close, back ignored; a passed check completes the held-back login. */
    @Test
    public void realNameAuthCompletesHeldBackLogin() {
        // Overrides the class's rule 1 for this test, so the form cannot be closed.
        config("realname_submit_rule", "2");
        RealNameAuthDialog dialog = visitorLoginHeldForRealName();
        String id = dialog.mUserInfo.getUserId();
        assertEquals(View.GONE, view(dialog, "jy_sdk_top_bar_closeIv").getVisibility());
        // Back must be ignored on the forced form; idle lets any dismissal run before isShowing is
        // checked.
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());
        // The checks run in order: empty name, empty ID, name format, ID format. Each case leaves
        // only one field wrong, so the toast names that one check.
        submit(dialog, "", ID_NUMBER);
        assertEquals(string("jy_sdk_real_name_auth_input_real_name"), lastToast());
        submit(dialog, "张三", "");
        assertEquals(string("jy_sdk_real_name_auth_input_id_number"), lastToast());
        submit(dialog, "Tom", ID_NUMBER);
        assertEquals(string("jy_sdk_real_name_auth_real_name_format_error"), lastToast());
        // This number differs from ID_NUMBER only in its last character, so it fails the format
        // check on that character alone.
        submit(dialog, "张三", "110105194912310021");
        assertEquals(string("jy_sdk_real_name_auth_id_number_format_error"), lastToast());
        submit(dialog, "张三", ID_NUMBER);
        // A passed check releases the held login: the game sees authed, then the login, then
        // finish, all for the same user id.
        waitFor(() -> game.size() >= 3);
        assertEquals("[authed, login " + id + ", finish " + id + "]", game.toString());
        assertEquals(string("jy_sdk_real_name_auth_send_success"), lastToast());
        assertFalse(dialog.isShowing());
    }

    /** Closable form (rule 1): a refused check leaves status 2; the next login shows the failure tip, whose confirm reopens the form. */
    @Test
    public void refusedRealNameShowsFailureTipOnNextLogin() {
        RealNameAuthDialog dialog = visitorLoginHeldForRealName();
        String id = dialog.mUserInfo.getUserId();
        submit(dialog, "张", ID_NUMBER);// 本地格式通过，服务器不认可
        // The server's refusal arrives as failure code 1009; the login stays held, so game has
        // only that one entry.
        waitFor(() -> !game.isEmpty());
        assertEquals("[authFail 1009]", game.toString());
        assertEquals(String.format(string("jy_sdk_real_name_auth_send_fail"), "实名认证未通过，请核对姓名和身份证号"), lastToast());
        // 规则 1 可关闭：关闭后放行被挂起的登录
        view(dialog, "jy_sdk_top_bar_closeIv").performClick();
        // Closing releases the login just as a pass would, but after authFail instead of authed.
        waitFor(() -> game.size() >= 3);
        assertEquals("[authFail 1009, login " + id + ", finish " + id + "]", game.toString());

        // Clearing game makes the next assertions see only what the second login produces.
        game.clear();
        // Switching brings up the stored-records dialog. Logging in again with the same visitor
        // account meets the refused status, so the failure tip shows instead of the login
        // completing.
        JYSDK.getInstance().switching();
        waitFor(() -> LoginByRecordsDialog.mInstance != null && LoginByRecordsDialog.mInstance.isShowing());
        view(LoginByRecordsDialog.mInstance, "jy_sdk_login_by_records_loginnowBtn").performClick();
        waitFor(() -> RealNameAuthFailureTipDialog.mInstance != null && RealNameAuthFailureTipDialog.mInstance.isShowing());
        RealNameAuthFailureTipDialog tip = RealNameAuthFailureTipDialog.mInstance;
        assertEquals(String.format(string("jy_sdk_real_name_auth_audit_failure"), string("jy_sdk_real_name_auth_not_approved")),
                text(tip, "jy_sdk_real_name_auth_failure_tip_msgTv"));
        assertTrue(game.toString(), game.isEmpty());
        // Confirming the tip reopens the real-name form for the same user while the login is still
        // held, so game stays empty.
        view(tip, "jy_sdk_real_name_auth_failure_tip_confirmBtn").performClick();
        idle();
        assertFalse(tip.isShowing());
        assertTrue(RealNameAuthDialog.mInstance.isShowing());
        assertEquals(id, RealNameAuthDialog.mInstance.mUserInfo.getUserId());
        assertTrue(game.toString(), game.isEmpty());
    }
}
