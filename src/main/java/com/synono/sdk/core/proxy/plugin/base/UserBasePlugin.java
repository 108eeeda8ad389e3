/*
 * Hooks the app's activity lifecycle and shake detection into the SDK's user features. init
 * registers a single lifecycle callback on the Application that clears the bridge's account data
 * in two cases: when the launcher activity is created, and when an activity of the same class as
 * JYSDK's context activity is destroyed. The same callback turns shake listening on at each resume
 * and off at each pause. initShake decides what a shake does: for a logged-in user, it reshows the
 * float view on the context activity.
 */
package com.synono.sdk.core.proxy.plugin.base;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.proxy.UserBaseProxy;
import com.synono.sdk.openapi.base.open.utils.ShakeUtils;

public abstract class UserBasePlugin implements UserBaseProxy {

    /**
     * A null application does nothing. Each call registers another callback, so calling init twice
     * makes every lifecycle event clear the account and register the shake listener twice.
     */
    public void init(Application application) {
        if (null != application) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (null != activity) {
                        PackageManager pkManager = activity.getPackageManager();
                        if (null != pkManager) {
                            // Gets the package's launcher intent. If it is null, for example when
                            // the package has no launcher activity, nothing is cleared.
                            Intent intent = pkManager.getLaunchIntentForPackage(activity.getPackageName());
                            if (null != intent) {
                                ComponentName component = intent.getComponent();
                                if (null != component) {
                                    String className = component.getClassName();
                                    String actName = activity.getClass().getName();
                                    // Compares fully qualified class names. If the launcher
                                    // component is MainActivity and MainActivity is being created,
                                    // the account is cleared, so each fresh start through the
                                    // entry activity begins with no stored account.
                                    if (null != actName && actName.equals(className)) {
                                        JYBridge.getInstance().clearAccount();  // 清空数据
                                    }
                                }
                            }
                        }

                    }
                }

                public void onActivityResumed(Activity activity) {
                    // Runs for every resumed activity, including ones that belong to the SDK
                    // itself.
                    ShakeUtils.getInstance(activity).registerListener();
                }

                public void onActivityPaused(Activity activity) {
                    // Unregisters through the ShakeUtils instance got from the SDK's context
                    // activity, not from the activity passed in.
                    Activity contextActivity = JYSDK.getInstance().getContextActivity();
                    ShakeUtils.getInstance(contextActivity).unregisterListener();
                }

                public void onActivityStarted(Activity activity) {

                }

                public void onActivityStopped(Activity activity) {

                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                public void onActivityDestroyed(Activity activity) {

                    if (null != activity) {
                        Activity mainActivity = JYSDK.getInstance().getContextActivity();
                        String destoryName = activity.getClass().getName();
                        // The match is by class name, not by instance, so destroying any instance
                        // of the context activity's class clears the account. When there is no
                        // context activity, this step is skipped.
                        if (null != mainActivity && destoryName.equals(mainActivity.getClass().getName())) {
                            JYBridge.getInstance().clearAccount();  // 清空数据
                        }
                    }
                }
            });
        }
    }

    /**
     * Only sets the shake handler; the lifecycle callbacks from init register and unregister
     * listening. A null context leaves no handler set.
     */
    public void initShake(Context context) {
        if (null != context) {
            ShakeUtils.getInstance(context).setOnShakeListener(new ShakeUtils.OnShakeListener() {
                @Override
                public void onShake() {
                    if (JYSDK.getInstance().isLogined()) {
                        // The float is shown only when isDestory() returns true. A shake while it
                        // returns false, or while no user is logged in, does nothing.
                        if (FloatViewHelper.getInstance().isDestory()) {
                            Activity activity = JYSDK.getInstance().getContextActivity();
                            if (null != activity) {
                                FloatViewHelper.getInstance().showFloat(activity);
                            }
                        }
                    }
                }
            });
        }
    }

}
