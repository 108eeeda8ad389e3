/*
 * Holds at most one CommonNavigator, stretched to fill this container, and passes page selection
 * on to it. setNavigator replaces the current child, and onPageSelected does nothing until a
 * navigator is set.
 */
package com.synono.sdk.core.base.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.synono.sdk.core.base.view.tablayout.navigator.CommonNavigator;

/**
 * 指示器容器，承载导航栏
 */
public class MagicIndicator extends FrameLayout {

    public CommonNavigator mNavigator;

    public MagicIndicator(Context context) {
        this(context, null);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        // Setting the same instance again returns early rather than removing it and adding it
        // back.
        if (mNavigator == navigator) return;
        removeAllViews();
        mNavigator = navigator;
        // A null navigator leaves the container empty, and later onPageSelected calls are ignored.
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 切换选中的标题
     */
    public void onPageSelected(int position) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }
}
