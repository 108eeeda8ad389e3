package com.synono.sdk.core.menu;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.core.base.helper.SlideViewHelper;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/** Steps a player takes around the floating ball and the slide menu, shared by the menu tests. */
abstract class MenuTestBase extends SdkTestBase {

    /** JYBridge.login as the game calls it, up to LoginDialog with the agreement ticked (real-name prompt off). */
    static List<UserInfo> openLoginDialog(Activity activity) {
        AppInfoHelper.getInstance().getAppInfo().realnameSubmitRule = 0;
        List<UserInfo> users = new ArrayList<>();
        JYBridge.getInstance().login(activity, new LoginListener() {
            public void onLoginSuccess(UserInfo u) { users.add(u); }
            public void onLoginFailure(int c, String m) { fail(m); }
            public void onLoginCancel() { fail("cancel"); }
        });
        waitFor(() -> LoginDialog.mInstance != null && LoginDialog.mInstance.isShowing());
        ((CheckBox) view(LoginDialog.mInstance, "jy_sdk_protocol_privacyCb")).setChecked(true);
        return users;
    }

    /** Taps a login button and waits for the game's login listener and the floating ball. */
    static UserInfo loginWith(View button, List<UserInfo> users) {
        button.performClick();
        waitFor(() -> !users.isEmpty() && FloatViewHelper.getInstance().floatView != null);
        return users.get(0);
    }

    /** Logs in through LoginDialog's visitor icon. */
    static UserInfo loginAsVisitor(Activity activity) {
        List<UserInfo> users = openLoginDialog(activity);
        return loginWith(view(LoginDialog.mInstance, "jy_sdk_login_nav_view_visitorIv"), users);
    }

    /** A touch at raw screen point (x, y) on a view placed at viewAt. */
    static MotionEvent event(long down, int action, float x, float y, int[] viewAt) {
        MotionEvent e = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        e.offsetLocation(-viewAt[0], -viewAt[1]);
        return e;
    }

    /** A finger puts down on the view's centre and lifts at once. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y, at));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y, at));
        idle();
    }

    /** Taps the floating ball, which opens the slide menu on the account centre. */
    static void openMenu() {
        tap(FloatViewHelper.getInstance().floatView);
    }

    static View menuView(String id) {
        View menu = SlideViewHelper.getInstance().mSlideView;
        return menu.findViewById(ResourcesUtils.getViewID(menu.getContext(), id));
    }

    static String menuText(String id) {
        return ((TextView) menuView(id)).getText().toString();
    }
}
