/*
 * Covers the slide-menu account pages and two dialogs, on top of MenuTestBase. It tests saving the
 * quick-register account picture under each storage-permission state, and changing the password,
 * binding a mobile and real-name authentication from the account centre. It also tests the
 * once-a-day WeChat-login tip. Permission states are set through Robolectric's application shadow
 * before the flow that reads them. A permission answer goes back through
 * JYSDK.onRequestPermissionsResult, as a game would forward it. Menu pages are found by key in
 * SlideMenuMainFragment.fragmentMaps, so tests can assert which page is visible after each step.
 */
package com.synono.sdk.core.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synono.sdk.core.account.fragment.main.SlideMenuMainFragment;
import com.synono.sdk.core.account.view.AboutWXLoginTipDialog;
import com.synono.sdk.core.account.view.LoginByRecordsDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.account.view.SaveAccountPictureDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Saving the account picture, the WeChat-login tip, and the account-centre pages for password, mobile and real-name. */
public class AccountPagesTest extends MenuTestBase {

    /**
     * Both storage permissions, in one array that is granted, denied, and compared with the
     * request the SDK makes.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** With storage granted, quick register saves the account picture to the album at once. */
    @Test
    public void quickRegisterSavesThePictureWhenStorageIsGranted() {
        // Storage is granted before registering, so no save dialog or permission request stands in
        // the way.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        String userId = quickRegister();
        // The success toast holds the album path, which albumFile rebuilds for today's date.
        assertEquals(String.format(string("jy_sdk_save_account_picture_to_camera_success"), albumFile(userId)), lastToast());
    }

    /** Without storage the save dialog shows the account; save asks for storage, then saves. */
    @Test
    public void quickRegisterAsksBeforeSavingWhenStorageIsNotGranted() {
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        String userId = quickRegister();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SaveAccountPictureDialog && dialog.isShowing());
        assertEquals(userId, text(dialog, "jy_sdk_save_account_picture_yourAccountTv"));

        // askForStorage checks the SDK's own tip and then the Android permission request.
        askForStorage(dialog);
        // 玩家允许，游戏把结果交回 SDK
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // The answer is sent with REQUEST_CODE_OF_PERMISSION, so it reaches the waiting save; the
        // permission is granted first so the shadow's state agrees with the answer.
        JYSDK.getInstance().onRequestPermissionsResult(activity, JYSDK.getInstance().REQUEST_CODE_OF_PERMISSION, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        String path = albumFile(userId);
        assertEquals(String.format(string("jy_sdk_save_account_picture_to_camera_success"), path), lastToast());
        // The picture must really be written, not just announced by the toast.
        assertTrue(new File(path).length() > 0);
        assertFalse(dialog.isShowing());
    }

