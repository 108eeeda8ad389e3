/*
 * Builds and shows a left-side sliding menu inflated from a layout resource, keeping one instance
 * in a static singleton. Showing posts to the activity's UI thread, builds the menu if none exists
 * or if it belongs to another activity, then shows it. Closing dismisses the menu and, when asked
 * to remove it, drops the instance so the next show builds a fresh one.
 */
package com.synono.sdk.core.base.helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import com.synono.sdk.core.base.view.slideview.XSlideView;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.utils.AutoScreenSizeUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ScreenUtils;

public class SlideViewHelper {
    public volatile static SlideViewHelper helper = new SlideViewHelper();
    public XSlideView mSlideView;

    public static SlideViewHelper getInstance() {
        return helper;
    }

    /**
     * The listener is applied only when a view is built. While mSlideView exists for this
     * activity, listeners passed to later calls are ignored; another activity gets a new view.
     */
    private void initSlideView(final Activity activity, final XSlideView.OnSlideViewStatusListener onSlideViewStatusListener) {
        if (null != activity) {
            activity.runOnUiThread(() -> createSlideView(activity, onSlideViewStatusListener));
        }
    }

    private void createSlideView(final Activity activity, final XSlideView.OnSlideViewStatusListener onSlideViewStatusListener) {
        if (mSlideView == null || mSlideView.mActivity != activity) {
            // Menu width is two thirds of the screen width in landscape and five sixths otherwise:
            // a 1080 pixel portrait width gives 900, and a 2400 pixel landscape width gives 1600.
            // Any orientation that is not landscape, including undefined, takes the wider share.
            int screenWidth = ScreenUtils.getHasVirtualWidth(activity);
            int menuWidth;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                menuWidth = (screenWidth * 2) / 3;
            } else {
                menuWidth = (screenWidth * 5) / 6;
            }
            // Auto-sizing uses 360 in portrait and 400 in every other orientation, and stays on
            // only while the menu is inflated and built; it is closed right after build.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                AutoScreenSizeUtils.getInstance().startAutoSize(activity, 360);
            } else {
                AutoScreenSizeUtils.getInstance().startAutoSize(activity, 400);
            }
            int layout = ResourcesUtils.getLayoutId(activity, "jy_sdk_slide_menu_layout");
            View contentView = LayoutInflater.from(activity).inflate(layout, null);

            mSlideView = XSlideView.Builder.create(activity, XSlideView.Positon.LEFT)
                    .setMenuView(contentView)
                    .setMenuWidth(menuWidth)
                    .addOnSlideViewStatusListener(onSlideViewStatusListener)
                    .build();
            AutoScreenSizeUtils.getInstance().closeAutoSize(activity);
        }
    }

    public boolean isSlideMenuShowing() {
        if (mSlideView != null) {
            return mSlideView.isShow();
        }
        return false;
    }

    public void showSlideMenu(final Activity activity, final XSlideView.OnSlideViewStatusListener onSlideViewStatusListener) {
        if (null != activity) {
            activity.runOnUiThread(() -> showSlideView(activity, onSlideViewStatusListener));
        }
    }

    private void showSlideView(Activity activity, XSlideView.OnSlideViewStatusListener onSlideViewStatusListener) {
        // Already on the UI thread here, so the post inside initSlideView runs at once and
        // mSlideView is set before the null check below.
        initSlideView(activity, onSlideViewStatusListener);
        if (mSlideView != null) {
            mSlideView.show();
        }
    }

    public void closeSlideMenu(final boolean isRemove) {
        // Needs no activity, so dismissal goes through Run.onUiAsync instead of runOnUiThread.
        Run.onUiAsync(() -> dismissSlideView(isRemove));
    }

    /**
     * Dismissing with isRemove drops the instance, so the next show rebuilds it with the
     * current orientation, width and listener. Otherwise the same view is reused on the same
     * activity.
     */
    private void dismissSlideView(boolean isRemove) {
        if (mSlideView != null) {
            mSlideView.dismiss(isRemove);
            if (isRemove) {
                mSlideView = null;
            }
        }
    }
}
