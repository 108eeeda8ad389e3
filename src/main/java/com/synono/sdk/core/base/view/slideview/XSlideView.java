/*
 * A horizontal layout that is added straight to the activity's WindowManager as a full-screen
 * application window and holds a menu view plus a clickable mask, sliding in from the left or
 * right. The Builder gathers the menu view, size, side and listener, then build() arranges the
 * children and copies gravity and top offset into the window params. show() re-adds the window and
 * animates the menu in; dismiss() animates it out and removes the window. The flags mShow and
 * mIsMoving, set from posted animation callbacks, decide whether show() and dismiss() go ahead.
 */
package com.synono.sdk.core.base.view.slideview;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.NotchUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ScreenUtils;

public class XSlideView extends LinearLayout {

	public Context mContext;
	public Activity mActivity;
	public Scroller mScroller;
	public OnSlideViewStatusListener mOnSlideViewStatusListener;
	public int mScreenWidth = 0;
	public int mScreenHeight = 0;
	public int mMenuWidth = 0;
	public int mMenuHeight = 0;
	public View mMenuView;
	public View mMaskView;
	public boolean mIsMoving = false;
	public boolean mShow = false;
	public int mDuration = 400;
	public Positon mPositon = Positon.LEFT;
	public int mOrientation;

	public WindowManager.LayoutParams wmParams;
	public WindowManager wm;

