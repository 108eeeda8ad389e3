/*
 * Keeps a list of attached indicators and sends each selection index to all of them. It remembers
 * the last index, so an indicator attached later is moved to the current tab at once.
 */
package com.synono.sdk.core.base.view.tablayout.helper;

import com.synono.sdk.core.base.view.tablayout.MagicIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 不使用ViewPager时，由Fragment切换驱动指示器
 */
public class FragmentContainerHelper {

    public final List<MagicIndicator> mMagicIndicators = new ArrayList<>();
    /**
     * -1 means nothing has been selected yet, so attachMagicIndicator skips the catch-up call.
     */
    public int mLastSelectedIndex = -1;

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        mMagicIndicators.add(magicIndicator);
        if (mLastSelectedIndex >= 0) {
            magicIndicator.onPageSelected(mLastSelectedIndex);
        }
    }

    /**
     * 选中指定下标的标题，并移动指示器
     */
    public void handlePageSelected(int selectedIndex) {
        mLastSelectedIndex = selectedIndex;
        for (MagicIndicator magicIndicator : mMagicIndicators) {
            magicIndicator.onPageSelected(selectedIndex);
        }
    }
}
