/*
 * Shows a draggable round icon in its own application window over the activity, snaps it to the
 * nearer side edge after a drag, and half-tucks it there after a delay. The constructor sizes the
 * window and restores the last saved edge position; show() attaches the window and starts the
 * delayed tuck. onTouch drags through updateViewPosition while a bottom close target appears; on
 * release it closes the icon, opens the slide menu for a tap, or calls autoViewRunToSide, whose
 * RunToSide timer walks wmParams to the edge, saves the position and schedules the tuck animation.
 * Every timer task checks the isRunSide or isAutoHideRun flag, which resetFloatIconPosition clears
 * before cancelling the timers and restoring the icon. Timer threads change wmParams, but every
 * window update is posted to the UI thread.
 */
package com.synono.sdk.core.base.view.floatview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.core.base.helper.SlideViewHelper;
import com.synono.sdk.core.base.view.dialog.GifDialog;
import com.synono.sdk.core.base.view.slideview.XSlideView;
import com.synono.sdk.openapi.base.open.utils.ConvertUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.ScreenUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own touch listener and as the slide menu's status listener, so the icon and the menu
 * are never shown at the same time.
 */
public class FloatView extends FrameLayout implements View.OnTouchListener, XSlideView.OnSlideViewStatusListener {

    //悬浮窗位置置左
    public static final int LEFT = 0;
    //悬浮窗位置置右
    public static final int RIGHT = 1;
    //悬浮窗位置置上
    public static final int TOP = 2;
    //悬浮窗位置置下
    public static final int BOTTOM = 3;
    //位置
    public int mFloatX;
    /**
     * Filled by getStartPosition and copied into wmParams once in the constructor; after that,
     * wmParams.x and wmParams.y hold the live position.
     */
    public int mFloatY;

    //按下时相对屏幕的坐标
    public float eventDownStartX, eventDownStartY;
    /**
     * Touch point inside the view at ACTION_DOWN. updateViewPosition subtracts it from the raw
     * finger position, so the finger stays on the same spot of the icon while dragging.
     */
    public float eventDownX, eventDownY;
    /**
     * Latched flags: isScroll is set once the drag threshold is crossed and isLongClick after a
     * 1000 ms hold. Both stay true until the release resets them.
     */
    public boolean isScroll, isLongClick;
    /**
     * Makes MOVE and UP events ignored unless a DOWN was seen first.
     */
    public boolean hasEventDown;
    public float eventMoveX, eventMoveY; // 手指移动时的坐标
    public float eventUpEndX, eventUpEndY; // 手指抬起时的坐标
    public WindowManager wm;
    /**
     * Screen sizes come from ScreenUtils, which includes the virtual area; the icon size defaults
     * to 48dp on each side.
     */
    public int screenWidth, floatViewWidth;
    public int screenHeight;
    public int rootViewWidth;
    public int rootViewHeight;
    public int floatViewHeight;
    public WindowManager.LayoutParams wmParams;
    /**
     * Shared scratch buffer. autoViewRunToSide fills it and RunToSide then reads it to get the
     * snap distance, so those two calls must stay in that order.
     */
    public int[] location = new int[2];
    public int[] rootViewLocation = new int[2];
    /**
     * Repeating timer that moves the window to the edge; it runs only while isRunSide is true.
     */
    public Timer mTimer;
    /**
     * Edge that the last snap or tuck moved toward. resetFloatIconPosition reads it to choose the
     * translation it undoes.
     */
    public int mSide;
    public volatile int mRotation;
    /**
     * Pixels moved per 15 ms tick. RunToSide resets it to 20 in landscape and 15 in portrait
     * before each snap.
     */
    public int speed = 10;
    /**
     * Snap ticks still left. If a snap is cut short by a new touch, the value stays non-zero, so
     * onTouch treats the next release as a drag and snaps again.
     */
    public int timeValue ;
    /**
     * Checked on the timer thread and again inside the posted UI runnables. Clearing a flag stops
     * a task that was already queued as well as any future runs.
     */
    public boolean isRunSide = false, isAutoHideRun = true;
    /**
     * One-shot timer that starts the tuck animation after a delay.
     */
    public Timer autohideTimer = null;
    // 显示图标
    public ImageView mFloatIcon;
    /**
     * Screen position of the window at ACTION_DOWN. A release at the same x or y shows the window
     * barely moved, which counts as a tap.
     */
    public float startY;
    public float startX;
    /**
     * The icon animation that is running now. Each reset and each tuck ends it before starting a
     * new one.
     */
    public AnimatorSet animatorSet = null;
    public Toast mToast = null;
    public Activity mActivity = null;
    /**
     * Computed once in the constructor. When true, the animations skip the half-size shift toward
     * the edge and only fade, shrink and rotate.
     */
    public boolean isLandscape = false;//是否为横屏
    /**
     * Set back to null on dismiss, so a later drop on the close target can build a new dialog.
     */
    public GifDialog gifDialog;
    /**
     * Bottom window with the close target, added while dragging. It is null whenever it is not
     * attached.
     */
    public View hideFloatTipView;
    /**
     * The tuck's rotation of 1800 degrees in this time makes five full turns in one second.
     */
    public final int ANIMATOR_DURATION = 1000;//旋转动画执行时长
    public int notchHeight;
    /**
     * True while the icon overlaps the close target during a drag. ACTION_UP reads it to decide
     * whether to close the icon.
     */
    public boolean isNeedHideFloatWindow = false;//是否需要隐藏悬浮窗


