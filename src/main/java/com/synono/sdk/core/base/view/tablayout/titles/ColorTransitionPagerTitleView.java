/*
 * A single-line title that shows one colour and size while deselected and another pair while
 * selected. Every setter and both selection callbacks end in refresh, which applies the pair that
 * matches mSelected, so a setting takes effect at once whenever it is made.
 */
package com.synono.sdk.core.base.view.tablayout.titles;

import android.content.Context;
import android.widget.TextView;

import com.synono.sdk.core.base.view.tablayout.abs.IPagerTitleView;

/**
 * 选中和未选中时切换文字颜色和大小的标题
 */
public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {

    public int mNormalColor;
    public int mSelectedColor;
    public float mNormalTextSize;
    public float mSelectedTextSize;
    public boolean mSelected;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setSingleLine();
        // Both states start from the view's current colour and size, so a pair that is never set
        // leaves that state looking unchanged.
        mNormalColor = mSelectedColor = getCurrentTextColor();
        // getTextSize returns pixels; dividing by scaledDensity gives sp, the default unit of the
        // setTextSize call in refresh. For example, 42px at scaledDensity 3.0 becomes 14sp.
        mNormalTextSize = mSelectedTextSize = getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }

    public void setNormalColor(int normalColor) {
        this.mNormalColor = normalColor;
        refresh();
    }

    public void setSelectedColor(int selectedColor) {
        this.mSelectedColor = selectedColor;
        refresh();
    }

    /**
     * @param textSize 未选中时的文字大小，单位sp
     */
    public void setNormalTextSize(float textSize) {
        this.mNormalTextSize = textSize;
        refresh();
    }

    /**
     * @param textSize 选中时的文字大小，单位sp
     */
    public void setSelectedTextSize(float textSize) {
        this.mSelectedTextSize = textSize;
        refresh();
    }

    @Override
    public void onSelected() {
        mSelected = true;
        refresh();
    }

    @Override
    public void onDeselected() {
        mSelected = false;
        refresh();
    }

    private void refresh() {
        setTextColor(mSelected ? mSelectedColor : mNormalColor);
        setTextSize(mSelected ? mSelectedTextSize : mNormalTextSize);
    }
}
