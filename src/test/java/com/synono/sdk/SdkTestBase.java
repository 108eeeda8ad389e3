package com.synono.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.synono.sdk.core.account.view.AboutWXLoginTipDialog;
import com.synono.sdk.core.account.view.BindingMobileDialog;
import com.synono.sdk.core.account.view.FindPasswordDialog;
import com.synono.sdk.core.account.view.LoginByRecordsDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.account.view.LoginTransferDialog;
import com.synono.sdk.core.account.view.RealNameAuthDialog;
import com.synono.sdk.core.account.view.RealNameAuthFailureTipDialog;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.core.base.helper.SlideViewHelper;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.SDKGlobalListenerHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Starts the stand-in server once, gives every test a fresh game Activity with the SDK started
 * through JYSDK, and resets the SDK's singletons between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static StubServer server;
    protected ActivityController<Activity> controller;
    protected Activity activity;

    @Before
    public void startSdk() {
        if (server == null)
            server = StubServer.start(0);
        resetSingletons();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        AppUtils.init(activity);
        // 配置指向本机替身服务器
        SDKConfigHelper.getInstance().getSDKConfigValue("server_url");
        SDKConfigHelper.getInstance().configMap.put("server_url", "http://127.0.0.1:" + server.port());
        JYSDK.getInstance().init(activity, () -> { });
        idle();
    }

    @After
    public void stopSdk() {
        AcBaseDialog.dialogMap.clear();
        controller.pause().stop().destroy();
        idle();
    }

    static void resetSingletons() {
        JYSDK.instance = null;
        JYBridge.bridge = new JYBridge();
        ResultCallback.resultCallback = new ResultCallback();
        FloatViewHelper.helper = new FloatViewHelper();
        SlideViewHelper.helper = new SlideViewHelper();
        AppInfoHelper.instance = null;
        UserHelper.instance = null;
        SDKGlobalListenerHelper.instance = null;
        LoginDialog.mInstance = null;
        LoginByRecordsDialog.mInstance = null;
        LoginTransferDialog.mInstance = null;
        FindPasswordDialog.mInstance = null;
        BindingMobileDialog.mInstance = null;
        RealNameAuthDialog.mInstance = null;
        RealNameAuthFailureTipDialog.mInstance = null;
        AboutWXLoginTipDialog.mInstance = null;
    }

    /** Runs what is posted to the main looper. */
    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network answers come from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    protected String string(String name) {
        return ResourcesUtils.getStringFromResources(activity, name);
    }

    protected static <V extends View> V view(Dialog dialog, String idName) {
        return dialog.findViewById(ResourcesUtils.getViewID(dialog.getContext(), idName));
    }

    protected static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