    public FloatView(Activity activity) {
        super(activity);
        mActivity = activity;

        // 获取WindowManager
        wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = ScreenUtils.getHasVirtualWidth(activity);// 屏幕宽度
        screenHeight = ScreenUtils.getHasVirtualHight(activity);// 屏幕高度
        floatViewWidth = ConvertUtils.dp2px(activity,48f);//默认悬浮窗宽度
        floatViewHeight = ConvertUtils.dp2px(activity,48f);//默认悬浮窗高度
        rootViewWidth = activity.getWindow().getDecorView().getRight();
        rootViewHeight = activity.getWindow().getDecorView().getBottom();
        // Orientation is fixed here from the sizes, so rotating the screen later does not update
        // it.
        isLandscape = screenWidth > screenHeight;

        // 初始化布局参数
        wmParams = new WindowManager.LayoutParams();
        // An application window type, so no system overlay permission is involved.
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;//设置窗口类型

        wmParams.format = PixelFormat.RGBA_8888;//设置图片格式，效果为背景透明

        //设置重力为左上角
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;//调整悬浮窗口至左上角

        // NOT_TOUCH_MODAL passes touches outside the icon to the activity, and NOT_FOCUSABLE keeps
        // key input on the activity.
        int mFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        wmParams.flags = mFlags;

        //判断沉浸模式
        boolean isOpenImmersive = false;
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // A visible frame that starts at 0,0 and spans the full screen width means no status bar
        // inset, which is taken as immersive mode. NO_LIMITS then lets the window sit in those
        // areas.
        if (rect.top == 0 && rect.left == 0 && rect.right == screenWidth){
            isOpenImmersive = true;
        }
        if (isOpenImmersive){
            mFlags = wmParams.flags;
            mFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            wmParams.flags = mFlags;
        }

        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Must run after the sizes and isLandscape are set, because it clamps against them.
        getStartPosition();
        wmParams.x = mFloatX;
        wmParams.y = mFloatY;

        // createView sets mFloatIcon, which the animations and show() depend on.
        addView(createView(activity));
        setOnTouchListener(this);
    }

