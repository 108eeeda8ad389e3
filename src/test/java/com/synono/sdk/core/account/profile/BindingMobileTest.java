package com.synono.sdk.core.account.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.core.account.view.BindingMobileDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BindingMobileTest extends SdkTestBase {

    final List<String> game = new ArrayList<>();

    static InputEditView input(String id) {
        return view(BindingMobileDialog.mInstance, id);
    }

    /**
     * A visitor (no mobile, not the first launch, real-name off) logs in through the login dialog and is
     * held at the binding dialog. The game's listeners write to {@link #game}.
     */
    @Before
    public void heldForBinding() {
        AppInfoHelper.getInstance().getAppInfo().realnameSubmitRule = 0;
        SPUtils.getInstance(activity).putBoolean("jy_sdk_app_is_first_launch", false);
        JYSDK.getInstance().setBindingListener(new BindingListener() {
            public void onBindingSuccess(UserInfo u) { game.add("bound " + u.getMobile()); }
            public void onBindingFailure(int code, String msg) { game.add("bindFail " + code); }
            public void onBindingFinish(UserInfo u) { game.add("finish " + u.getMobile()); }
        });
        JYSDK.getInstance().login(activity, new LoginListener() {
            public void onLoginSuccess(UserInfo u) { game.add("login " + u.getMobile()); }
            public void onLoginFailure(int code, String msg) { game.add("loginFail " + code); }
            public void onLoginCancel() { game.add("cancel"); }
        });
        waitFor(() -> LoginDialog.mInstance != null && LoginDialog.mInstance.isShowing());
        view(LoginDialog.getInstance(), "jy_sdk_login_nav_view_visitorIv").performClick();
        waitFor(() -> BindingMobileDialog.mInstance != null && BindingMobileDialog.mInstance.isShowing());
        assertTrue(game.toString(), game.isEmpty());
    }

    /** J11 entry A: a visitor without a mobile is held at binding; binding completes the login. */
    @Test
    public void visitorBindsMobileAndLoginCompletes() {
        String mobile = "13711110011";
        View confirm = view(BindingMobileDialog.mInstance, "jy_sdk_binding_mobile_fragment_bindingConfirmBtn");
        confirm.performClick();
        assertEquals(string("jy_sdk_login_phone_number_empty"), lastToast());
        input("jy_sdk_binding_mobile_fragment_phoneInputEditView").setEditTextString("1380000110");
        confirm.performClick();
        assertEquals(string("jy_sdk_login_phone_number_format_error"), lastToast());
        input("jy_sdk_binding_mobile_fragment_phoneInputEditView").setEditTextString(mobile);
        input("jy_sdk_binding_mobile_fragment_verCodeInputEditView").getRightTvView().performClick();
        waitFor(() -> string("jy_sdk_send_verification_code_success_tip").equals(lastToast()));
        String code = server.lastCode(mobile);
        input("jy_sdk_binding_mobile_fragment_verCodeInputEditView").setEditTextString(code.equals("0000") ? "1111" : "0000");
        confirm.performClick();
        waitFor(() -> !game.isEmpty());
        assertEquals(String.format(string("jy_sdk_binding_fail"), "验证码错误或已过期"), lastToast());
        input("jy_sdk_binding_mobile_fragment_verCodeInputEditView").setEditTextString(code);
        confirm.performClick();
        waitFor(() -> game.size() >= 4);
        assertEquals("[bindFail 1006, bound " + mobile + ", login " + mobile + ", finish " + mobile + "]", game.toString());
        assertEquals(string("jy_sdk_binding_success"), lastToast());
    }

    /** J11: declining the binding (cancel) still completes the held-back login, without a mobile. */
    @Test
    public void cancelledBindingStillCompletesLogin() {
        view(BindingMobileDialog.mInstance, "jy_sdk_binding_mobile_fragment_bindingCancelBtn").performClick();
        waitFor(() -> game.size() >= 2);
        assertEquals("[login , finish ]", game.toString());
        assertNull(BindingMobileDialog.mInstance);
        assertTrue(JYSDK.getInstance().isLogined());
    }
}
