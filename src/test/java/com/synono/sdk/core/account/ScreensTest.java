/*
 * Opens each account dialog from the entry the SDK itself uses (LoginDialog.getInstance, JYBridge
 * or the game's login) and checks the texts, hints and visible controls the code sets, comparing
 * them with resource strings by name. Each test builds its dialog on a fresh Activity and SDK from
 * SdkTestBase and reaches the dialogs through their static mInstance fields. The last test also
 * counts the server's recorded request paths, to show that refused input sends no login request.
 */
package com.synono.sdk.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.core.account.view.AboutWXLoginTipDialog;
import com.synono.sdk.core.account.view.BindingMobileDialog;
import com.synono.sdk.core.account.view.FindPasswordDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.account.view.RealNameAuthDialog;
import com.synono.sdk.core.account.view.RealNameAuthFailureTipDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.view.tablayout.MagicIndicator;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

import org.junit.Test;

import java.util.Collections;

/**
 * 每个弹框和页面从 SDK 自己的入口打开，显示代码设置的文字。
 */
public class ScreensTest extends SdkTestBase {

    /**
     * For example user("10003", "") gives a user with id "10003", token "t-10003", an empty mobile
     * and localLoginType 4.
     */
    private static UserInfo user(String id, String mobile) {
        UserInfo u = new UserInfo();
        u.userId = id;
        u.token = "t-" + id;
        u.mobile = mobile;
        u.localLoginType = 4;
        return u;
    }

    /**
     * Counts the tab titles in the login indicator: 2 when the quick-register tab is absent, 3
     * when it is present.
     */
    private static int tabCount(Dialog d) {
        return ((MagicIndicator) view(d, "jy_sdk_login_main_fragment_indicator")).mNavigator.mTitleContainer.getChildCount();
    }

    private static String hint(Dialog d, String idName) {
        // Reads the hint of the inner EditText, which is where InputEditView shows its
        // placeholder.
        return ((InputEditView) view(d, idName)).getEditTextView().getHint().toString();
    }

    /** The login dialog opens on the password tab; the quick-register tab only with visitor login and a temp id. */
    @Test
    public void loginDialogShowsItsTabs() {
        // Opened directly, not through the game's login, so no temp account is fetched and only
        // two tabs appear.
        LoginDialog.getInstance().show();
        idle();
        LoginDialog d = LoginDialog.mInstance;
        assertTrue(d.isShowing());
        assertEquals(2, tabCount(d));
        assertTrue(view(d, "jy_sdk_login_fragment_loginBtn").isShown());
        assertEquals(string("jy_sdk_login_input_phone_number_or_account"), hint(d, "jy_sdk_login_fragment_accountInputEditView"));
        assertEquals(string("jy_sdk_login_input_password"), hint(d, "jy_sdk_login_fragment_passwordInputEditView"));
        assertEquals(string("jy_sdk_login_forget_password"),
                ((InputEditView) view(d, "jy_sdk_login_fragment_passwordInputEditView")).getRightTvView().getText().toString());
        assertTrue(text(d, "jy_sdk_agree_protocol_privacyTv").contains(string("jy_sdk_user_agreement_privacy")));
        // Dismissed and idled first, or gameLogin's wait for a showing AcBaseDialog would succeed
        // at once on this dialog.
        d.dismiss();
        idle();

        // 开启游客登录（配置如此）：登录先取临时账号，没有登录记录时打开快速注册页
        d = (LoginDialog) gameLogin();
        // The temp id fetched during the game's login; the register page's user id field must hold
        // exactly this value.
        String tempId = JYBridge.getInstance().getTempUserId();
        assertFalse(tempId.isEmpty());
        assertEquals(3, tabCount(d));
        assertTrue(view(d, "jy_sdk_account_register_fragment_registerBtn").isShown());
        assertEquals(tempId, ((InputEditView) view(d, "jy_sdk_account_register_fragment_userIdInputEditView")).getEditTextString());
        // Only the length is checked: the register page fills the password field with six
        // characters of its own.
        assertEquals(6, ((InputEditView) view(d, "jy_sdk_account_register_fragment_passwordInputEditView")).getEditTextString().length());
    }