    /**
     * 获取保存的位置,并通过计算调整悬浮窗位置
     */
    private void getStartPosition() {
        // Example on a 1080 px wide screen with a 144 px icon: a saved "500-800" clamps to x 500,
        // which is neither 0 nor 936, so x becomes 936. A saved "-20-300" splits into an empty
        // first piece, parsing fails, and the defaults stay.
        try{
            mFloatX = isLandscape ? screenWidth - floatViewWidth : 0;
            mFloatY = screenHeight / 2;
            // Read in the "x-y" format that RunToSide writes after each snap.
            String position = SPUtils.getInstance(mActivity).getString("jy_sdk_float_view_location_on_window");
            if (!TextUtils.isEmpty(position)){
                String[] mPositions = position.split("-");
                try{
                    mFloatX = Integer.parseInt(mPositions[0]);
                    mFloatY = Integer.parseInt(mPositions[1]);
                }catch (Exception e){}
            }

            mFloatX = Math.max(mFloatX,0);
            mFloatY = Math.max(mFloatY,0);

            mFloatX = Math.min(mFloatX, screenWidth - floatViewWidth);
            mFloatY = Math.min(mFloatY, screenHeight - floatViewHeight);

            // x is forced to one of the two edges; any x between them goes to the right edge.
            if (mFloatX != 0 && mFloatX != (screenWidth - floatViewWidth)){
                mFloatX = screenWidth - floatViewWidth;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Resources are looked up by name through ResourcesUtils. A null context returns null instead
     * of a view.
     */
    private View createView(Activity context) {
        if (context == null) {
            return null;
        }
        View xView = LayoutInflater.from(context).inflate(
                ResourcesUtils.getLayoutId(context, "jy_sdk_float_view_layout"), null);
        mFloatIcon = xView.findViewById(ResourcesUtils.getViewID(context, "jy_sdk_float_view_Iv"));
        mFloatIcon.setImageResource(ResourcesUtils.getDrawableId(context,"jy_sdk_icon_float_logo"));
        ViewGroup.LayoutParams layoutParams = mFloatIcon.getLayoutParams();
        layoutParams.width = floatViewWidth;
        layoutParams.height = floatViewHeight;
        mFloatIcon.setLayoutParams(layoutParams);
        // Measures with no limits so getMeasuredWidth gives the icon size before the window is
        // laid out; the position math elsewhere relies on this.
        xView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return xView;
    }

    /**
     * 显示悬浮窗
     */
    public void show() {
        // isShown is false while the view is GONE or not attached, so hide() followed by show()
        // runs the full attach path again.
        if (SupportAndroidVersion()) {
            if (isShown()) {
                return;
            }
            if (wm != null) {
                try {
                    // Removing a view that is not attached throws, and the exception is swallowed.
                    // The finally block adds the window whether or not removal worked.
                    wm.removeView(this);
                } catch (Exception e) {

                } finally {
                    wm.addView(this, wmParams);
                }
            }

            setVisibility(VISIBLE);
            resetFloatIconPosition();
            // Tucks toward the nearer half. Example: 1080 screen and 144 icon give a threshold of
            // 468, so x 400 tucks left after 3 s.
            if(wmParams.x < (screenWidth - getMeasuredWidth())/2){
                autoHideViewToSide(LEFT, 3000);
            }else{
                autoHideViewToSide(RIGHT, 3000);
            }
        }
    }

    /**
     * The window stays attached; show() later removes it and adds it again.
     */
    public void hide() {
        if (isShown()) {
            setVisibility(GONE);
        }
    }

    /**
     * The exception is swallowed if the window was already removed.
     */
    public void destory(){
        try {
            if (wm != null) {
                wm.removeView(this);
            }
        }catch (Exception e){

        }
    }

    private boolean SupportAndroidVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hasEventDown = true;
                // getX and getY are relative to the view; getRawX and getRawY are relative to the
                // screen.
                eventDownX = event.getX();
                eventDownY = event.getY();
                eventDownStartX = event.getRawX();
                eventDownStartY = event.getRawY();

                v.getLocationOnScreen(location);
                startX = location[0];
                startY = location[1];
                mActivity.getWindow().getDecorView().getLocationOnScreen(rootViewLocation);

                // Cancels any snap or tuck in progress and restores the icon at once, so dragging
                // starts from a full-size icon.
                resetFloatIconPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!hasEventDown){
                    break;
                }
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                eventMoveX = event.getRawX();
                eventMoveY = event.getRawY();

                if (!isLongClick){
                    // Compares this MOVE's time with the DOWN time; once true it stays true until
                    // release.
                    isLongClick = isLongPressed(event.getDownTime(), event.getEventTime(), 1000);
                }

                // Drag threshold is the sum of the x and y moves against one third of width plus
                // height. For a 144 px icon that is 96 px. After it is crossed, isScroll keeps
                // later small moves dragging.
                if (isScroll || isLongClick || (Math.abs(eventMoveX - eventDownStartX) + Math.abs(eventMoveY - eventDownStartY)) >= (v.getMeasuredWidth() + v.getMeasuredHeight()) / 3) {
                    isScroll = true;
                    updateViewPosition();
                }

                // Runs on every MOVE, even below the threshold, so the close target appears as
                // soon as the finger moves.
                showHideFloatTipView();//显示隐藏悬浮窗的提示
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!hasEventDown){
                    break;
                }
                // The tip window is removed first, but the overlap flag set by its last update is
                // still read below.
                closeHideFloatTipView();

                //可以隐藏悬浮窗，那么隐藏悬浮窗
                if (isNeedHideFloatWindow){
                    // A drop on the close target closes the icon. The preference decides between a
                    // toast and a confirm dialog whose cancel button shows the icon again. Both
                    // breaks in this branch skip the flag reset at the end of this case.
                    FloatViewHelper.getInstance().closeFloat(mActivity);
                    isNeedHideFloatWindow = false;
                    if (SPUtils.getInstance(mActivity).getBoolean("jy_sdk_show_float_window_shake_never_remind",false)){
                        ToastUtils.showToast(mActivity,ResourcesUtils.getStringFromResources(mActivity,"jy_sdk_show_float_window_tip"));
                        FloatViewHelper.getInstance().closeFloat(mActivity);
                    }else{
                        if (gifDialog != null && gifDialog.isShowing()){
                            break;
                        }
                        gifDialog = GifDialog.Builder.create(mActivity)
                                .addCancelClickListener(view -> {
                                    //点击取消，恢复悬浮窗
                                    FloatViewHelper.getInstance().showFloat(mActivity);
                                }).addConfirmClickListener(view -> {
                                    //点击确认，关闭悬浮窗
                                    ToastUtils.showToast(mActivity,ResourcesUtils.getStringFromResources(mActivity,"jy_sdk_show_float_window_tip"));
                                    FloatViewHelper.getInstance().closeFloat(mActivity);
                                }).build();
                        gifDialog.setOnDismissListener(dialog -> {
                            gifDialog = null;
                        });
                        gifDialog.show();
                    }

                    break;
                }

                eventUpEndX = event.getRawX();
                eventUpEndY = event.getRawY();
                v.getLocationOnScreen(location);
                // A release counts as a drag if isScroll was latched, an old snap left ticks, or
                // the finger moved past the same one-third threshold. A drag snaps to the nearer
                // edge and tucks 3 s later.
                if (isScroll || timeValue != 0 || (Math.abs(eventUpEndX - eventDownStartX) + Math.abs(eventUpEndY - eventDownStartY)) >= (v.getMeasuredWidth() + v.getMeasuredHeight())/3) {
                    autoViewRunToSide(v,3000);
                } else {
                    v.getLocationOnScreen(location);
                    // Portrait: the menu opens if x did not change since DOWN or the window is at
                    // the right edge.
                    if (screenWidth < screenHeight) {//竖屏
                        if (location[0] == startX || location[0] == (screenWidth - getMeasuredWidth())) {
                            //展示功能侧边栏
                            SlideViewHelper.getInstance().showSlideMenu(mActivity, this);
                        }
                    } else {//横屏
                        // Landscape checks run in order and stop at the first match: left quarter
                        // or lower-left half, then right quarter or lower-right half, then an
                        // unchanged y. On a 2340 px wide screen the quarters end at 585 and begin
                        // at 1755.
                        boolean isSlideShown = false;
                        if (location[0] == startX || location[0] == (screenWidth - v.getMeasuredWidth())) {
                            if (location[0] <= (screenWidth / 4)
                                    || (location[1] >= (screenHeight / 2) && location[0] <= (screenWidth/2))) {//校准在屏幕中时
                                //展示功能侧边栏
                                SlideViewHelper.getInstance().showSlideMenu(mActivity, this);
                                isSlideShown = true;
                            }
                        }
                        if (!isSlideShown && (location[0] == startX || location[0] == (screenWidth - getMeasuredWidth()))) {
                            if (location[0] >= (screenWidth*3 / 4)
                                    ||( location[1] >= (screenHeight / 2) && location[0] > (screenWidth/2)) ) {//校准在屏幕中时
                                //展示功能侧边栏
                                SlideViewHelper.getInstance().showSlideMenu(mActivity, this);
                                isSlideShown = true;
                            }
                        }
                        if (!isSlideShown && location[1] == startY) {
                            //展示功能侧边栏
                            SlideViewHelper.getInstance().showSlideMenu(mActivity, this);
                        }
                    }
                }

                // Gets the next gesture ready; hasEventDown false makes stray MOVE or UP events
                // ignored.
                isScroll = false;
                isLongClick = false;
                hasEventDown = false;

                break;
        }

