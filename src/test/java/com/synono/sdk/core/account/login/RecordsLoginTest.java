/*
 * Tests the dialogs driven by stored login records: the transfer dialog's automatic login of the
 * newest record, picking a record in the records dialog, the agreement prompt, deleting records,
 * and dropping records whose token the server rejects. Records come from loggedInBefore, and stale
 * ones from storeStaleRecord. row and delete work the XSpinnerView's popup list, and storedIds
 * reads the record table back so a test can check what remains.
 */
package com.synono.sdk.core.account.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.synono.sdk.core.account.view.LoginByRecordsDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.account.view.LoginTransferDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.view.custom.XSpinnerView;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Transfer auto-login, and the records dialog: logging in from it and deleting records. */
public class RecordsLoginTest extends LoginTestBase {

    /** With stored records the game's login greets the latest account and logs it in after 3 s. */
    @Test
    public void transferDialogLogsInTheLatestRecord() {
        // Two logins, so the greeting must pick the later one over an older record.
        loggedInBefore(newMobile());
        String latest = loggedInBefore(newMobile());
        Dialog transfer = gameLogin();
        assertTrue(transfer instanceof LoginTransferDialog);
        assertEquals(String.format(string("jy_sdk_login_welcome"), latest), text(transfer, "jy_sdk_login_transfer_welcomeTv"));

        // Nothing is tapped: the transfer dialog logs in on its own, and waitFor covers its delay.
        waitFor(() -> !game.isEmpty());
        assertEquals("[success " + latest + "]", game.toString());
        assertFalse(transfer.isShowing());
        assertEquals(latest, UserHelper.getInstance().getCurrentUserInfo().getUserId());
    }

    /** A record whose token the server no longer knows is deleted and the login dialog opens. */
    @Test
    public void staleRecordIsDroppedAndLoginDialogOpens() {
        storeStaleRecord();
        // The returned dialog is not kept, because the login dialog that replaces it is reached
        // through mInstance.
        gameLogin();

        waitFor(() -> !game.isEmpty());
        assertEquals("[failure 1002]", game.toString());
        assertEquals("登录已失效，请重新登录", lastToast());
        assertTrue(LoginDialog.mInstance.isShowing());
        // The rejected record is deleted, which leaves the table empty.
        assertEquals(0, storedIds().size());
    }

    /** After a logout the game's login opens the records; the player picks one and logs in with it. */
    @Test
    public void recordsDialogLogsInThePickedRecord() {
        String older = loggedInBefore(newMobile());
        String latest = loggedInBefore(newMobile());
        // After a logout, gameLogin opens the records dialog instead of the transfer dialog.
        JYBridge.getInstance().logout(activity);
        Dialog records = gameLogin();
        assertTrue(records instanceof LoginByRecordsDialog);
        XSpinnerView spinner = view(records, "jy_sdk_login_by_records_phone");
        assertEquals(latest, spinner.contentTv.getText().toString());

        // Row 1 is the older record, because the list is newest first.
        row(spinner, 1).performClick();
        tap(records, "jy_sdk_login_by_records_loginnowBtn");
        waitFor(() -> !game.isEmpty());
        assertEquals("[success " + older + "]", game.toString());
        assertFalse(records.isShowing());
    }

    /**
     * Records-login checks: with the agreement unticked the login button asks first; after agreeing, a record
     * the server no longer accepts is dropped and the login dialog opens.
     */
    @Test
    public void recordsLoginAsksForAgreementAndDropsStaleRecord() {
        storeStaleRecord();
        JYBridge.getInstance().logout(activity);
        Dialog records = gameLogin();
        ((CheckBox) view(records, "jy_sdk_protocol_privacyCb")).setChecked(false);
        tap(records, "jy_sdk_login_by_records_loginnowBtn");
        // While the agreement prompt is open, nothing has reached the game.
        assertTrue(game.isEmpty());

        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmBtn.performClick();
        waitFor(() -> !game.isEmpty());
        assertEquals("[failure 1002]", game.toString());
        assertEquals("登录已失效，请重新登录", lastToast());
        assertFalse(records.isShowing());
        assertTrue(LoginDialog.mInstance.isShowing());
        assertEquals(0, storedIds().size());
    }

