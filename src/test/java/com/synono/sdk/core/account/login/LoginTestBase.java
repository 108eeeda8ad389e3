package com.synono.sdk.core.account.login;

import android.app.Dialog;
import android.view.View;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.api.RegisterApiManager;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.presenter.base.CoreBasePresenter;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.view.tablayout.MagicIndicator;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared by the login tests: the game's login listener, the config the tests run with (real-name
 * prompt off, so a login reaches the game at once), and accounts made on the stand-in server.
 */
public abstract class LoginTestBase extends SdkTestBase {

    private static final AtomicInteger MOBILES = new AtomicInteger();
    private final Map<String, String> savedConfig = new HashMap<>();

    /** What the game's LoginListener heard, in order. */
    protected final List<String> game = Collections.synchronizedList(new ArrayList<>());
    protected final LoginListener gameListener = new LoginListener() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            game.add("success " + userInfo.getUserId());
        }

        @Override
        public void onLoginFailure(int code, String msg) {
            game.add("failure " + code);
        }

        @Override
        public void onLoginCancel() {
            game.add("cancel");
        }
    };

    @Before
    public void loginConfig() {
        config("realname_submit_rule", "0");
    }

    @After
    public void restoreConfig() {
        SDKConfigHelper.getInstance().configMap.putAll(savedConfig);
        AppInfoHelper.instance = null;
    }

    /** Sets one config value for this test (restored afterwards). */
    protected void config(String key, String value) {
        Map<String, String> config = SDKConfigHelper.getInstance().configMap;
        savedConfig.putIfAbsent(key, config.get(key));
        config.put(key, value);
        AppInfoHelper.instance = null;
    }

    /** The game starts a login; waits until a login screen is up. */
    protected Dialog gameLogin() {
        JYBridge.getInstance().login(activity, gameListener);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AcBaseDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(Dialog dialog, String inputEditViewId, String text) {
        ((InputEditView) view(dialog, inputEditViewId)).getEditTextView().setText(text);
    }

    protected static void tap(Dialog dialog, String id) {
        View v = view(dialog, id);
        v.performClick();
        idle();
    }

    /** Taps a tab title of the login dialog (0 password, 1 SMS code, 2 quick register). */
    protected static void tab(Dialog login, int position) {
        MagicIndicator indicator = view(login, "jy_sdk_login_main_fragment_indicator");
        indicator.mNavigator.mTitleContainer.getChildAt(position).performClick();
        idle();
    }

    /** A phone number no other test has used on this stand-in server. */
    protected static String newMobile() {
        return String.format("137%05d%03d", server.port(), MOBILES.incrementAndGet());
    }

    /**
     * Registers mobile + password on the stand-in server as if from another device (nothing is
     * stored here); with an id number, also passes real-name authentication with it. Returns the
     * user id.
     */
    protected String serverAccount(String mobile, String password, String idNumber) {
        CoreBasePresenter<?> signer = new CoreBasePresenter<>();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("purpose", "3");
        CommonApiManager.getInstance().sendVerifyCode(signer.assignBaseParams(params), null);
        waitFor(() -> server.lastCode(mobile) != null);
        params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", server.lastCode(mobile));
        params.put("password", password);
        Map<String, String> user = new HashMap<>();
        RegisterApiManager.getInstance().register(signer.assignBaseParams(params), recordInto(user));
        waitFor(() -> user.containsKey("done"));
        if (idNumber != null) {
            params = new HashMap<>();
            params.put("name", "张三");
            params.put("id_number", idNumber);
            Map<String, String> headers = Collections.singletonMap("Authorization", "Bearer " + user.get("token"));
            Map<String, String> auth = new HashMap<>();
            CommonApiManager.getInstance().createHttpPostObservable("https://sdk-account.service.example/api/v2/fcm/commit",
                    signer.assignBaseParams(params), headers, recordInto(auth));
            waitFor(() -> auth.containsKey("done"));
        }
        return user.get("user_id");
    }

    /** Logs in once by SMS code through the SDK's presenter, as an earlier session did; returns the user id. */
    protected String loggedInBefore(String mobile) {
        LoginPresenter presenter = new LoginPresenter(LoginApiManager.getInstance());
        presenter.sendVerifyCode(mobile, 2);
        waitFor(() -> server.lastCode(mobile) != null);
        presenter.loginByVerCode(mobile, server.lastCode(mobile));
        waitFor(() -> UserHelper.getInstance().getCurrentUserInfo() != null
                && mobile.equals(UserHelper.getInstance().getCurrentUserInfo().getMobile()));
        return UserHelper.getInstance().getCurrentUserInfo().getUserId();
    }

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
