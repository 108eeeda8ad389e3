package com.synono.sdk.core.base.view.tablayout.abs;

import android.view.View;

/**
 * 指示器下划线控件
 */
public interface IPagerIndicator {

    /**
     * 选中的标题改变
     *
     * @param position  选中的下标
     * @param titleView 选中的标题控件
     */
    void onPageSelected(int position, View titleView);

}