	/**
	 * The context must be an Activity, since it is cast to one; any other context throws
	 * ClassCastException. The menu defaults to the full screen size until setMenuWidth or
	 * setMenuHeight changes it.
	 */
	public XSlideView(Context context) {
		super(context);

		mContext = context;
		mActivity = (Activity) context;
		mScroller = new Scroller(context);
		mScreenWidth = ScreenUtils.getHasVirtualWidth(mActivity);
		mScreenHeight = ScreenUtils.getHasVirtualHight(mActivity);
		mMenuWidth = mScreenWidth;
		mMenuHeight = mScreenHeight;

		mOrientation = mActivity.getResources().getConfiguration().orientation;

		wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.gravity = Gravity.NO_GRAVITY;
		// These flags let the window lay out under the status and navigation bars and beyond
		// screen limits, so the window's size matches the full screen measured above.
		wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		wmParams.width = mScreenWidth;
		wmParams.height = mScreenHeight;
		// Being focusable lets this window's view receive key events such as the back key handled
		// in dispatchKeyEvent.
		setFocusable(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

		createBlankView();
	}

	/**
	 * The mask starts GONE and is made visible only by switchMaskView. Because it is clickable, a
	 * tap on it is consumed and routed to onMaskClicked.
	 */
	private void createBlankView(){
		mMaskView = new View(mActivity);
		mMaskView.setBackgroundColor(mContext.getResources().getColor(ResourcesUtils.getColorId(mContext, "jy_sdk_color_transparent")));
		mMaskView.setVisibility(View.GONE);
		mMaskView.setClickable(true);
		mMaskView.setOnClickListener(this::onMaskClicked);
	}

	private void onMaskClicked(View view){
		if(isShow()){
			dismiss(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While shown, ACTION_DOWN is consumed so this view keeps the rest of the gesture.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(isShow()){
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 点击空白区域隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isShow()) {
				// The focused view is looked up in the activity window; the keyboard is hidden
				// only when it is an EditText and the touch lands outside it.
				View v = mActivity.getCurrentFocus();
				if (isShouldHideInput(v, ev)) {
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				return super.dispatchTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	//点击空白位置 隐藏软键盘
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Example: an EditText at (100, 200) of size 300x80 gives right 400 and bottom 280. A
		// touch at x=450 fails x<400, so the method returns true; a touch at (150, 250) is inside
		// every bound, so it returns false.
		if ((v != null) && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(event.getX() > left) || !(event.getX() < right)
					|| !(event.getY() > top) || !(event.getY() < bottom);
		}
		return false;
	}

	public void setMenuView(View v){
		mMenuView = v;
	}

	public void setMenuWidth(int w){
		mMenuWidth = w;
	}

	public void setMenuHeight(int h){
		mMenuHeight = h;
	}

	/**
	 * setMenuView must be called first, since mMenuView is used immediately. Width, height and
	 * side must also be set before this call, because the layout sizes are fixed here.
	 */
	public void build(){
		mMenuView.setBackgroundResource(ResourcesUtils.getColorId(mContext, "jy_sdk_color_f5f5f5"));
		// On notched devices, portrait pads the menu top by the status bar height, while landscape
		// adds a strip of status-bar-height width before the menu, colored from a resource.
		if(NotchUtils.isNotchSupportVersion() || NotchUtils.isNotch(mContext) || NotchUtils.isNotch_AndP(mActivity)){
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT){
				//竖屏
				mMenuView.setPadding(0, ScreenUtils.getStatusBarHeight(mActivity), 0, 0);
			}else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
				//横屏
				View mBlackView = new View(mActivity);
				mBlackView.setBackgroundColor(mContext.getResources().getColor(ResourcesUtils.getColorId(mContext, "jy_sdk_color_black")));
				this.addView(mBlackView, new ViewGroup.LayoutParams(ScreenUtils.getStatusBarHeight(mActivity), mMenuHeight));
			}
		}
		this.addView(mMenuView, new ViewGroup.LayoutParams(mMenuWidth, mMenuHeight));

		// The mask fills the rest of the row after the menu, or before it for the right position,
		// so the menu is laid out (and takes taps) where it shows; tapping the mask closes the menu.
		if (mPositon == Positon.RIGHT) {
			// The mask is inserted at index 0 so it sits left of the menu. For example, a 1080
			// screen with a 720 menu gives a 360-wide mask.
			this.addView(mMaskView, 0, new ViewGroup.LayoutParams(mScreenWidth - mMenuWidth, mMenuHeight));
		} else {
			this.addView(mMaskView, new ViewGroup.LayoutParams(mScreenWidth, mMenuHeight));
		}

		// These params are applied to this view, but only their gravity and top margin reach the
		// window through wmParams below.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
		switch (mPositon){
			case LEFT:
				params.gravity = Gravity.LEFT;
				params.leftMargin = 0;
				break;

			case RIGHT:
				params.gravity = Gravity.RIGHT;
				params.rightMargin = 0;
				break;

			default:
				break;
		}

		// Both checks set the same status-bar offset: one applies when the activity has a title
		// view, the other when its window has a translucent status bar.
		TextView titleTv = mActivity.findViewById(android.R.id.title);
		if(titleTv != null){
			params.topMargin = ScreenUtils.getStatusBarHeight(mContext);
		}

		WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
		if((layoutParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS){
			params.topMargin = ScreenUtils.getStatusBarHeight(mContext);
		}

		setLayoutParams(params);
		// show() adds this view with wmParams, which replace the params above, so the window
		// takes their gravity and top margin.
		wmParams.gravity = params.gravity;
		wmParams.y = params.topMargin;

		setBackgroundResource(ResourcesUtils.getColorId(mContext, "jy_sdk_color_90000000"));

		initView();
		initListener();
	}

	/**
	 * An early return happens only when the menu is shown and idle. During a running animation,
	 * mIsMoving lets show() proceed and restart the slide-in.
	 */
	public void show(){
		if(isShow()){
			if(!mIsMoving) {
				return;
			}
		}

		if(wm != null){
			try{
				// Removing first keeps addView from failing when the view is already attached. The
				// exception thrown when it is not attached is ignored, and finally makes sure the
				// add always runs.
				wm.removeView(this);
			}catch (Exception e){

			}finally {
				wm.addView(this, wmParams);
			}
		}


		Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

		Animation slide = null;
		switch (mPositon){
			case LEFT:
				// For the left side the menu starts one full menu width off the left edge and
				// slides to its place.
				slide = new TranslateAnimation(-mMenuWidth, 0, 0, 0);
				break;

			case RIGHT:
				// The menu is laid out at the right edge, so with menu 720 it slides in from 720
				// px to the right of its place.
				slide = new TranslateAnimation(mMenuWidth, 0, 0, 0);
				break;

			default:
				break;
		}

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		// slide is set in both enum cases, so it is never null here.
		animationSet.addAnimation(slide);
		animationSet.setDuration(mDuration);
		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
		// fillAfter keeps the end state of the animation applied after it finishes.
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The state changes are posted to the menu view's queue, so they run on the UI
				// thread after this callback returns. mShow becomes true as the slide starts, not
				// when it ends.
				mMenuView.post(() -> {
					mShow = true;
					mIsMoving = true;
					initData();
					switchMaskView(true);
					if(mOnSlideViewStatusListener != null){
						mOnSlideViewStatusListener.onSlideViewShow();
					}
				});
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mIsMoving = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mMenuView.startAnimation(animationSet);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key closes a shown menu, but the event is still passed on to super.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(isShow()){
				dismiss(false);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The logout path removes the fragment and drops the listener before animating, so no dismiss
	 * callback fires. Otherwise it returns early only when the menu is neither shown nor moving;
	 * dismissing during the show animation (mShow already true) still proceeds.
	 */
	public void dismiss(boolean isLogout){
		if(isLogout){
			removeMainFragment();
			mOnSlideViewStatusListener = null;
		}

		if(!isShow()){
			if(!mIsMoving){
				return;
			}
		}

		Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

		Animation slide = null;
		switch (mPositon){
			case LEFT:
				slide = new TranslateAnimation(0, -mMenuWidth, 0, 0);
				break;

			case RIGHT:
				slide = new TranslateAnimation(0, mMenuWidth, 0, 0);
				break;

			default:
				break;
		}

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(slide);
		animationSet.setDuration(mDuration);
		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mMenuView.post(() -> {
					mShow = false;
					mIsMoving = true;
					switchMaskView(false);
				});
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the slide ends, the window is removed; an exception when it is already
				// detached is ignored.
				mMenuView.post(() -> {
					mIsMoving = false;
					// Only a normal close tells the fragment it is hidden and calls
					// onSlideViewDismiss; after a logout the fragment has already been removed.
					if(!isLogout){
						onHiddenChangedMainFragment();
						if(mOnSlideViewStatusListener != null){
							mOnSlideViewStatusListener.onSlideViewDismiss();
						}
					}
					try{
						if(wm != null){
							wm.removeView(XSlideView.this);
						}
					}catch (Exception e){

					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		mMenuView.startAnimation(animationSet);
	}

	public boolean isShow(){
		return mShow;
	}

	/**
	 * The mask fades in over the same duration as the menu slide, but hiding it is immediate.
	 */
	private void switchMaskView(boolean show){
		if(show) {
			mMaskView.setVisibility(View.VISIBLE);

			Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(mDuration);
			mMaskView.startAnimation(alphaAnimation);
		}else{
			mMaskView.setVisibility(View.GONE);
		}
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each pass moves the content, requests another redraw and keeps
		// mIsMoving true; once it finishes, mIsMoving is cleared.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			mIsMoving = true;
		}else{
			mIsMoving = false;
		}

		super.computeScroll();
	}

	/**
	 * The scroll is horizontal only, with y fixed at 0. Example: startScroll(0, -720, 400) moves
	 * scrollX from 0 to -720 over 400 ms, shifting the content 720 px to the right, and
	 * invalidate() starts the computeScroll loop.
	 */
	public void startScroll(int startX ,int dx, int duration){
		mIsMoving = true;
		mScroller.startScroll(startX, 0, dx, 0, duration);
		invalidate();
	}

	/**
	 * The fragment is looked up in a container found by resource name; any exception is swallowed,
	 * so a missing container or fragment does nothing.
	 */
	private void onHiddenChangedMainFragment(){
		try{
			if(mActivity != null){
				Fragment currentFragment = mActivity.getFragmentManager().findFragmentById(ResourcesUtils.getViewID(mActivity, "jy_sdk_slide_menu_main_fragment"));
				if(currentFragment != null){
					currentFragment.onHiddenChanged(true);
				}
			}
		}catch (Exception e){

		}
	}

	/**
	 * commitAllowingStateLoss lets the removal go through even after the activity has saved its
	 * state.
	 */
	private void removeMainFragment(){
		try{
			if(mActivity != null){
				FragmentManager fragmentManager = mActivity.getFragmentManager();
				Fragment currentFragment = fragmentManager.findFragmentById(ResourcesUtils.getViewID(mActivity, "jy_sdk_slide_menu_main_fragment"));
				if(currentFragment != null){
					fragmentManager.beginTransaction().remove(currentFragment).commitAllowingStateLoss();
				}
			}
		}catch (Exception e){

		}
	}

	/**
	 * The view is created at once, so screen size and orientation are read when the Builder is
	 * made. The side is written straight to the field, and build() must be called last because it
	 * fixes the layout.
	 */
	public static class Builder{

		public XSlideView mSlideView;

		public Builder(Activity activity){
			mSlideView = new XSlideView(activity);
		}

		public Builder(Activity activity, Positon positon){
			this(activity);
			mSlideView.mPositon = positon;
		}

		public static Builder create(Activity activity){
			return new Builder(activity);
		}

		public static Builder create(Activity activity, Positon positon){
			return new Builder(activity, positon);
		}

		public Builder setMenuView(View v){
			mSlideView.setMenuView(v);
			return this;
		}

		public Builder setMenuWidth(int width){
			mSlideView.setMenuWidth(width);
			return this;
		}

		public Builder setMenuHeight(int height){
			mSlideView.setMenuHeight(height);
			return this;
		}

		public Builder addOnSlideViewStatusListener(OnSlideViewStatusListener onSlideViewStatusListener){
			mSlideView.mOnSlideViewStatusListener = onSlideViewStatusListener;
			return this;
		}

		public XSlideView build(){
			mSlideView.build();
			return mSlideView;
		}
	}

	/**
	 * Only these two values exist, so the default branches of the switches above never run.
	 */
	public enum Positon{

		LEFT,
		RIGHT
	}

	/**
	 * onSlideViewShow fires when the slide-in animation starts. onSlideViewDismiss fires after the
	 * slide-out ends, and only when the close was not a logout.
	 */
	public interface OnSlideViewStatusListener{

		/**
		 * 展示时回调
		 */
		void onSlideViewShow();

		/**
		 * 关闭时回调
		 */
		void onSlideViewDismiss();
	}

	/**
	 * initData runs at the start of every show animation, and initView and initListener run once
	 * from build(); all three bodies are empty.
	 */
	private void initData() { }

	private void initListener() { }

	private void initView() { }
}
