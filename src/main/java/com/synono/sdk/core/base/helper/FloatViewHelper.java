/*
 * Keeps a single floating view in a static singleton and runs every show, hide and close on the UI
 * thread of the activity passed in. Showing first destroys any existing view, then builds and
 * shows a new one for that activity, so the view belongs to the activity of the last showFloat
 * call.
 */
package com.synono.sdk.core.base.helper;

import android.app.Activity;

import com.synono.sdk.core.base.view.floatview.FloatView;

public class FloatViewHelper {
    public volatile static FloatViewHelper helper = new FloatViewHelper();
    public volatile FloatView floatView;

    public static FloatViewHelper getInstance() {
        return helper;
    }

    private void initFloatView(final Activity activity) {
        synchronized (helper) {
            if (null != activity) {
                activity.runOnUiThread(() -> createFloatView(activity));
            }
        }
    }

    private void createFloatView(Activity activity) {
        if (floatView == null) {
            floatView = new FloatView(activity);
        }
    }

    public boolean isDestory() {
        return floatView == null;
    }

    public void showFloat(final Activity activity) {
        synchronized (helper) {
            if (null != activity) {
                activity.runOnUiThread(() -> showFloatView(activity));
            }
        }
    }

    /**
     * This runs on the UI thread, where runOnUiThread executes its action at once, so the close
     * and init calls below finish in order: the old view is destroyed and nulled, then a new one
     * exists before the null check.
     */
    private void showFloatView(Activity activity) {
        closeFloat(activity);
        initFloatView(activity);
        if (floatView != null) {
            floatView.show();
        }
    }

    public void hideFloat(final Activity activity) {
        synchronized (helper) {
            if (null != activity) {
                activity.runOnUiThread(this::hideFloatView);
            }
        }
    }

    private void hideFloatView() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public void closeFloat(final Activity activity) {
        synchronized (helper) {
            if (null != activity) {
                activity.runOnUiThread(this::destroyFloatView);
            }
        }
    }

    private void destroyFloatView() {
        if (floatView != null) {
            floatView.destory();
            floatView = null;
        }
    }
}
