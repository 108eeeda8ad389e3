/*
 * Checks that a logout requested through JYBridge reaches the game's LogoutListener exactly once
 * as a success and clears the logged-in flag. The flag is set directly instead of going through a
 * login, and the main looper is idled because the listener is reached through ResultCallback's
 * handler.
 */
package com.synono.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LogoutTest extends SdkTestBase {

    /** Logout reaches the game's LogoutListener through ResultCallback's handler. */
    @Test
    public void logoutReachesTheGameListener() {
        List<String> results = new ArrayList<>();
        // Written directly so logout sees a logged-in player without a login round trip to the
        // server.
        ResultCallback.getInstance().isLogined = true;
        JYBridge.getInstance().logout(activity, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                results.add("success");
            }

            @Override
            public void onLogoutFailure(int code, String msg) {
                results.add("failure " + code);
            }
        });
        // The success callback is posted to the main looper, so without this idle the list would
        // still be empty.
        idle();
        assertEquals("[success]", results.toString());
        assertFalse(ResultCallback.getInstance().isLogined());
    }
}
