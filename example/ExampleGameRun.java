/*
 * Plays the example game end to end under Robolectric on one thread, by tapping the SDK dialogs
 * itself. It starts a StubServer, creates the activity, waits for the login dialog and taps
 * visitor login. It then fills and submits the real-name form and waits for that dialog to close.
 * Last it calls share and logout and drains the main looper. Every wait goes through until, which
 * runs queued main-looper tasks while it polls, so posted UI work and callbacks can make progress.
 */
package com.synono.sdk.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.account.view.RealNameAuthDialog;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Runs the example game under Robolectric against the stand-in server, playing the player's taps:
 * visitor login, the real-name form the config asks for, then share and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() {
        // Started before the activity is built so the SDK's first requests already reach it. The
        // finally block stops it even when a wait times out.
        StubServer server = StubServer.start(18686);
        try {
            // setup() drives the activity through create, start and resume, which runs onCreate's
            // init and login.
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            until(() -> LoginDialog.mInstance != null && LoginDialog.mInstance.isShowing());
            // The view is looked up by resource name at run time, so a renamed layout id makes
            // find return null and the click throw.
            find(LoginDialog.mInstance, "jy_sdk_login_nav_view_visitorIv").performClick();
            until(() -> RealNameAuthDialog.mInstance != null && RealNameAuthDialog.mInstance.isShowing());
            Dialog realName = RealNameAuthDialog.mInstance;
            ((InputEditView) find(realName, "jy_sdk_real_name_auth_nameInputEditView")).getEditTextView().setText("张三");
            ((InputEditView) find(realName, "jy_sdk_real_name_auth_idCardInputEditView")).getEditTextView().setText("11010519491231002X");
            find(realName, "jy_sdk_real_name_auth_nowBtn").performClick();
            // The dialog's static instance reads null once it is closed; this is the signal that
            // the submission finished.
            until(() -> RealNameAuthDialog.mInstance == null);
            game.share();
            game.logout();
            // Runs whatever share and logout queued on the main looper, so their callbacks fire
            // before the server stops.
            shadowOf(getMainLooper()).idle();
        } finally {
            server.stop();
        }
    }

    private static View find(Dialog dialog, String idName) {
        // Turns the id name into a numeric id through ResourcesUtils, then searches the dialog's
        // view tree with it.
        return dialog.findViewById(ResourcesUtils.getViewID(dialog.getContext(), idName));
    }

    /**
     * Polls the condition for up to 10 seconds and runs pending main-looper tasks between checks,
     * with a 5 ms sleep each round. When time runs out it throws AssertionError("timed out"). An
     * interrupt ends the wait early without a further check.
     */
    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        // One more idle after the condition holds, to run tasks queued by the same step that made
        // it true.
        shadowOf(getMainLooper()).idle();
    }
}