    /** "Forget password" on the password tab opens the find-password dialog on the verify page. */
    @Test
    public void findPasswordOpensOnTheVerifyPage() {
        LoginDialog.getInstance().show();
        idle();
        LoginDialog login = LoginDialog.mInstance;
        // The typed account must carry over into the find-password dialog's phone field, as
        // asserted below.
        type(login, "jy_sdk_login_fragment_accountInputEditView", "13800000000");
        ((InputEditView) view(login, "jy_sdk_login_fragment_passwordInputEditView")).getRightTvView().performClick();
        idle();
        FindPasswordDialog d = FindPasswordDialog.mInstance;
        assertTrue(d.isShowing());
        assertFalse(login.isShowing());
        assertTrue(view(d, "jy_sdk_verify_mobile_fragment_verifyBtn").isShown());
        assertEquals(string("jy_sdk_verify_mobile"), text(d, "jy_sdk_top_bar_titleTv"));
        assertEquals("13800000000", ((InputEditView) view(d, "jy_sdk_verify_mobile_fragment_phoneInputEditView")).getEditTextString());
        assertEquals(string("jy_sdk_login_input_verification_code"), hint(d, "jy_sdk_verify_mobile_fragment_verCodeInputEditView"));
        assertEquals(string("jy_sdk_login_send_verification_code"),
                ((InputEditView) view(d, "jy_sdk_verify_mobile_fragment_verCodeInputEditView")).getRightTvView().getText().toString());
    }

    /** The bridge's binding, real-name, failure-tip and WeChat-tip dialogs open with their texts. */
    @Test
    public void bridgeDialogsOpenWithTheirTexts() {
        // An empty mobile, the kind of account that binding is for.
        UserInfo u = user("10003", "");
        JYBridge.getInstance().binding(u);
        idle();
        BindingMobileDialog binding = BindingMobileDialog.mInstance;
        assertTrue(binding.isShowing());
        assertEquals(string("jy_sdk_binding_mobile"), text(binding, "jy_sdk_top_bar_titleTv"));
        assertEquals(string("jy_sdk_login_phone_number"), hint(binding, "jy_sdk_binding_mobile_fragment_phoneInputEditView"));
        assertEquals(string("jy_sdk_login_input_verification_code"), hint(binding, "jy_sdk_binding_mobile_fragment_verCodeInputEditView"));
        assertEquals(string("jy_sdk_binding_confirm"), text(binding, "jy_sdk_binding_mobile_fragment_bindingConfirmBtn"));

        JYBridge.getInstance().realNameAuth(u);
        idle();
        RealNameAuthDialog realName = RealNameAuthDialog.mInstance;
        assertTrue(realName.isShowing());
        assertEquals(string("jy_sdk_real_name_auth_title"), text(realName, "jy_sdk_top_bar_titleTv"));
        assertEquals(string("jy_sdk_real_name_auth_input_real_name"), hint(realName, "jy_sdk_real_name_auth_nameInputEditView"));
        assertEquals(string("jy_sdk_real_name_auth_input_id_number"), hint(realName, "jy_sdk_real_name_auth_idCardInputEditView"));
        assertEquals(View.VISIBLE, view(realName, "jy_sdk_top_bar_closeIv").getVisibility());// realname_submit_rule 1

        JYBridge.getInstance().showRealNameAuthFailureTip(activity, u);
        idle();
        RealNameAuthFailureTipDialog tip = RealNameAuthFailureTipDialog.mInstance;
        assertTrue(tip.isShowing());
        // The failure template is formatted with the not-approved text as its argument, and the
        // whole sentence must match the message view.
        assertEquals(String.format(string("jy_sdk_real_name_auth_audit_failure"), string("jy_sdk_real_name_auth_not_approved")),
                text(tip, "jy_sdk_real_name_auth_failure_tip_msgTv"));

        JYBridge.getInstance().showAboutWXLoginTip(activity);
        idle();
        AboutWXLoginTipDialog wx = AboutWXLoginTipDialog.mInstance;
        assertTrue(wx.isShowing());
        assertFalse(((CheckBox) view(wx, "jy_sdk_about_wxlogin_tip_dialog_Cb")).isChecked());
        view(wx, "jy_sdk_about_wxlogin_tip_dialog_checkTv").performClick();// 先关掉，10 秒后的自动关闭不再碰到它
        assertFalse(wx.isShowing());
    }

    /** An empty account toasts jy_sdk_login_account_empty and sends nothing. */
    @Test
    public void emptyAccountIsRefused() {
        LoginDialog.getInstance().show();
        idle();
        LoginDialog d = LoginDialog.mInstance;
        // The count is taken before the click because the server and its path list are shared with
        // every earlier test.
        int sent = logins();
        type(d, "jy_sdk_login_fragment_passwordInputEditView", "abc123");
        view(d, "jy_sdk_login_fragment_loginBtn").performClick();
        idle();
        assertEquals(string("jy_sdk_login_account_empty"), lastToast());
        // The button stays enabled and no loading dialog is created, showing the check stopped the
        // login before any request.
        assertTrue(view(d, "jy_sdk_login_fragment_loginBtn").isEnabled());
        assertNull(d.loadingDialog);
        assertEquals(sent, logins());
    }

    private static int logins() {
        // Counts every login request the shared server has seen so far, so only the difference
        // between two calls is meaningful.
        return Collections.frequency(server.paths(), "/api/v2/account/account_login");
    }
}
