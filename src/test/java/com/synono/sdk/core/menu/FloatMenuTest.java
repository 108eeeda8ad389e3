/*
 * Drives the floating ball and the XSlideView menu under Robolectric. Each flow logs in as a
 * visitor through MenuTestBase, then works on the ball and the menu held by the FloatViewHelper
 * and SlideViewHelper singletons, and checks what a player would see, the stored preferences and
 * the toasts. Touches are built as MotionEvents and dispatched straight to views. The main looper
 * is idled or advanced after each step so that posted and delayed work has run before the asserts.
 * The shake flows add an accelerometer to the shadow SensorManager before login and then feed it
 * sensor events.
 */
package com.synono.sdk.core.menu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.core.base.helper.SlideViewHelper;
import com.synono.sdk.core.base.view.dialog.GifDialog;
import com.synono.sdk.core.base.view.floatview.FloatView;
import com.synono.sdk.core.base.view.slideview.XSlideView;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The floating ball after login, the slide menu, its account centre, logout, hiding and shaking. */
public class FloatMenuTest extends MenuTestBase {

    /**
     * Preference key that holds the ball's position as "x-y". The first flow reads it back as
     * screenWidth minus the ball width, a dash, then wmParams.y; the fourth seeds it with
     * "500-100".
     */
    static final String SP_POSITION = "jy_sdk_float_view_location_on_window";

    /** The ball appears after login, a drag lets it slide to the nearer edge, a tap opens the menu. */
    @Test
    public void ballAppearsAfterLoginSnapsToEdgeAndOpensTheMenu() {
        UserInfo user = loginAsVisitor();
        FloatView ball = FloatViewHelper.getInstance().floatView;
        assertTrue(ball.isShown());
        assertEquals(0, ball.wmParams.x);           // 竖屏默认靠左

        drag(ball, 250, 300);                        // 拖到偏右处松手
        // waitFor polls until the stored position names the right edge: x equals screenWidth minus
        // the measured width, so the drop at x 250 counted as nearer the right, and y is the
        // window's current y.
        waitFor(() -> (ball.screenWidth - ball.getMeasuredWidth() + "-" + ball.wmParams.y)
                .equals(SPUtils.getInstance(activity).getString(SP_POSITION)));

        // After the tap the menu takes the ball's place: the menu shows, the ball is hidden, and
        // the account centre shows the logged-in user's id.
        tap(ball);
        XSlideView menu = SlideViewHelper.getInstance().mSlideView;
        assertTrue(menu.isShow());
        assertFalse(ball.isShown());
        assertEquals(user.getUserId(), menuText("jy_sdk_slide_menu_account_center_userIdTv"));

        menu.mMaskView.performClick();               // 点遮罩关闭
        // idleFor moves the main looper's clock forward one second and runs everything posted for
        // that span, so the delayed steps of closing the menu have run before the asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isShow());
        assertTrue(FloatViewHelper.getInstance().floatView.isShown());
    }

