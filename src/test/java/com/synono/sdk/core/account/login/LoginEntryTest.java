package com.synono.sdk.core.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.synono.sdk.core.account.view.LoginByRecordsDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.account.view.LoginTransferDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.view.custom.XSpinnerView;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

import org.junit.Test;

/** J1 (the game's login entry) and J14 (switch account). */
public class LoginEntryTest extends LoginTestBase {

    /** J1: visitor mode fetches a temporary account; with no records the login dialog offers it for quick register. */
    @Test
    public void loginWithoutRecordsOpensLoginDialogWithTempAccount() {
        Dialog login = gameLogin();
        assertTrue(login instanceof LoginDialog);
        String tempId = JYBridge.getInstance().getTempUserId();
        assertTrue(tempId.matches("jy\\d{10}"));
        InputEditView userId = view(login, "jy_sdk_account_register_fragment_userIdInputEditView");
        InputEditView password = view(login, "jy_sdk_account_register_fragment_passwordInputEditView");
        assertTrue(userId.isShown());
        assertEquals(tempId, userId.getEditTextString());
        assertTrue(password.getEditTextString().matches("[0-9a-z]{6}"));
        assertTrue(game.isEmpty());
    }

    /** J1 without visitor mode: no temporary account, so no quick-register tab; the password tab shows. */
    @Test
    public void loginWithoutVisitorModeHasNoQuickRegister() {
        config("open_visitor_login", "false");
        Dialog login = gameLogin();
        assertNull(JYBridge.getInstance().getTempUserId());
        assertNull(view(login, "jy_sdk_account_register_fragment_userIdInputEditView"));
        assertTrue(view(login, "jy_sdk_login_fragment_accountInputEditView").isShown());
    }

    /** J1 with a record: the transfer dialog; J14: its switch button (before the auto-login) opens the records. */
    @Test
    public void loginWithRecordsOpensTransferWhoseSwitchOpensRecords() {
        String userId = loggedInBefore(newMobile());
        Dialog transfer = gameLogin();
        assertTrue(transfer instanceof LoginTransferDialog);

        tap(transfer, "jy_sdk_login_transfer_switchingBtn");
        assertFalse(transfer.isShowing());
        Dialog records = LoginByRecordsDialog.mInstance;
        assertTrue(records.isShowing());
        assertEquals(userId, ((XSpinnerView) view(records, "jy_sdk_login_by_records_phone")).contentTv.getText().toString());
        assertTrue(game.isEmpty());
    }

    /** J14: switching with no records falls back to the login dialog. */
    @Test
    public void switchingWithoutRecordsOpensLoginDialog() {
        JYBridge.getInstance().switching();
        idle();
        assertNull(LoginByRecordsDialog.mInstance);
        assertTrue(LoginDialog.mInstance.isShowing());
    }
}
