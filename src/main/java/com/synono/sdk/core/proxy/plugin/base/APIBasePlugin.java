/*
 * Declares what a channel plugin must implement: a hook for each Application callback and each
 * Activity lifecycle callback, plus splash display, initialisation, back-press handling and event
 * submission. Each hook mirrors the Android callback of the same name and takes the Application or
 * Activity concerned as its first argument, so one plugin instance can serve any activity. Results
 * that may come later are reported through listener arguments rather than return values.
 */
package com.synono.sdk.core.proxy.plugin.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.listener.InitListener;
import com.synono.sdk.openapi.base.open.listener.SubmitEventListener;

/**
 * 渠道插件基类（Application 与 Activity 生命周期、闪屏、初始化、事件提交）
 */
public abstract class APIBasePlugin {

    /**
     * In the Android lifecycle this stage comes before applicationOnCreate, so it is the earliest
     * hook an implementation receives.
     */
    public abstract void attachBaseContext(Application application);

    public abstract void applicationOnCreate(Application application);

    public abstract void applicationOnTerminate(Application application);

    public abstract void applicationOnLowMemory(Application application);

    /**
     * level is the value Android passes to onTrimMemory.
     */
    public abstract void applicationOnTrimMemory(Application application, int level);

    public abstract void applicationOnConfigurationChanged(Application application, Configuration newConfig);

    /**
     * 获取渠道名（无渠道时为null）
     */
    public abstract String getChannel(Context context);

    public abstract void showAppSplash(Activity activity, int delaySplash, AppSplashListener listener);

    public abstract void init(Activity activity, InitListener listener);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);

    /**
     * permissions and grantResults arrive index-aligned, as Android delivers them.
     */
    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);

    public abstract void onRestart(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    /**
     * Takes a listener instead of returning a value, so an implementation can report later how the
     * back press was handled.
     */
    public abstract void onBackPressed(Activity activity, BackPressedListener listener);

    public abstract void onSaveInstanceState(Activity activity, Bundle outState);

    public abstract void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    /**
     * json is typed as Object, so each implementation decides which payload types it accepts.
     */
    public abstract void submitEvent(String method, Object json, SubmitEventListener listener);

    /**
     * Only registers a splash listener; unlike showAppSplash, it is given no Activity or delay.
     */
    public abstract void onAppSplashListener(AppSplashListener listener);
}
