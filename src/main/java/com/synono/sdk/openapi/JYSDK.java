/*
 * Serves as the game's single entry object. getInstance lazily creates one JYSDK, and that
 * instance owns one API, auth, user and OAID plugin, each built once and never replaced. Nearly
 * every public method forwards straight to one of these plugins, and nothing here registers for
 * lifecycle events, so the game must call each lifecycle method from its own callbacks. init gives
 * the Activity to AppUtils, the user and OAID plugins and the reporting manager before it starts
 * the API plugin. Permission requests are the one flow handled here, linking requestPermission to
 * onRequestPermissionsResult through a stored listener.
 */
package com.synono.sdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.core.proxy.plugin.channel.APIPlugin;
import com.synono.sdk.core.proxy.plugin.channel.AuthPlugin;
import com.synono.sdk.core.proxy.plugin.channel.UserPlugin;
import com.synono.sdk.oaid.proxy.plugin.OAIDPlugin;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.SDKGlobalListenerHelper;
import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.listener.InitListener;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.PermissionListener;
import com.synono.sdk.openapi.base.open.listener.RealNameAuthListener;
import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;
import com.synono.sdk.openapi.base.open.listener.SubmitEventListener;
import com.synono.sdk.openapi.base.open.proxy.UserBaseProxy;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.union.BiReportManager;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK入口：游戏通过此类初始化SDK并调用各插件
 */
public class JYSDK {

    /**
     * 权限申请请求码
     */
    public final int REQUEST_CODE_OF_PERMISSION = 1024;

    /**
     * volatile ensures the double-checked lock in getInstance hands other threads a fully
     * constructed object.
     */
    public volatile static JYSDK instance;

    public final APIPlugin apiPlugin = new APIPlugin();
    public final AuthPlugin authPlugin = new AuthPlugin();
    public final UserBaseProxy userPlugin = new UserPlugin();
    public final OAIDPlugin oaidPlugin = new OAIDPlugin();