        // Returns false, so the view's own touch handling still runs after this listener.
        return false;
    }

    /**
     * 重新设置悬浮球位置
     */
    private void resetFloatIconPosition(){
        // Each flag is cleared before its timer is cancelled, so a runnable already posted to the
        // UI thread sees the flag and does nothing.
        if(mTimer != null){
            isRunSide = false;
            mTimer.cancel();
            mTimer = null;
        }
        if (autohideTimer != null){
            isAutoHideRun = false;
            autohideTimer.cancel();
            autohideTimer = null;
        }
        // end() jumps the old animation to its final values before it is dropped, so the new
        // animation starts from a known state.
        if (animatorSet != null && (animatorSet.isStarted() || animatorSet.isRunning())){
            animatorSet.end();
            animatorSet.cancel();
            animatorSet = null;
        }

        // 悬浮球透明度
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(mFloatIcon, "alpha",
                        new float[]{0.6f, 1.0f});
        // 悬浮球缩放动画
        ObjectAnimator animator1 = ObjectAnimator
                .ofFloat(mFloatIcon, "scaleX",
                        new float[]{0.8f, 1.0f});
        // 悬浮球缩放动画
        ObjectAnimator animator2 = ObjectAnimator
                .ofFloat(mFloatIcon, "scaleY",
                        new float[]{0.8f, 1.0f});

        ObjectAnimator side = null;

        // Undoes the tuck shift toward mSide. With a 144 px wide view, LEFT starts from -72 and
        // goes to 0.
        switch (mSide) {
            case LEFT:
                side = ObjectAnimator.ofFloat(mFloatIcon, "translationX", -getMeasuredWidth() * 1 / 2, 0);
                break;
            case RIGHT:
                side = ObjectAnimator.ofFloat(mFloatIcon, "translationX", getMeasuredWidth() * 1 / 2, 0);
                break;
            case TOP:
                side = ObjectAnimator.ofFloat(mFloatIcon, "translationY", -getMeasuredWidth() * 1 / 2, 0);
                break;
            case BOTTOM:
                side = ObjectAnimator.ofFloat(mFloatIcon, "translationY", getMeasuredWidth() * 1 / 2, 0);
                break;
        }

        animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        animators.add(animator);
        animators.add(animator1);
        animators.add(animator2);
        if (!isLandscape)animators.add(side);
        animatorSet.playTogether(animators);
        // A zero duration applies the end values at once: alpha 1, scale 1 and no shift.
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    /**
     * 更新悬浮窗位置
     */
    private void updateViewPosition() {
        // Window corner is the finger's screen position minus the offset inside the view. Example:
        // finger at (500, 900) pressed at (40, 30) gives (460, 870), then it is clamped so the
        // whole view stays on screen.
        wmParams.x = (int) (eventMoveX - eventDownX);
        wmParams.y = (int) (eventMoveY - eventDownY);

        wmParams.x = Math.max(wmParams.x, 0);
        wmParams.y = Math.max(wmParams.y, 0);
        wmParams.x = Math.min(wmParams.x, screenWidth - getMeasuredWidth()) ;
        wmParams.y = Math.min(wmParams.y, screenHeight - getMeasuredHeight());

        // Layout updates are only sent while the view is attached and visible.
        if (isShown()){
            wm.updateViewLayout(this, wmParams);
        }
    }

    /**
     * 悬浮窗吸边,依赖于getMeasuredWidth方法
     */
    private void autoViewRunToSide(View v,int hideTime) {
        // Chooses only LEFT or RIGHT, by the same halfway test that show() uses.
        if (v == null){
            return;
        }

        v.getLocationOnScreen(location);
        if (location[0] < (screenWidth - v.getMeasuredWidth()) / 2) {
            RunToSide(LEFT, hideTime);
        } else {
            RunToSide(RIGHT, hideTime);
        }
    }

    /**
     * Schedules a one-shot tuck toward the given side after hideTime ms. The flag is checked on
     * the timer thread and again on the UI thread, so a reset between those two points still stops
     * the tuck.
     */
    private void autoHideViewToSide(int side, int hideTime) {
        // 开启一个任务
        TimerTask autohdieTask = new TimerTask() {
            @Override
            public void run() {
                if (!isAutoHideRun){
                    if (autohideTimer != null){
                        autohideTimer.cancel();
                        autohideTimer = null;
                    }
                    this.cancel();
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAutoHideRun){
                            return;
                        }
                        if (animatorSet != null && (animatorSet.isStarted() || animatorSet.isRunning())){
                            animatorSet.end();
                            animatorSet.cancel();
                            animatorSet = null;
                        }

                        // 悬浮球透明度
                        ObjectAnimator animator = ObjectAnimator
                                .ofFloat(mFloatIcon, "alpha",
                                        new float[]{1.0f, 0.6f});
                        // 悬浮球缩放动画
                        ObjectAnimator animator1 = ObjectAnimator
                                .ofFloat(mFloatIcon, "scaleX",
                                        new float[]{1.0f, 0.8f});;
                        // 悬浮球缩放动画
                        ObjectAnimator animator2 = ObjectAnimator
                                .ofFloat(mFloatIcon, "scaleY",
                                        new float[]{1.0f, 0.8f});
                        ObjectAnimator animator3 = null;
                        ObjectAnimator animator4 = null;
                        switch (side) {
                            case LEFT:
                                animator3 = ObjectAnimator
                                        .ofFloat(mFloatIcon, "rotation",
                                                new float[]{0,-1800});
                                animator4 = ObjectAnimator.ofFloat(mFloatIcon, "translationX", 0, -mFloatIcon.getMeasuredWidth() * 1/2);
                                break;
                            case RIGHT:
                                animator3 = ObjectAnimator
                                        .ofFloat(mFloatIcon, "rotation",
                                                new float[]{0,1800});
                                animator4 =ObjectAnimator.ofFloat(mFloatIcon, "translationX", 0,  mFloatIcon.getMeasuredWidth() * 1/2);
                                break;
                            case TOP:
                                animator3 = ObjectAnimator
                                        .ofFloat(mFloatIcon, "rotation",
                                                new float[]{0,-1800});
                                animator4 =ObjectAnimator.ofFloat(mFloatIcon, "translationY", 0, -mFloatIcon.getMeasuredHeight() * 1/2);
                                break;
                            case BOTTOM:
                                animator3 = ObjectAnimator
                                        .ofFloat(mFloatIcon, "rotation",
                                                new float[]{0,1800});
                                animator4 = ObjectAnimator.ofFloat(mFloatIcon, "translationY", 0, mFloatIcon.getMeasuredHeight() * 1/2);
                                break;
                        }

                        animatorSet = new AnimatorSet();
                        List<Animator> animators = new ArrayList<>();
                        animators.add(animator);
                        animators.add(animator1);
                        animators.add(animator2);
                        animators.add(animator3);
                        if (!isLandscape) animators.add(animator4);
                        animatorSet.playTogether(animators);
                        animatorSet.setDuration(ANIMATOR_DURATION);
                        animatorSet.start();
                    }
                });
            }
        };
        // Storing it lets resetFloatIconPosition undo the shift from the same side.
        this.mSide = side;
        // Set to true before scheduling, so a false left by an earlier reset does not cancel this
        // new tuck.
        isAutoHideRun = true;
        autohideTimer = new Timer();
        autohideTimer.schedule(autohdieTask, hideTime);
    }

    /**
     * Moves the window to an edge in fixed steps every 15 ms and then schedules the tuck. It reads
     * location, which the caller must fill first.
     */
    private void RunToSide(int side, int hideTime) {
        // 计算每步移动的距离
        if (screenWidth > screenHeight){
            speed = 20;
        }else{
            speed = 15;
        }
        int distance = 0;
        switch (side) {
            case LEFT:
                distance = location[0];
                break;
            case RIGHT:
                distance = screenWidth - location[0];
                break;
            case TOP:
                distance = location[1];
                break;
            case BOTTOM:
                distance = screenHeight - location[1];
                break;
        }
        // Example: portrait LEFT from x 400 gives 400 / 15 = 26 ticks. Each tick sets x to the
        // remaining ticks times 15, so 375, 360 and so on down to 0; one more tick runs the final
        // branch, about 405 ms in all.
        timeValue = distance / speed;

        // 开启一个任务
        TimerTask autoViewRunTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. If a reset cleared isRunSide, this stops the timer and
                // the task.
                if (!isRunSide){
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    this.cancel();
                    return;
                }
                // wmParams is changed here on the timer thread; only the window update is posted
                // to the UI thread.
                timeValue--;
                if (timeValue >= 0) {
                    switch (side) {
                        case BOTTOM:
                            wmParams.y = Math.min(screenHeight - timeValue * speed, screenHeight - getMeasuredHeight());
                            break;
                        case TOP:
                            wmParams.y = Math.max(timeValue * speed, 0);
                            break;
                        case LEFT:
                            wmParams.x = Math.max(timeValue * speed, 0);
                            break;
                        case RIGHT:
                            // RIGHT moves in from the screen edge and is clamped to the last
                            // full-view x. Example: from 700 on a 1080 screen, 25 ticks give 720,
                            // 735 and so on, capped at 936.
                            wmParams.x =Math.min(screenWidth - timeValue * speed, screenWidth - getMeasuredWidth());
                            break;
                    }

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the update if a touch reset the snap after this runnable was
                            // posted.
                            if (!isRunSide){
                                return;
                            }
                            if (isShown()) {
                                wm.updateViewLayout(FloatView.this, wmParams);
                            }
                        }
                    });
                } else {
                    // Final tick: puts the window exactly on the edge and stops the timer. The
                    // tuck below runs only after the snap has finished.
                    timeValue = 0;
                    isRunSide = false;
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    switch (side) {
                        case BOTTOM:
                            wmParams.y = screenHeight - getMeasuredHeight();
                            break;
                        case TOP:
                            wmParams.y = 0;
                            break;
                        case LEFT:
                            wmParams.x = 0;
                            break;
                        case RIGHT:
                            wmParams.x = screenWidth - getMeasuredWidth();
                            break;
                    }

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isShown()) {
                                wm.updateViewLayout(FloatView.this, wmParams);
                            }
                            //保存位置数据
                            SPUtils.getInstance(mActivity).putString("jy_sdk_float_view_location_on_window",wmParams.x+"-"+wmParams.y);
                        }
                    });

                    // 开启一个任务
                    TimerTask autohdieTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (!isAutoHideRun){
                                if (autohideTimer != null){
                                    autohideTimer.cancel();
                                    autohideTimer = null;
                                }
                                this.cancel();
                                return;
                            }
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAutoHideRun){
                                        return;
                                    }
                                    if (animatorSet != null && (animatorSet.isStarted() || animatorSet.isRunning())){
                                        animatorSet.end();
                                        animatorSet.cancel();
                                    }

                                    // 悬浮球透明度
                                    ObjectAnimator animator = ObjectAnimator
                                            .ofFloat(mFloatIcon, "alpha",
                                                    new float[]{1.0f, 0.6f});
                                    // 悬浮球缩放动画
                                    ObjectAnimator animator1 = ObjectAnimator
                                            .ofFloat(mFloatIcon, "scaleX",
                                                    new float[]{1.0f, 0.8f});;
                                    // 悬浮球缩放动画
                                    ObjectAnimator animator2 = ObjectAnimator
                                            .ofFloat(mFloatIcon, "scaleY",
                                                    new float[]{1.0f, 0.8f});
                                    ObjectAnimator animator3 = null;
                                    ObjectAnimator animator4 = null;
                                    switch (side) {
                                        case LEFT:
                                            animator3 = ObjectAnimator
                                                    .ofFloat(mFloatIcon, "rotation",
                                                            new float[]{0,-1800});
                                            animator4 = ObjectAnimator.ofFloat(mFloatIcon, "translationX", 0, -mFloatIcon.getMeasuredWidth() * 1/2);
                                            break;
                                        case RIGHT:
                                            animator3 = ObjectAnimator
                                                    .ofFloat(mFloatIcon, "rotation",
                                                            new float[]{0,1800});
                                            animator4 =ObjectAnimator.ofFloat(mFloatIcon, "translationX", 0,  mFloatIcon.getMeasuredWidth() * 1/2);
                                            break;
                                        case TOP:
                                            animator3 = ObjectAnimator
                                                    .ofFloat(mFloatIcon, "rotation",
                                                            new float[]{0,-1800});
                                            animator4 =ObjectAnimator.ofFloat(mFloatIcon, "translationY", 0, -mFloatIcon.getMeasuredWidth() * 1/2);
                                            break;
                                        case BOTTOM:
                                            animator3 = ObjectAnimator
                                                    .ofFloat(mFloatIcon, "rotation",
                                                            new float[]{0,1800});
                                            animator4 = ObjectAnimator.ofFloat(mFloatIcon, "translationY", 0, mFloatIcon.getMeasuredWidth() * 1/2);
                                            break;
                                    }

                                    animatorSet = new AnimatorSet();
                                    List<Animator> animators = new ArrayList<>();
                                    animators.add(animator);
                                    animators.add(animator1);
                                    animators.add(animator2);
                                    animators.add(animator3);
                                    if (!isLandscape) animators.add(animator4);
                                    animatorSet.playTogether(animators);
                                    animatorSet.setDuration(ANIMATOR_DURATION);
                                    animatorSet.start();
                                }
                            });
                        }
                    };
                    isAutoHideRun = true;
                    autohideTimer = new Timer();
                    autohideTimer.schedule(autohdieTask, hideTime);

                }

                // Runs on every tick, including the final one.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        FloatView.this.invalidate();
                    }
                });

            }
        };
        // isRunSide must be true before the first run, because the task stops itself when the flag
        // is false.
        this.mSide = side;
        isRunSide = true;
        mTimer = new Timer();
        // First run at once, then every 15 ms after each run ends.
        mTimer.schedule(autoViewRunTask, 0, 15);
    }

    @Override
    public void onSlideViewShow() {
        //隐藏悬浮窗
        FloatViewHelper.getInstance().hideFloat(mActivity);
    }

    @Override
    public void onSlideViewDismiss() {
        //展示悬浮窗
        FloatViewHelper.getInstance().showFloat(mActivity);
    }

    //在主线程中显示或更新隐藏悬浮窗的提示
    private void showHideFloatTipView(){
        if(mActivity != null){
            mActivity.runOnUiThread(() -> updateHideFloatTipView());
        }
    }

    /**
     * 显示隐藏悬浮窗的提示
     */
    private void updateHideFloatTipView(){
        if (hideFloatTipView == null || !hideFloatTipView.isShown()){
            hideFloatTipView = LayoutInflater.from(mActivity).inflate(
                    ResourcesUtils.getLayoutId(mActivity, "jy_sdk_hide_float_window_tip_layout"), null);
            if (wm != null && hideFloatTipView != null){
                try {
                    wm.removeView(hideFloatTipView);
                } catch (Exception e) {

                } finally {
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;//设置窗口类型
                    layoutParams.format = PixelFormat.RGBA_8888;//设置图片格式，效果为背景透明
                    layoutParams.gravity = Gravity.BOTTOM;//调整提示窗口至底部
                    int mFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                    layoutParams.flags = mFlags;
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    wm.addView(hideFloatTipView,layoutParams);
                }
            }
        }else{
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Activity.VIBRATOR_SERVICE);
            ImageView closeIv = hideFloatTipView.findViewById(ResourcesUtils.getViewID(mActivity, "jy_sdk_hide_float_window_closeIv"));
            TextView tipTv = hideFloatTipView.findViewById(ResourcesUtils.getViewID(mActivity, "jy_sdk_hide_float_window_tipTv"));
            if (closeIv != null && tipTv != null){
                int[] mFloatLocation = new int[2];
                int[] mCloseLocation = new int[2];
                getLocationOnScreen(mFloatLocation);
                closeIv.getLocationOnScreen(mCloseLocation);
                closeIv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // The boxes overlap when both axes overlap, with touching edges included. Example:
                // icon x 400 to 544 against close x 470 to 590 gives xGt true.
                boolean xGt = mFloatLocation[0] + getMeasuredWidth() >= mCloseLocation[0] && mFloatLocation[0] <= mCloseLocation[0] + closeIv.getMeasuredWidth();
                boolean yGt = mFloatLocation[1] + getMeasuredHeight() >= mCloseLocation[1] && mFloatLocation[1] <= mCloseLocation[1] + closeIv.getMeasuredHeight();
                if(xGt && yGt){
                    // Vibrates only when entering the overlap, not on every MOVE while it lasts.
                    if(!isNeedHideFloatWindow){
                        vibrator.vibrate(300);
                    }
                    isNeedHideFloatWindow = true;
                    closeIv.setImageResource(ResourcesUtils.getDrawableId(mActivity,"jy_sdk_icon_hide_float_window_close_cover"));
                    tipTv.setText(ResourcesUtils.getStringFromResources(mActivity,"jy_sdk_hide_float_window_ready_tip"));
                }else{
                    // Leaving the target clears the flag and puts back the normal image and text.
                    isNeedHideFloatWindow = false;
                    closeIv.setImageResource(ResourcesUtils.getDrawableId(mActivity,"jy_sdk_icon_hide_float_window_close_normal"));
                    tipTv.setText(ResourcesUtils.getStringFromResources(mActivity,"jy_sdk_hide_float_window_tip"));
                }
            }
        }
    }

    /**
     * 关闭隐藏悬浮窗的提示
     */
    private void closeHideFloatTipView(){
        try {
            if (wm != null && hideFloatTipView != null) {
                wm.removeView(hideFloatTipView);
            }
        } catch (Exception e) {

        } finally {
            // Always set back to null, so the next drag inflates a fresh tip.
            hideFloatTipView = null;
        }
    }

    /**
     * 根据按下时间和抬起时间，判断是否为长按事件
     *
     * @param startTime 按下时间
     * @param endTime 当前事件时间
     * @param loadTimes 长按时长阈值
     * @return 是否为长按
     */
    private boolean isLongPressed(long startTime, long endTime, long loadTimes) {
        // The threshold counts as reached when equal. Example: down at 1000 and event at 2000 with
        // threshold 1000 returns true.
        if (endTime - startTime >= loadTimes) {
            return true;
        } else {
            return false;
        }
    }

}