    /** After the game moves to another Activity and finishes the first, the ball there opens the menu there. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void menuOpensOnTheGamesNextActivity() {
        loginAsVisitor();
        openMenu();
        SlideViewHelper.getInstance().mSlideView.mMaskView.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second activity is built and set up, and JYSDK is initialised with it while the
        // first is still alive; only after that is the first paused, stopped and destroyed. The
        // raw ActivityController explains the cast and the suppression.
        ActivityController next = Robolectric.buildActivity(ListActivity.class).setup();
        JYSDK.getInstance().init((Activity) next.get(), () -> { });
        controller.pause().stop().destroy();
        // controller and activity are inherited fields. Pointing them at the second activity makes
        // the rest of this flow, and anything in the base that reads them, refer to it.
        controller = next;
        activity = controller.get();

        FloatViewHelper.getInstance().showFloat(activity);
        idle();
        openMenu();
        XSlideView menu = SlideViewHelper.getInstance().mSlideView;
        // assertSame on the context proves the menu was built for the new activity and not reused
        // from the destroyed one.
        assertSame(activity, menu.getContext());
        assertTrue(menu.isShow());
    }

    /** A menu built on the right takes taps where it shows; a tap on the mask beside it closes it. */
    @Test
    public void rightSideMenuTakesTapsWhereItShows() {
        // The content is a clickable plain View, so a touch on it is consumed and does not fall
        // through to the mask.
        View content = new View(activity);
        content.setClickable(true);
        XSlideView menu = XSlideView.Builder.create(activity, XSlideView.Positon.RIGHT).setMenuView(content)
                .setMenuWidth(activity.getResources().getDisplayMetrics().widthPixels / 2).build();
        menu.show();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Touch positions are fractions of the menu view's width. With a width of 1080, x 810 lies
        // in the right half where the half-width content sits and keeps the menu open, while x 270
        // hits the mask and closes it.
        int width = menu.getWidth();
        touch(menu, width * 3 / 4f);
        assertTrue(menu.isShow());
        touch(menu, width / 4f);
        assertFalse(menu.isShow());
    }

    /** A stored position is where the ball comes back after the next login. */
    @Test
    public void ballStartsAtTheStoredPosition() {
        // The position is seeded before login so it is already stored when the ball is created.
        SPUtils.getInstance(activity).putString(SP_POSITION, "500-100");
        loginAsVisitor();
        FloatView ball = FloatViewHelper.getInstance().floatView;
        assertEquals(ball.screenWidth - ball.floatViewWidth, ball.wmParams.x);   // 不在边上的 x 吸到右边
        // y is taken over unchanged from the stored value; only x is moved to an edge.
        assertEquals(100, ball.wmParams.y);
    }

    /** The account centre shows the user id, avatar, version and customer-service QQ; copy; no QQ client. */
    @Test
    public void accountCentreShowsTheAccountAndItsActions() {
        // The version name is set on the shadow package info before login so the account centre
        // can show it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.3.3";
        UserInfo user = loginAsVisitor();
        // The avatar is changed on the current user after login and before openMenu. It points at
        // the avatar path of the server field's port on the loopback host, so the menu loads the
        // image from there.
        UserHelper.getInstance().getCurrentUserInfo().avatar = "http://127.0.0.1:" + server.port() + "/avatar/a.png";
        openMenu();
        assertEquals(user.getUserId(), menuText("jy_sdk_slide_menu_account_center_userIdTv"));
        ImageView avatar = menuView("jy_sdk_slide_menu_account_center_userAvatarCV");
        waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 1);   // 替身的 1x1 头像已加载
        // The version line is the jy_sdk_slide_menu_app_version string resource formatted with the
        // version name set above.
        assertEquals(String.format(string("jy_sdk_slide_menu_app_version"), "1.3.3"), menuText("jy_sdk_slide_menu_account_center_app_versionTv"));
        // This number is the jysdk_kefu_qq value the online config returns, which BiReportTest
        // also checks.
        assertEquals("800000000", menuText("jy_sdk_slide_menu_account_center_kefuQQ_qqTv"));
        assertEquals(View.GONE, menuView("jy_sdk_slide_menu_account_setting_change_passwordLl").getVisibility()); // 未绑手机

        // Copying the user id shows a toast and puts the id in the first item of the clipboard's
        // primary clip.
        menuView("jy_sdk_slide_menu_account_center_userIdCopyIv").performClick();
        idle();
        assertEquals(string("jy_sdk_copy_success"), lastToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.getUserId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menuView("jy_sdk_slide_menu_account_center_kefuQQLl").performClick();          // 未安装QQ
        idle();
        assertEquals(string("jy_sdk_open_qq_fail_please_installed_qqclient"), lastToast());
    }