    /**
     * Set only by init; getContextActivity returns the Activity passed most recently, or null
     * before init.
     */
    public Activity contextActivity;  //游戏Activity
    /**
     * Holds a listener only between requestPermission and its matching result. It is cleared
     * before the callback, so a listener fires at most once per request.
     */
    public PermissionListener permissionListener;  //权限申请回调

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static JYSDK getInstance() {
        if (instance == null) {
            synchronized (JYSDK.class) {
                if (instance == null) {
                    instance = new JYSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param activity 游戏Activity
     * @param listener 初始化回调
     */
    public void init(Activity activity, InitListener listener) {
        // The order matters: the Activity is stored and given to AppUtils, the user plugin
        // receives the Application and then the Activity, OAID starts, reporting is set up, and
        // only then is the API plugin initialised.
        contextActivity = activity;
        AppUtils.init(activity);
        userPlugin.init(activity.getApplication());
        userPlugin.initShake(activity);
        oaidPlugin.initOAID(activity);
        // 数据上报：上下文与APP信息
        BiReportManager.contextRef = new WeakReference<>(activity.getApplicationContext());
        // The reporting info carries only the pid value read from the SDK config, stored under the
        // same key.
        Bundle bundle = new Bundle();
        bundle.putString("pid", SDKConfigHelper.getInstance().getSDKConfigValue("pid"));
        BiReportManager.initAppInfo(bundle);
        // The API plugin's init runs last and is the only step that receives the game's
        // InitListener.
        apiPlugin.init(activity, listener);
    }

    public Activity getContextActivity() {
        return contextActivity;
    }

    public boolean isLogined() {
        // Login state is read from ResultCallback, not from the user plugin.
        return ResultCallback.getInstance().isLogined();
    }

    /**
     * 设置全局回调
     */
    public void setSDKGlobalListener(SDKGlobalListener listener) {
        SDKGlobalListenerHelper.getInstance().setSDKGlobalListener(listener);
    }

    /**
     * 设置登出、绑定手机、实名认证回调（SDK界面内发起的登出、绑定、实名也回调到这里）
     */
    public void setLogoutListener(LogoutListener listener) {
        ResultCallback.getInstance().setLogoutListener(listener);
    }

    public void setBindingListener(BindingListener listener) {
        ResultCallback.getInstance().setBindingListener(listener);
    }

    public void setRealNameAuthListener(RealNameAuthListener listener) {
        ResultCallback.getInstance().setRealNameAuthListener(listener);
    }

    /**
     * 申请权限：已授权直接回调成功，否则向系统申请，结果由游戏通过 onRequestPermissionsResult 传回
     */
    public void requestPermission(Activity activity, String[] permissions, PermissionListener listener) {
        // Collects only the permissions not yet granted, e.g. if three are requested and one is
        // already granted, only the other two go to the system.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        }
        // When every permission is already granted, including when the array is empty, the
        // listener succeeds synchronously and nothing is stored or requested.
        if (denied.isEmpty()) {
            if (listener != null)
                listener.onSuccess();
            return;
        }
        // The listener is stored before the system dialog opens so the later result can reach it;
        // a second request made before the first result arrives replaces it.
        permissionListener = listener;
        activity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE_OF_PERMISSION);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The API plugin sees every result, whatever its request code, before this class checks
        // for its own code.
        apiPlugin.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // Results with another request code, or with no pending listener, stop here.
        if (requestCode != REQUEST_CODE_OF_PERMISSION || permissionListener == null)
            return;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission counts as denied when its result is missing or not granted. For
            // example, an empty grantResults array, as Android delivers when a request is
            // cancelled, marks every permission denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)
                denied.add(permissions[i]);
        }
        // The listener is cleared before it is called, so a listener that requests again can store
        // a new one without it being wiped.
        PermissionListener listener = permissionListener;
        permissionListener = null;
        if (denied.isEmpty()) {
            listener.onSuccess();
        } else {
            listener.onFailure(denied.toArray(new String[0]));
        }
    }

    /* ---------------- 用户 ---------------- */

    public void login(Activity activity, LoginListener listener) {
        // The user, share and OAID methods forward unchanged, so their behaviour and callbacks are
        // the plugins' own.
        userPlugin.login(activity, listener);
    }

    public void switching() {
        userPlugin.switching();
    }

    public void logout(Activity activity) {
        userPlugin.logout(activity);
    }

    public void logout(Activity activity, LogoutListener listener) {
        userPlugin.logout(activity, listener);
    }

    public void clearAccount() {
        userPlugin.clearAccount();
    }

    public String getTempUserId() {
        return userPlugin.getTempUserId();
    }

    public void showAboutWXLoginTip(Activity activity) {
        userPlugin.showAboutWXLoginTip(activity);
    }

    /* ---------------- 分享 / 小程序 ---------------- */

    public void shareWX(Activity activity, String title, Bitmap bitmap, String url, String desc, ShareListener listener) {
        authPlugin.shareWX(activity, title, bitmap, url, desc, listener);
    }

    public void shareWXTimeLine(Activity activity, String title, Bitmap bitmap, String url, String desc, ShareListener listener) {
        authPlugin.shareWXTimeLine(activity, title, bitmap, url, desc, listener);
    }

    public void shareQQ(Activity activity, String title, String targetUrl, String summary, String imageUrl, String appName, ShareListener listener) {
        authPlugin.shareQQ(activity, title, targetUrl, summary, imageUrl, appName, listener);
    }

    public void shareQQZone(Activity activity, String title, String targetUrl, String summary, String imageUrl, String appName, ShareListener listener) {
        authPlugin.shareQQZone(activity, title, targetUrl, summary, imageUrl, appName, listener);
    }

    public void openWXMiniProgram(Activity activity, String miniId, String path, OpenMiniProgramListener listener) {
        authPlugin.openWXMiniProgram(activity, miniId, path, listener);
    }

    /* ---------------- OAID ---------------- */

    public boolean isSupportOaid() {
        // OAID values come from the OAID plugin as it stands when called; init starts it through
        // initOAID.
        return oaidPlugin.isSupportOaid();
    }

    public int getErrorCode() {
        return oaidPlugin.getErrorCode();
    }

    public String getOAID() {
        return oaidPlugin.getOAID();
    }

    /* ---------------- 渠道 / 生命周期 ---------------- */

    public void attachBaseContext(Application application) {
        // From here on, lifecycle methods only forward to apiPlugin; the game must call each one
        // from its matching Application or Activity callback.
        apiPlugin.attachBaseContext(application);
    }

    public void applicationOnCreate(Application application) {
        apiPlugin.applicationOnCreate(application);
    }

    public void applicationOnTerminate(Application application) {
        apiPlugin.applicationOnTerminate(application);
    }

    public void applicationOnLowMemory(Application application) {
        apiPlugin.applicationOnLowMemory(application);
    }

    public void applicationOnTrimMemory(Application application, int level) {
        apiPlugin.applicationOnTrimMemory(application, level);
    }

    public void applicationOnConfigurationChanged(Application application, Configuration newConfig) {
        apiPlugin.applicationOnConfigurationChanged(application, newConfig);
    }

    public String getChannel(Context context) {
        return apiPlugin.getChannel(context);
    }

    public void showAppSplash(Activity activity, int delaySplash, AppSplashListener listener) {
        apiPlugin.showAppSplash(activity, delaySplash, listener);
    }

    public void onAppSplashListener(AppSplashListener listener) {
        apiPlugin.onAppSplashListener(listener);
    }

    public void submitEvent(String method, Object json, SubmitEventListener listener) {
        apiPlugin.submitEvent(method, json, listener);
    }

    public void onBackPressed(Activity activity, BackPressedListener listener) {
        apiPlugin.onBackPressed(activity, listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The API plugin sees the result first. The Tencent SDK then receives every result too,
        // whatever its request code.
        apiPlugin.onActivityResult(activity, requestCode, resultCode, data);
        // QQ登录、分享的结果经游戏Activity回到SDK
        Tencent.onActivityResultData(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        apiPlugin.onConfigurationChanged(activity, newConfig);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        apiPlugin.onWindowFocusChanged(activity, hasFocus);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        apiPlugin.onNewIntent(activity, intent);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        apiPlugin.onSaveInstanceState(activity, outState);
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        apiPlugin.onRestoreInstanceState(activity, savedInstanceState);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        apiPlugin.onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        apiPlugin.onStart(activity);
    }

    public void onRestart(Activity activity) {
        apiPlugin.onRestart(activity);
    }

    public void onResume(Activity activity) {
        apiPlugin.onResume(activity);
    }

    public void onPause(Activity activity) {
        apiPlugin.onPause(activity);
    }

    public void onStop(Activity activity) {
        apiPlugin.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        apiPlugin.onDestroy(activity);
    }
}
