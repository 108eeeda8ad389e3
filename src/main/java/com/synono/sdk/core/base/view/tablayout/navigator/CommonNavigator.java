/*
 * Builds a horizontal tab bar from an adapter. setAdapter rebuilds all children, adding the
 * indicator view before the title LinearLayout so the indicator is drawn first. onPageSelected
 * marks one title selected and the rest deselected, then hands the chosen title view to the
 * indicator. setAdjustMode must be called before setAdapter, because the mode is read only while
 * layout params are built. Each relayout invalidates the indicator so it redraws against the
 * titles' new positions.
 */
package com.synono.sdk.core.base.view.tablayout.navigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.synono.sdk.core.base.view.tablayout.abs.CommonNavigatorAdapter;
import com.synono.sdk.core.base.view.tablayout.abs.IPagerIndicator;
import com.synono.sdk.core.base.view.tablayout.abs.IPagerTitleView;

/**
 * 通用导航栏，横向排列标题，指示器绘制在标题下层
 */
public class CommonNavigator extends FrameLayout {

    public LinearLayout mTitleContainer;
    public IPagerIndicator mIndicator;
    public boolean mAdjustMode;          //true时标题平分宽度

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.mAdjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        removeAllViews();
        // A null adapter clears everything and leaves an empty title container, so later
        // onPageSelected calls return early.
        mIndicator = adapter == null ? null : adapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mTitleContainer = new LinearLayout(getContext());
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTitleContainer, new LayoutParams(mAdjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        for (int i = 0, count = adapter == null ? 0 : adapter.getCount(); i < count; i++) {
            IPagerTitleView titleView = adapter.getTitleView(getContext(), i);
            // Only titles that are Views are added, so every child can be cast to IPagerTitleView
            // in onPageSelected. A skipped index shifts later titles down, so container positions
            // can differ from adapter indexes.
            if (!(titleView instanceof View)) continue;
            titleView.onDeselected();
            // Adjust mode gives each title zero width and weight 1 so the titles split the bar
            // equally; otherwise each title takes its own content width.
            LinearLayout.LayoutParams lp = mAdjustMode ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTitleContainer.addView((View) titleView, lp);
        }
    }

    /**
     * 选中指定标题，其余标题恢复默认状态，指示器移到选中的标题下
     */
    public void onPageSelected(int position) {
        // An out-of-range position, or a call before setAdapter, leaves all titles and the
        // indicator unchanged.
        if (mTitleContainer == null || position < 0 || position >= mTitleContainer.getChildCount()) return;
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            IPagerTitleView titleView = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == position) {
                titleView.onSelected();
            } else {
                titleView.onDeselected();
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position, mTitleContainer.getChildAt(position));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mIndicator instanceof View) {
            ((View) mIndicator).invalidate();
        }
    }
}