    /** When the player refuses storage the save dialog closes with the failure toast. */
    @Test
    public void saveDialogReportsARefusedPermission() {
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        quickRegister();
        Dialog dialog = ShadowDialog.getLatestDialog();
        askForStorage(dialog);
        // A denied answer must close the dialog with the failure toast and the storage reason.
        JYSDK.getInstance().onRequestPermissionsResult(activity, JYSDK.getInstance().REQUEST_CODE_OF_PERMISSION, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(String.format(string("jy_sdk_save_account_picture_to_camera_failure"), "获取存储权限失败"), lastToast());
        assertFalse(dialog.isShowing());
    }

    /** Once storage has been granted meanwhile, save in the dialog stores the picture straight away. */
    @Test
    public void saveDialogSavesAtOnceWhenStorageWasGrantedMeanwhile() {
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        String userId = quickRegister();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Once storage has been granted after the dialog appeared, save skips both the SDK's tip
        // and the Android request.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        view(dialog, "jy_sdk_save_account_picture_saveToCameraBtn").performClick();
        idle();
        assertEquals(String.format(string("jy_sdk_save_account_picture_to_camera_success"), albumFile(userId)), lastToast());
        assertFalse(dialog.isShowing());
    }

    /** With a bound mobile, change password from the menu, then log in with the new one. */
    @Test
    public void changePasswordFromTheMenuThenLogInWithIt() {
        String mobile = newMobile();
        // An SMS login leaves the account with a bound mobile; the change-password page prefills
        // that number and locks it.
        UserInfo user = loginBySms(mobile);
        openMenu();
        menuView("jy_sdk_slide_menu_account_setting_change_passwordLl").performClick();
        idle();
        InputEditView phone = menuView("jy_sdk_verify_mobile_fragment_phoneInputEditView");
        assertEquals(mobile, phone.getEditTextString());
        assertFalse(phone.getEditTextView().isEnabled());
        InputEditView code = menuView("jy_sdk_verify_mobile_fragment_verCodeInputEditView");
        sendCode(code, mobile);
        menuView("jy_sdk_verify_mobile_fragment_verifyBtn").performClick();
        // Verifying switches the menu to the reset page, which appears asynchronously.
        waitFor(() -> menuView("jy_sdk_reset_password_fragment_nowBtn") != null && menuView("jy_sdk_reset_password_fragment_nowBtn").isShown());
        ((InputEditView) menuView("jy_sdk_reset_password_fragment_passwordInputEditView")).setEditTextString("newpass1");
        ((InputEditView) menuView("jy_sdk_reset_password_fragment_passwordConfirmInputEditView")).setEditTextString("newpass1");
        menuView("jy_sdk_reset_password_fragment_nowBtn").performClick();
        // A successful reset returns the menu to the account centre.
        waitFor(() -> page("fragment_of_account_center").isVisible());
        assertEquals(string("jy_sdk_reset_password_success_tip"), lastToast());

        // 切换账号 → 其他账号 → 手机号 + 新密码
        JYBridge.getInstance().switching();
        waitFor(() -> LoginByRecordsDialog.mInstance != null && LoginByRecordsDialog.mInstance.isShowing());
        // exchangeTv leaves the records dialog for the full login dialog, where a mobile and
        // password can be typed.
        view(LoginByRecordsDialog.mInstance, "jy_sdk_login_nav_view_exchangeTv").performClick();
        waitFor(() -> LoginDialog.mInstance != null && view(LoginDialog.mInstance, "jy_sdk_login_fragment_loginBtn") != null
                && view(LoginDialog.mInstance, "jy_sdk_login_fragment_loginBtn").isShown());
        type(LoginDialog.mInstance, "jy_sdk_login_fragment_accountInputEditView", mobile);
        type(LoginDialog.mInstance, "jy_sdk_login_fragment_passwordInputEditView", "newpass1");
        view(LoginDialog.mInstance, "jy_sdk_login_fragment_loginBtn").performClick();
        // The login is complete once the SDK reports it and the float view exists.
        waitFor(() -> JYSDK.getInstance().isLogined() && FloatViewHelper.getInstance().floatView != null);
        // The new password logs into the same user the SMS login created.
        assertEquals(user.getUserId(), UserHelper.getInstance().getCurrentUserInfo().getUserId());
    }

    /** Bind a mobile from the menu; success returns to the account centre, which shows it. */
    @Test
    public void bindMobileFromTheMenuReturnsToTheAccountCentre() {
        // A visitor has no mobile, so the menu offers the bind-mobile row.
        loginAsVisitor();
        openMenu();
        menuView("jy_sdk_slide_menu_account_setting_binding_mobileLl").performClick();
        idle();
        assertTrue(page("fragment_of_binding_mobile").isVisible());
        String mobile = newMobile();
        ((InputEditView) menuView("jy_sdk_binding_mobile_fragment_phoneInputEditView")).setEditTextString(mobile);
        sendCode(menuView("jy_sdk_binding_mobile_fragment_verCodeInputEditView"), mobile);
        menuView("jy_sdk_binding_mobile_fragment_bindingConfirmBtn").performClick();
        waitFor(() -> page("fragment_of_account_center").isVisible());
        assertEquals(string("jy_sdk_binding_success"), lastToast());
        // The binding page is hidden, not removed, when the account centre returns.
        assertTrue(page("fragment_of_binding_mobile").isHidden());
        assertEquals(mobile, menuText("jy_sdk_slide_menu_account_setting_has_binding_mobileTv"));      // 账户中心显示已绑的手机
        // Once a mobile is bound, the change-password row appears.
        assertTrue(menuView("jy_sdk_slide_menu_account_setting_change_passwordLl").isShown());
    }

    /** Real-name authentication from the menu; success returns to the account centre. */
    @Test
    public void realNameFromTheMenuReturnsToTheAccountCentre() {
        loginAsVisitor();
        openMenu();
        menuView("jy_sdk_slide_menu_account_setting_real_name_authLl").performClick();
        idle();
        assertTrue(page("fragment_of_real_name_auth").isVisible());
        ((InputEditView) menuView("jy_sdk_real_name_auth_nameInputEditView")).setEditTextString("张三");
        ((InputEditView) menuView("jy_sdk_real_name_auth_idCardInputEditView")).setEditTextString("11010519491231002X");
        menuView("jy_sdk_real_name_auth_nowBtn").performClick();
        waitFor(() -> page("fragment_of_account_center").isVisible());
        assertEquals(string("jy_sdk_real_name_auth_send_success"), lastToast());
    }

    /** The WeChat-login tip shows once a day, and not at all after "don't show again". */
    @Test
    public void wxLoginTipShowsOnceADayUntilTurnedOff() {
        // Preference key holding the time the tip last showed; the test moves it back to fake a
        // new day.
        String shownAt = "jy_sdk_the_way_about_wxlogin_today_has_show_tips";
        JYSDK.getInstance().showAboutWXLoginTip(activity);
        AboutWXLoginTipDialog tip = AboutWXLoginTipDialog.mInstance;
        assertTrue(tip.isShowing());
        view(tip, "jy_sdk_about_wxlogin_tip_dialog_closeIv").performClick();
        assertFalse(tip.isShowing());

        JYSDK.getInstance().showAboutWXLoginTip(activity);                       // 同一天
        // The latest dialog is the closed tip, so no new tip was shown on the same day.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Setting the stored time 24 hours back makes the next call count as a later day.
        SPUtils.getInstance(activity).putLong(shownAt, System.currentTimeMillis() - 24 * 3600 * 1000L);   // 第二天
        JYSDK.getInstance().showAboutWXLoginTip(activity);
        tip = AboutWXLoginTipDialog.mInstance;
        assertTrue(tip.isShowing());
        ((CheckBox) view(tip, "jy_sdk_about_wxlogin_tip_dialog_Cb")).setChecked(true);     // 不再提示
        // checkTv confirms with the box ticked, which turns the tip off.
        view(tip, "jy_sdk_about_wxlogin_tip_dialog_checkTv").performClick();

        // Even with the stored time a day back, nothing shows once the tip is off.
        SPUtils.getInstance(activity).putLong(shownAt, System.currentTimeMillis() - 24 * 3600 * 1000L);
        JYSDK.getInstance().showAboutWXLoginTip(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** Save in the picture dialog without storage: the SDK's own tip, then "authorize" asks Android. */
    void askForStorage(Dialog dialog) {
        view(dialog, "jy_sdk_save_account_picture_saveToCameraBtn").performClick();
        idle();
        // The latest dialog must be the SDK's confirm; its decor view is searched for the tip and
        // the authorize button.
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertNotNull(findText(confirm, string("jy_sdk_request_external_storage_permission_tip")));
        findText(confirm, string("jy_sdk_authorization")).performClick();
        idle();
        // The Android request must list exactly the two storage permissions, in STORAGE's order.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /** Logs in by SMS code on LoginDialog's second tab. */
    UserInfo loginBySms(String mobile) {
        Dialog login = gameLogin();
        // Tab index 1 is the SMS-code tab.
        tab(login, 1);
        type(login, "jy_sdk_login_by_vercode_fragment_phoneInputEditView", mobile);
        sendCode(view(login, "jy_sdk_login_by_vercode_fragment_verCodeInputEditView"), mobile);
        return loginWith(view(login, "jy_sdk_login_by_vercode_fragment_loginBtn"));
    }

    /** A page of the slide menu by its key. */
    Fragment page(String key) {
        // Finds the main fragment by its view id, then returns the page registered under key in
        // fragmentMaps.
        SlideMenuMainFragment main = (SlideMenuMainFragment) activity.getFragmentManager()
                .findFragmentById(ResourcesUtils.getViewID(activity, "jy_sdk_slide_menu_main_fragment"));
        return main.fragmentMaps.get(key);
    }

    /** Quick register (the first tab without stored accounts) through the game's login. */
    String quickRegister() {
        // registerBtn is on the first tab, which shows when no accounts are stored.
        return loginWith(view(gameLogin(), "jy_sdk_account_register_fragment_registerBtn")).getUserId();
    }

    static String albumFile(String userId) {
        // Builds <external storage>/DCIM/Camera/<userId>-<day>.jpg, with the day from TimeUtils
        // for the current time.
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + userId + "-"
                + TimeUtils.timeMillisTransformDateByDay(System.currentTimeMillis()) + ".jpg").getAbsolutePath();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text equals text, or null when none does.
     */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
