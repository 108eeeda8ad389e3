package com.synono.sdk.core.account.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.core.account.view.FindPasswordDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.MD5Utils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FindPasswordTest extends SdkTestBase {

    /** Makes an account with this mobile (and no password) on the stand-in: SMS code, then mobile login. */
    static void registerMobile(String mobile) throws Exception {
        post("/api/v2/verification_codes", "mobile=" + mobile + "&purpose=2");
        post("/api/v2/account/mobile_login", "mobile=" + mobile + "&code=" + server.lastCode(mobile));
    }

    static void post(String path, String form) throws Exception {
        String t = "1";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write((form + "&pid=10001&uuid=u&t=" + t + "&sign=" + MD5Utils.getMD5Str("10001uYOUR_SIGN_SALT" + t))
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    static InputEditView input(Dialog dialog, String id) {
        return view(dialog, id);
    }

    void waitForToast(String name) {
        waitFor(() -> string(name).equals(lastToast()));
    }

    /** J9: forget password on the login screen, verify the mobile, set a new password, log in with it. */
    @Test
    public void resetForgottenPasswordThenLogInWithIt() throws Exception {
        String mobile = "13722220009";
        registerMobile(mobile);
        AppInfoHelper.getInstance().getAppInfo().openVisitorLogin = false;
        AppInfoHelper.getInstance().getAppInfo().realnameSubmitRule = 0;
        List<String> game = new ArrayList<>();
        JYSDK.getInstance().login(activity, new LoginListener() {
            public void onLoginSuccess(UserInfo u) { game.add("login " + u.getMobile()); }
            public void onLoginFailure(int code, String msg) { game.add("loginFail " + code); }
            public void onLoginCancel() { game.add("cancel"); }
        });
        waitFor(() -> LoginDialog.mInstance != null && LoginDialog.mInstance.isShowing());
        LoginDialog login = LoginDialog.getInstance();
        input(login, "jy_sdk_login_fragment_accountInputEditView").setEditTextString(mobile);
        input(login, "jy_sdk_login_fragment_passwordInputEditView").getRightTvView().performClick();
        idle();
        FindPasswordDialog find = FindPasswordDialog.mInstance;
        assertTrue(find.isShowing());
        assertFalse(login.isShowing());
        InputEditView code = input(find, "jy_sdk_verify_mobile_fragment_verCodeInputEditView");
        assertEquals(mobile, input(find, "jy_sdk_verify_mobile_fragment_phoneInputEditView").getEditTextString());

        // 手机验证页：验证码为空、位数不对
        view(find, "jy_sdk_verify_mobile_fragment_verifyBtn").performClick();
        assertEquals(string("jy_sdk_login_verification_code_empty"), lastToast());
        code.setEditTextString("12");
        view(find, "jy_sdk_verify_mobile_fragment_verifyBtn").performClick();
        assertEquals(string("jy_sdk_login_verification_code_format_error"), lastToast());
        code.getRightTvView().performClick();
        waitForToast("jy_sdk_send_verification_code_success_tip");
        code.setEditTextString(server.lastCode(mobile));
        view(find, "jy_sdk_verify_mobile_fragment_verifyBtn").performClick();
        waitForToast("jy_sdk_verify_mobile_verify_success_tip");
        idle();
        assertEquals(String.format(string("jy_sdk_reset_password_tip"), mobile), text(find, "jy_sdk_reset_password_fragment_tipTv"));

        // 重置密码页：密码过短、两次不一致
        InputEditView pwd = input(find, "jy_sdk_reset_password_fragment_passwordInputEditView");
        InputEditView confirm = input(find, "jy_sdk_reset_password_fragment_passwordConfirmInputEditView");
        pwd.setEditTextString("abc12");
        view(find, "jy_sdk_reset_password_fragment_nowBtn").performClick();
        assertEquals(string("jy_sdk_login_password_format_error"), lastToast());
        pwd.setEditTextString("new12345");
        confirm.setEditTextString("new12346");
        view(find, "jy_sdk_reset_password_fragment_nowBtn").performClick();
        assertEquals(string("jy_sdk_reset_password_confirm_error"), lastToast());
        confirm.setEditTextString("new12345");
        view(find, "jy_sdk_reset_password_fragment_nowBtn").performClick();
        waitForToast("jy_sdk_reset_password_success_tip");
        assertFalse(find.isShowing());
        assertNull(FindPasswordDialog.mInstance);
        assertTrue(login.isShowing());

        // 用新密码登录
        input(login, "jy_sdk_login_fragment_accountInputEditView").setEditTextString(mobile);
        input(login, "jy_sdk_login_fragment_passwordInputEditView").setEditTextString("new12345");
        view(login, "jy_sdk_login_fragment_loginBtn").performClick();
        waitFor(() -> !game.isEmpty());
        assertEquals("[login " + mobile + "]", game.toString());
    }
}
