/*
 * Checks that OAIDPlugin, once initialised on the activity and after idle(), reports OAID support.
 * Its OAID must be 36 characters long, the length of a textual UUID, and must be the same value
 * JYSDK returns.
 */
package com.synono.sdk.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.oaid.proxy.plugin.OAIDPlugin;
import com.synono.sdk.openapi.JYSDK;

import org.junit.Test;

public class OAIDTest extends SdkTestBase {

    /** The OAID the phone's service reports reaches the plugin and JYSDK. */
    @Test
    public void initOAIDGivesTheDeviceOaid() {
        OAIDPlugin plugin = new OAIDPlugin();
        plugin.initOAID(activity);
        idle();
        assertTrue(plugin.isSupportOaid());
        assertEquals(36, plugin.getOAID().length());
        assertEquals(plugin.getOAID(), JYSDK.getInstance().getOAID());
    }
}