    /** With QQ installed the customer-service chat opens; when QQ cannot open it the number is copied. */
    @Test
    public void kefuQqOpensTheChatOrCopiesTheNumber() {
        // A package is installed under the customer-service chat client's package name so the SDK
        // finds the client, but at this point no activity of it resolves the chat intent.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        loginAsVisitor();
        openMenu();
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent
        // that nothing resolves. The first click therefore takes the fallback: a toast and the
        // number copied to the clipboard.
        shadowOf(activity.getApplication()).checkActivities(true);                      // 这个QQ打不开会话
        menuView("jy_sdk_slide_menu_account_center_kefuQQLl").performClick();
        idle();
        assertEquals(string("jy_sdk_qq_number_copy_success"), lastToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The chat intent is ACTION_VIEW on the chat URI for the same number. Registering a
        // ResolveInfo for it makes it resolvable, so the second click starts it instead of
        // copying.
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800000000"));
        ResolveInfo chatActivity = new ResolveInfo();
        chatActivity.activityInfo = new ActivityInfo();
        chatActivity.activityInfo.packageName = qq.packageName;
        chatActivity.activityInfo.name = "com.tencent.mobileqq.activity.JumpActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(chat, chatActivity);
        menuView("jy_sdk_slide_menu_account_center_kefuQQLl").performClick();
        // getNextStartedActivity returns the intent the click launched; only its data URI is
        // compared.
        assertEquals(chat.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /** Logout from the menu closes the menu and the ball and reaches the game's LogoutListener. */
    @Test
    public void logoutFromTheMenuClosesMenuAndBall() {
        // The listener records 3000 on success and the failure code otherwise, so a single list
        // shows which way logout went.
        List<Integer> results = new ArrayList<>();
        JYSDK.getInstance().setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                results.add(3000);
            }

            @Override
            public void onLogoutFailure(int code, String msg) {
                results.add(code);
            }
        });
        loginAsVisitor();
        FloatView ball = FloatViewHelper.getInstance().floatView;
        tap(ball);
        menuView("jy_sdk_slide_menu_account_center_logoutBtn").performClick();
        // One second of looper time lets the work posted by logout, and the closing of the menu,
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(results.contains(3000));
        assertFalse(JYSDK.getInstance().isLogined());
        // After logout SlideViewHelper no longer holds a menu, FloatViewHelper reports itself
        // destroyed, and the old ball view is detached from its window.
        assertNull(SlideViewHelper.getInstance().mSlideView);
        assertTrue(FloatViewHelper.getInstance().isDestory());
        assertFalse(ball.isAttachedToWindow());
    }

    /** Dropped on the close target the ball goes, "never remind" is kept, a shake brings it back. */
    @Test
    public void droppedBallHidesAndAShakeBringsItBack() {
        Sensor accelerometer = registerAccelerometer();
        loginAsVisitor();
        FloatView ball = FloatViewHelper.getInstance().floatView;
        dropOnCloseTarget(ball);
        // The drop shows a GifDialog whose gif is animating, and the ball has already been removed
        // from its window.
        GifDialog dialog = (GifDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.gifImageView.mAnimating);
        assertFalse(ball.isAttachedToWindow());
        ((CheckBox) view(dialog, "jy_sdk_show_float_window_shake_neverRemindCb")).setChecked(true);
        // Checking the box stores the never-remind flag at once, before any button is pressed.
        assertTrue(SPUtils.getInstance(activity).getBoolean("jy_sdk_show_float_window_shake_never_remind", false));
        // Hide shows the jy_sdk_show_float_window_tip toast and leaves the float helper destroyed.
        view(dialog, "jy_sdk_show_float_window_shake_hideBtn").performClick();
        idle();
        assertEquals(string("jy_sdk_show_float_window_tip"), lastToast());
        assertTrue(FloatViewHelper.getInstance().isDestory());

        // The shake recreates the ball, so the helper's floatView is read again rather than
        // reusing the old reference.
        shake(accelerometer);
        assertTrue(FloatViewHelper.getInstance().floatView.isShown());

        dropOnCloseTarget(FloatViewHelper.getInstance().floatView);     // 不再提醒：不弹框直接隐藏
        // Because never remind is stored, no new dialog appears: the latest dialog is still the
        // first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(FloatViewHelper.getInstance().isDestory());
    }

