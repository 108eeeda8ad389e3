/*
 * Checks which dialog the game's login call opens, depending on the visitor-mode config and on
 * stored records, and what switching accounts opens when there are no records. Tests that need
 * records create them first with loggedInBefore. Where no login should have finished yet, the test
 * asserts that game is still empty.
 */
package com.synono.sdk.core.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synono.sdk.core.account.view.LoginByRecordsDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.account.view.LoginTransferDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.view.custom.XSpinnerView;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The game's login entry and account switching. */
public class LoginEntryTest extends LoginTestBase {

    /** Visitor mode fetches a temporary account; with no records the login dialog offers it for quick register. */
    @Test
    public void loginWithoutRecordsOpensLoginDialogWithTempAccount() {
        Dialog login = gameLogin();
        assertTrue(login instanceof LoginDialog);
        // The temporary id comes from the bridge and must match the register tab's prefilled
        // field: "jy" followed by exactly ten digits.
        String tempId = JYBridge.getInstance().getTempUserId();
        assertTrue(tempId.matches("jy\\d{10}"));
        InputEditView userId = view(login, "jy_sdk_account_register_fragment_userIdInputEditView");
        InputEditView password = view(login, "jy_sdk_account_register_fragment_passwordInputEditView");
        assertTrue(userId.isShown());
        assertEquals(tempId, userId.getEditTextString());
        // The generated password is exactly six characters, each a digit or a lowercase letter.
        assertTrue(password.getEditTextString().matches("[0-9a-z]{6}"));
        // Opening the dialog alone reports nothing to the game.
        assertTrue(game.isEmpty());
    }

    /** Login without visitor mode: no temporary account, so no quick-register tab; the password tab shows. */
    @Test
    public void loginWithoutVisitorModeHasNoQuickRegister() {
        // Visitor mode is turned off before gameLogin, so the dialog is built with that setting.
        config("open_visitor_login", "false");
        Dialog login = gameLogin();
        assertNull(JYBridge.getInstance().getTempUserId());
        // The register field is not found at all, which shows the quick-register tab is not built
        // rather than only hidden.
        assertNull(view(login, "jy_sdk_account_register_fragment_userIdInputEditView"));
        assertTrue(view(login, "jy_sdk_login_fragment_accountInputEditView").isShown());
    }

    /** Login with a record: the transfer dialog, whose switch button (before the auto-login) opens the records. */
    @Test
    public void loginWithRecordsOpensTransferWhoseSwitchOpensRecords() {
        // Two records in order; the later userId is the newest, and is expected to be greeted and
        // listed first.
        String older = loggedInBefore(newMobile());
        String userId = loggedInBefore(newMobile());
        Dialog transfer = gameLogin();
        assertTrue(transfer instanceof LoginTransferDialog);
        assertEquals(String.format(string("jy_sdk_login_welcome"), userId), text(transfer, "jy_sdk_login_transfer_welcomeTv"));

        // The switch button is tapped at once, before the transfer dialog's automatic login fires.
        tap(transfer, "jy_sdk_login_transfer_switchingBtn");
        assertFalse(transfer.isShowing());
        // The records dialog is opened by the SDK, not by the test, so it is reached through its
        // static mInstance.
        Dialog records = LoginByRecordsDialog.mInstance;
        assertTrue(records.isShowing());
        assertEquals(string("jy_sdk_login_account"), text(records, "jy_sdk_top_bar_titleTv"));
        assertEquals(string("jy_sdk_login_others_account"), text(records, "jy_sdk_login_nav_view_exchangeTv"));
        XSpinnerView spinner = view(records, "jy_sdk_login_by_records_phone");
        assertEquals(userId, spinner.contentTv.getText().toString());
        spinner.performClick();
        List<String> rows = new ArrayList<>();
        // Each row's first child is the TextView holding a user id; passing a null convertView
        // makes getView build a fresh row for every position.
        for (int i = 0; i < spinner.listAdapter.getCount(); i++)
            rows.add(((TextView) ((ViewGroup) spinner.listAdapter.getView(i, null, spinner.listView)).getChildAt(0)).getText().toString());
        // The list is newest first, so the expected order is the later login and then the older
        // one.
        assertEquals("[" + userId + ", " + older + "]", rows.toString());
        assertTrue(game.isEmpty());
    }

    /** Switching with no records falls back to the login dialog. */
    @Test
    public void switchingWithoutRecordsOpensLoginDialog() {
        // With no prior login and no records, switching goes straight to the login dialog; idle
        // lets the posted work run.
        JYBridge.getInstance().switching();
        idle();
        assertNull(LoginByRecordsDialog.mInstance);
        assertTrue(LoginDialog.mInstance.isShowing());
    }
}