    /**
     * Deleting a record above the picked one keeps the picked one; deleting the shown
     * one moves to the next; deleting the last opens the login dialog.
     */
    @Test
    public void deletingRecordsKeepsTheListInStep() {
        // Three records, listed newest first as c, b, a.
        String a = loggedInBefore(newMobile());
        String b = loggedInBefore(newMobile());
        String c = loggedInBefore(newMobile());
        JYBridge.getInstance().switching();
        idle();
        Dialog records = LoginByRecordsDialog.mInstance;
        XSpinnerView spinner = view(records, "jy_sdk_login_by_records_phone");
        // Row 2 is a, which becomes the shown record.
        row(spinner, 2).performClick();
        // Deleting c at row 0, above the pick, leaves b and a, and a stays shown.
        delete(spinner, 0);
        assertEquals("[" + b + ", " + a + "]", storedIds().toString());
        assertEquals(a, spinner.contentTv.getText().toString());

        // Row 1 is now a, the shown record; deleting it moves the shown record to b.
        delete(spinner, 1);
        assertEquals(b, spinner.contentTv.getText().toString());
        tap(records, "jy_sdk_login_by_records_loginnowBtn");
        // Waits until the current user is no longer c, the one that was current before the tap.
        waitFor(() -> !UserHelper.getInstance().getCurrentUserInfo().getUserId().equals(c));
        assertEquals(b, UserHelper.getInstance().getCurrentUserInfo().getUserId());

        JYBridge.getInstance().switching();
        idle();
        records = LoginByRecordsDialog.mInstance;
        // Only b is left, so deleting row 0 empties the table, and the login dialog replaces the
        // records dialog.
        delete(view(records, "jy_sdk_login_by_records_phone"), 0);
        assertFalse(records.isShowing());
        assertTrue(LoginDialog.mInstance.isShowing());
        assertEquals(0, storedIds().size());
    }

    /** Back from "other account" through the login dialog's records link, the shown record logs in. */
    @Test
    public void reopenedRecordsDialogLogsInTheShownRecord() {
        loggedInBefore(newMobile());
        String latest = loggedInBefore(newMobile());
        JYBridge.getInstance().switching();
        idle();
        Dialog records = LoginByRecordsDialog.mInstance;
        // Picks the older record, then leaves for the login dialog.
        row(view(records, "jy_sdk_login_by_records_phone"), 1).performClick();
        tap(records, "jy_sdk_login_nav_view_exchangeTv");
        assertTrue(LoginDialog.mInstance.isShowing());

        // The test keeps its earlier reference, so the same records dialog is expected back,
        // showing the latest record rather than the earlier pick.
        tap(LoginDialog.mInstance, "jy_sdk_login_nav_view_exchangeTv");
        XSpinnerView spinner = view(records, "jy_sdk_login_by_records_phone");
        assertEquals(latest, spinner.contentTv.getText().toString());
        tap(records, "jy_sdk_login_by_records_loginnowBtn");
        waitFor(() -> !records.isShowing());
        assertEquals(latest, UserHelper.getInstance().getCurrentUserInfo().getUserId());
    }

    /** Stores a record as a login does, but with a token the server does not know. */
    private void storeStaleRecord() {
        loggedInBefore(newMobile());
        UserInfo stale = UserHelper.getInstance().getCurrentUserInfo();
        // Overwrites the token with one the server does not know, then saves it, so the stored
        // record fails when it is used.
        stale.token = "expired";
        UserDBHelper.updateUserInfo(stale);
    }

    /** Opens the spinner's list (unless open) and returns its row. */
    private static ViewGroup row(XSpinnerView spinner, int position) {
        // The list is opened only when popupWindow is null, so an open list is not toggled shut.
        if (spinner.popupWindow == null)
            spinner.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));// 下一帧：列表按数据重新布局
        return (ViewGroup) spinner.listView.getChildAt(position);
    }

    /** Taps the delete mark of a row. */
    private static void delete(XSpinnerView spinner, int position) {
        // Child 1 of a row is its delete mark; child 0 holds the id text.
        row(spinner, position).getChildAt(1).performClick();
        idle();
    }

    /**
     * Collects the stored user ids. The query answers through a callback, so idle runs it before
     * the list is returned; a failure leaves the list empty.
     */
    private static List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        UserDBHelper.getUserInfoList(new UserDBHelper.GetUserInfoListListener() {
            @Override
            public void onSuccess(List<UserInfo> list) {
                for (UserInfo info : list) ids.add(info.getUserId());
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
        idle();
        return ids;
    }
}
