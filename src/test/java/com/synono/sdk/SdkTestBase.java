/*
 * Base class for Robolectric tests that drive the SDK against the local StubServer. Before each
 * test it starts the server once per JVM, replaces the SDK's static singletons, builds a fresh
 * Activity, points the server_url config at the local server and initialises JYSDK; after each
 * test it clears dialogs, tears the Activity down and puts back any config values a test changed.
 * Network answers come back on other threads and UI work is posted to the paused main looper, so
 * the helpers idle that looper and poll with waitFor instead of asserting straight away. The rest
 * are shared steps: opening the game's login, tapping and typing in dialogs, driving the floating
 * ball and slide menu, and creating accounts on the server.
 */
package com.synono.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.api.RegisterApiManager;
import com.synono.sdk.core.account.presenter.base.CoreBasePresenter;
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
import com.synono.sdk.core.base.view.tablayout.MagicIndicator;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.SDKGlobalListenerHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import stubs.server.StubServer;

/**
 * Starts the stand-in server once, gives every test a fresh game Activity with the SDK started
 * through JYSDK, and resets the SDK's singletons and the config between tests. Also the steps the
 * tests share: the game's login, taps and typing, the slide menu, accounts on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static, so the count keeps rising across every test in the JVM; newMobile uses it to make
     * each number unique.
     */
    private static final AtomicInteger MOBILES = new AtomicInteger();
    /**
     * Started lazily by the first test and never stopped here, so all test classes in the JVM
     * share one server and the accounts, codes and request paths it has recorded.
     */
    protected static StubServer server;
    protected ActivityController<Activity> controller;
    protected Activity activity;
    /**
     * First value seen for each key that config() changes; a new test instance starts with an
     * empty map, and stopSdk writes these values back.
     */
    private final Map<String, String> savedConfig = new HashMap<>();

    /** What the game's listeners heard, in order. */
    protected final List<String> game = Collections.synchronizedList(new ArrayList<>());
    /** What gameListener writes to game for a login; a test may have it name another field of the user. */
    protected Function<UserInfo, String> loginSuccessEntry = user -> "success " + user.getUserId();
    /**
     * Records each callback in game as text: "success <what loginSuccessEntry returns>", "failure
     * <code>" such as "failure 1001", or "cancel".
     */
    protected final LoginListener gameListener = new LoginListener() {
        public void onLoginSuccess(UserInfo user) { game.add(loginSuccessEntry.apply(user)); }
        public void onLoginFailure(int code, String msg) { game.add("failure " + code); }
        public void onLoginCancel() { game.add("cancel"); }
    };

    @Before
    public void startSdk() {
        // Port 0 is passed to start(); the port actually used is read back from server.port() when
        // building the URL.
        if (server == null)
            server = StubServer.start(0);
        // Runs before the Activity is built so no SDK object left by the previous test is found by
        // the new one.
        resetSingletons();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Set up before any config access, since SDK helpers read the application context through
        // AppUtils.
        AppUtils.init(activity);
        // 配置指向本机替身服务器
        SDKConfigHelper.getInstance().getSDKConfigValue("server_url");
        SDKConfigHelper.getInstance().configMap.put("server_url", "http://127.0.0.1:" + server.port());
        JYSDK.getInstance().init(activity, () -> { });
        // Runs the init work posted to the main looper, so the SDK is ready when the test body
        // starts.
        idle();
    }

    @After
    public void stopSdk() {
        // Cleared first so dialogs kept by the finished test are not found by the next one.
        AcBaseDialog.dialogMap.clear();
        controller.pause().stop().destroy();
        idle();
        SDKConfigHelper.getInstance().configMap.putAll(savedConfig);
        // Dropped after the config is restored, as config() does after a change, so nothing
        // AppInfoHelper keeps from this test's config is reused.
        AppInfoHelper.instance = null;
    }

    /**
     * Each singleton is either set to null or replaced with a fresh object; a new static singleton
     * added to the SDK needs a line here, or its state carries from one test into the next.
     */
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
        // Ten-second limit; the condition is checked before the first idle, so one that already
        // holds costs no sleep.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test with "timed out" instead of looping forever when a network answer
            // never comes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs work posted just after the condition became true, such as the UI
        // update that follows a callback.
        idle();
    }

    protected String string(String name) {
        return ResourcesUtils.getStringFromResources(activity, name);
    }

    protected static <V extends View> V view(Dialog dialog, String idName) {
        // The generic return is an unchecked cast, so asking for the wrong view type throws
        // ClassCastException at the caller's assignment, and a missing id gives null.
        return dialog.findViewById(ResourcesUtils.getViewID(dialog.getContext(), idName));
    }

    protected static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(String name) {
        // Matches by text, so a leftover toast with the same text passes at once; sendCode resets
        // toasts before waiting for this reason.
        waitFor(() -> string(name).equals(lastToast()));
    }

    /** Sets one config value for this test (restored afterwards). */
    protected void config(String key, String value) {
        Map<String, String> config = SDKConfigHelper.getInstance().configMap;
        // putIfAbsent keeps the value from before the first change, so setting one key twice in a
        // test still restores the original.
        savedConfig.putIfAbsent(key, config.get(key));
        config.put(key, value);
        // Cleared so the changed value is not overlooked by an AppInfoHelper already built from
        // the old one.
        AppInfoHelper.instance = null;
    }

    /** The game starts a login with gameListener; waits until a login screen is up. */
    protected Dialog gameLogin() {
        return gameLogin(gameListener);
    }

    protected Dialog gameLogin(LoginListener listener) {
        JYSDK.getInstance().login(activity, listener);
        // Waits for the newest dialog to be an AcBaseDialog and showing; a login screen already
        // open before the call would satisfy this at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AcBaseDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(Dialog dialog, String inputEditViewId, String text) {
        ((InputEditView) view(dialog, inputEditViewId)).setEditTextString(text);
    }

    /** Clicks a view the player can see. */
    protected static void tap(Dialog dialog, String id) {
        View v = view(dialog, id);
        // The id is the assertion message, so a failure names the view; only this view's own
        // visibility is checked, not its parents'.
        assertEquals(id, View.VISIBLE, v.getVisibility());
        v.performClick();
        idle();
    }

    /** Taps a tab title of the login dialog (0 password, 1 SMS code, 2 quick register). */
    protected static void tab(Dialog login, int position) {
        MagicIndicator indicator = view(login, "jy_sdk_login_main_fragment_indicator");
        // Reaches into the indicator's navigator and clicks the title child at that index; an
        // index past the tab count throws NullPointerException.
        indicator.mNavigator.mTitleContainer.getChildAt(position).performClick();
        idle();
    }

    /** Taps "send code" on a code field, waits for the stand-in's answer and types the code it sent. */
    protected void sendCode(InputEditView codeField, String mobile) {
        // Clears old toasts so only the one caused by this click can satisfy the wait below.
        ShadowToast.reset();
        codeField.getRightTvView().performClick();
        waitForToast("jy_sdk_send_verification_code_success_tip");
        // Types the code the server recorded for this mobile, the same one the app would receive.
        codeField.setEditTextString(server.lastCode(mobile));
    }

    // ---------------------------------------------------------------- floating ball and slide menu

    /** A finger put down on a view's centre (x, y on screen); it moves and lifts at raw screen points. */
    protected static final class Finger {
        public final float x, y;
        private final View view;
        private final int[] at = new int[2];
        private final long down = SystemClock.uptimeMillis();

        public Finger(View view) {
            this.view = view;
            // at holds the view's top-left in screen pixels; the constructor sends ACTION_DOWN at
            // once.
            view.getLocationOnScreen(at);
            // A view at screen (100, 200) sized 50x40 gives x 125 and y 220.
            x = at[0] + view.getWidth() / 2f;
            y = at[1] + view.getHeight() / 2f;
            touch(MotionEvent.ACTION_DOWN, x, y);
        }

        public void touch(int action, float x, float y) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            // Shifts the raw screen point into the view's own coordinates before dispatch; for the
            // view above, (125, 220) arrives as (25, 20).
            e.offsetLocation(-at[0], -at[1]);
            view.dispatchTouchEvent(e);
        }
    }

    /** A finger puts down on the view's centre and lifts at once. */
    protected static void tap(View view) {
        Finger finger = new Finger(view);
        // Lifting at the same point as the down means no move, so the view sees a click, not a
        // drag.
        finger.touch(MotionEvent.ACTION_UP, finger.x, finger.y);
        idle();
    }

    /** Taps the floating ball, which opens the slide menu on the account centre. */
    protected static void openMenu() {
        // Goes through touch events rather than performClick, so the floating ball's own touch
        // handling decides what the tap does.
        tap(FloatViewHelper.getInstance().floatView);
    }

    protected static <V extends View> V menuView(String id) {
        View menu = SlideViewHelper.getInstance().mSlideView;
        return menu.findViewById(ResourcesUtils.getViewID(menu.getContext(), id));
    }

    protected static String menuText(String id) {
        return ((TextView) menuView(id)).getText().toString();
    }

    // ---------------------------------------------------------------- accounts on the stand-in server

    /** A phone number no other test has used on this stand-in server. */
    protected static String newMobile() {
        // Port 12345 and the first call give "13712345001"; %05d pads the port to five digits and
        // %03d the counter to three, so past 999 calls the number grows longer.
        return String.format("137%05d%03d", server.port(), MOBILES.incrementAndGet());
    }

    /**
     * Registers mobile + password on the stand-in server as if from another device (nothing is
     * stored here); with an id number, also passes real-name authentication with it. Returns the
     * user id.
     */
    protected static String serverAccount(String mobile, String password, String idNumber) {
        // Used only to add the SDK's base parameters, such as signing fields, to each request map.
        CoreBasePresenter<?> signer = new CoreBasePresenter<>();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("purpose", "3");
        CommonApiManager.getInstance().sendVerifyCode(signer.assignBaseParams(params), null);
        // Polls until the server has recorded a code for this mobile; the callback passed to
        // sendVerifyCode is null, so the server's record is the only sign that the code went out.
        waitFor(() -> server.lastCode(mobile) != null);
        params = new HashMap<>();
        params.put("mobile", mobile);
        // Registration reuses the code the server just recorded, so the two requests above must
        // run in this order.
        params.put("code", server.lastCode(mobile));
        params.put("password", password);
        Map<String, String> user = new HashMap<>();
        RegisterApiManager.getInstance().register(signer.assignBaseParams(params), recordInto(user));
        // "done" is written on success and on failure alike, so this wait always ends; after a
        // failure the map holds "error" and the user id returned at the end is null.
        waitFor(() -> user.containsKey("done"));
        if (idNumber != null) {
            params = new HashMap<>();
            params.put("name", "张三");
            params.put("id_number", idNumber);
            // The bearer token comes from the register answer in user, so real-name auth only
            // works after a successful registration.
            Map<String, String> headers = Collections.singletonMap("Authorization", "Bearer " + user.get("token"));
            Map<String, String> auth = new HashMap<>();
            CommonApiManager.getInstance().createHttpPostObservable("https://sdk-account.service.example/api/v2/fcm/commit",
                    signer.assignBaseParams(params), headers, recordInto(auth));
            waitFor(() -> auth.containsKey("done"));
        }
        return user.get("user_id");
    }

    /**
     * Returns an observer that copies a successful answer into the map, stores "error" as "<code>
     * <message>" on failure, and always finishes by adding "done", which waitFor polls for.
     */
    private static HttpResultObserver<Map<String, String>> recordInto(Map<String, String> into) {
        return new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                into.putAll(data);
            }

            @Override
            public void onFailure(int code, Throwable e) {
                into.put("error", code + " " + e.getMessage());
            }

            @Override
            public void onFinish() {
                into.put("done", "");
            }
        };
    }
}
