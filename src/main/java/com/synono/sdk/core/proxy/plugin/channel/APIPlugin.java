/*
 * Default channel API plugin: every application and activity hook has an empty body, and each
 * method that takes a listener answers it at once without doing any work. The splash reports start
 * and then end, init reports success, back press hands false to its listener, and getChannel
 * returns null. submitEvent and onAppSplashListener never call their listener.
 */
package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.synono.sdk.core.proxy.plugin.base.APIBasePlugin;
import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.listener.InitListener;
import com.synono.sdk.openapi.base.open.listener.SubmitEventListener;

public class APIPlugin extends APIBasePlugin {

    @Override
    public void attachBaseContext(Application application) {

    }

    @Override
    public void applicationOnCreate(Application application) {

    }

    @Override
    public void applicationOnTerminate(Application application) {

    }

    @Override
    public void applicationOnLowMemory(Application application) {

    }

    @Override
    public void applicationOnTrimMemory(Application application, int level) {

    }

    @Override
    public void applicationOnConfigurationChanged(Application application, Configuration newConfig) {

    }

    @Override
    public String getChannel(Context context) {
        // Callers get null rather than a channel name, so they must handle null.
        return null;
    }

    @Override
    public void showAppSplash(Activity activity, int delaySplash, AppSplashListener listener) {
        if (null != listener) {
            listener.onSplashStart();
            listener.onSplashEnd();
        }
    }

    @Override
    public void init(Activity activity, final InitListener listener) {
        if (null != listener) {
            listener.onInitSuccess();
        }
    }

    /**
     * This and the activity hooks down to onDestroy have empty bodies, so forwarding to them has
     * no effect.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onBackPressed(Activity activity, BackPressedListener listener) {
        if (null != listener) {
            listener.handleBackPressed(false);
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void submitEvent(String method, Object json, SubmitEventListener listener) {

    }

    @Override
    public void onAppSplashListener(AppSplashListener listener) {

    }

}