    /** Cancel in the shake dialog restores the ball; after closing it with back a shake does. */
    @Test
    public void shakeDialogCancelAndBack() {
        Sensor accelerometer = registerAccelerometer();
        loginAsVisitor();
        // Cancel brings the ball back at once, with no shake needed.
        dropOnCloseTarget(FloatViewHelper.getInstance().floatView);
        view(ShadowDialog.getLatestDialog(), "jy_sdk_show_float_window_shake_cancelBtn").performClick();
        idle();
        assertTrue(FloatViewHelper.getInstance().floatView.isShown());

        dropOnCloseTarget(FloatViewHelper.getInstance().floatView);
        // Back dismisses the dialog without cancel or hide, and the ball stays gone until the
        // shake below.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        shake(accelerometer);
        assertTrue(FloatViewHelper.getInstance().floatView.isShown());
    }

    // ------------------------------------------------------------------ helpers

    /** The phone has an accelerometer; the game comes back to the front, so the shake listener registers. */
    Sensor registerAccelerometer() {
        // ShadowSensor.newInstance builds a Sensor that the shadow SensorManager lists once it has
        // been added.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        controller.pause().resume();
        return accelerometer;
    }

    /**
     * Sends one accelerometer event to every registered listener: 25 on x, with the 9.8 of gravity
     * on z. The event is stamped with elapsedRealtimeNanos, the clock that SensorEvent timestamps
     * use. These readings are enough here for the shake to restore the ball.
     */
    void shake(Sensor accelerometer) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[]{25f, 0f, 9.8f}).build());
        idle();
    }

    /** A finger drags the ball onto the close icon of the tip that appears while dragging, and lifts. */
    static void dropOnCloseTarget(FloatView ball) {
        // The first move goes 40 px right of the finger's current x, which starts the drag.
        Finger finger = new Finger(ball);
        finger.touch(MotionEvent.ACTION_MOVE, finger.x + 40, finger.y);   // 提示窗出现
        idle();
        // The close icon belongs to the tip view hanging off the ball and is looked up by its
        // resource name through ResourcesUtils.getViewID.
        View close = ball.hideFloatTipView.findViewById(ResourcesUtils.getViewID(ball.getContext(), "jy_sdk_hide_float_window_closeIv"));
        int[] target = new int[2];
        close.getLocationOnScreen(target);
        // The target is the icon's centre in screen coordinates; for example, an 80 x 80 icon at
        // (100, 1800) gives (140, 1840).
        float cx = target[0] + close.getWidth() / 2f, cy = target[1] + close.getHeight() / 2f;
        for (int i = 0; i < 2; i++) {                                                    // 到位后再动一下，判定重叠
            finger.touch(MotionEvent.ACTION_MOVE, cx, cy + i);
            idle();
        }
        // Lifting at cy + 1, the point of the last move, means the up event adds no movement of
        // its own.
        finger.touch(MotionEvent.ACTION_UP, cx, cy + 1);
        idle();
    }

    /** A finger puts down at x in the middle height of the view and lifts there. */
    static void touch(View view, float x) {
        // Both events share down as their downTime, which makes them one gesture. y is half the
        // view's height and metaState is 0.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
        // A second of looper time lets a close started by the tap finish before the caller checks
        // isShow.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger grabs the ball's centre, moves to (x, y) on screen and lifts there. */
    static void drag(View ball, float x, float y) {
        Finger finger = new Finger(ball);
        finger.touch(MotionEvent.ACTION_MOVE, x, y);
        idle();                                      // 窗口按新位置重新布局
        // The lift is one pixel below the move, so the up event carries a small final movement.
        finger.touch(MotionEvent.ACTION_UP, x, y + 1);
        idle();
    }
}
