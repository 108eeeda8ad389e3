/*
 * Exercises JYSDK's public entry points. Channel calls are recorded in the order they arrive,
 * login is followed through the global listener alone, and runtime permissions are driven through
 * the requests recorded by the shadow activity. Each flow collects its callbacks in a local list
 * and compares that list once the calls have returned or have been waited for.
 */
package com.synono.sdk.openapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.PermissionListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JYSDKTest extends SdkTestBase {

    /** The channel plugin's init, splash and back-press answers reach the game. */
    @Test
    public void channelCallsReachTheGame() {
        // The list's toString fixes both which calls arrived and their order; "back false" means
        // the back press was reported as not handled.
        List<String> calls = new ArrayList<>();
        JYSDK.getInstance().init(activity, () -> calls.add("init"));
        JYSDK.getInstance().showAppSplash(activity, 3000, new AppSplashListener() {
            @Override
            public void onSplashStart() {
                calls.add("splashStart");
            }

            @Override
            public void onSplashEnd() {
                calls.add("splashEnd");
            }
        });
        JYSDK.getInstance().onBackPressed(activity, handled -> calls.add("back " + handled));
        assertEquals("[init, splashStart, splashEnd, back false]", calls.toString());
        assertNull(JYSDK.getInstance().getChannel(activity));
    }

    /** A game that set only the global listener gets 2000 with the user data; clearAccount clears the account after. */
    @Test
    public void loginReachesTheGlobalListenerAndClearAccountEndsIt() throws Exception {
        // This is the same real-name setting that MenuTestBase applies before its flows.
        config("realname_submit_rule", "0");
        List<Object[]> results = new ArrayList<>();
        JYSDK.getInstance().setSDKGlobalListener((code, data, error) -> results.add(new Object[]{code, data}));
        Dialog login = gameLogin(null);
        assertTrue(JYSDK.getInstance().getTempUserId().startsWith("jy"));

        tap(login, "jy_sdk_login_nav_view_visitorIv");
        // The wait looks only at the newest entry, for code 2000. The data of that entry is a JSON
        // string holding user_id.
        waitFor(() -> !results.isEmpty() && (int) results.get(results.size() - 1)[0] == 2000);
        JSONObject user = new JSONObject((String) results.get(results.size() - 1)[1]);
        assertFalse(user.getString("user_id").isEmpty());
        assertTrue(JYSDK.getInstance().isLogined());

        JYSDK.getInstance().clearAccount();
        assertFalse(JYSDK.getInstance().isLogined());
    }

    /** requestPermission asks Android only for what is missing and reports the game's answer. */
    @Test
    public void requestPermissionReportsGrantedAndDenied() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With read already granted, the recorded request must hold write alone.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> results = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onSuccess() {
                results.add("granted");
            }

            @Override
            public void onFailure(String[] denied) {
                results.add("denied " + Arrays.toString(denied));
            }
        };
        JYSDK.getInstance().requestPermission(activity, storage, listener);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The denial is fed back with the request's own code and permissions, the way an activity
        // forwards onRequestPermissionsResult.
        JYSDK.getInstance().onRequestPermissionsResult(activity, request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[denied [" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "]]", results.toString());

        shadowOf(activity.getApplication()).grantPermissions(storage);
        // With both permissions granted, no new request is needed: onSuccess runs inside
        // requestPermission itself, so results.get(1) is read straight after without feeding a
        // result.
        JYSDK.getInstance().requestPermission(activity, storage, listener);
        assertEquals("granted", results.get(1));
    }
}
