package com.synono.sdk.core.base.view.tablayout.abs;

/**
 * 指示器标题控件
 */
public interface IPagerTitleView {

    /**
     * 标题被选中
     */
    void onSelected();

    /**
     * 标题取消选中
     */
    void onDeselected();

}
