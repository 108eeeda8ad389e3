/*
 * Supplies a tab bar with its title count, one title view per index, and one indicator shared by
 * all titles.
 */
package com.synono.sdk.core.base.view.tablayout.abs;

import android.content.Context;

/**
 * 导航栏适配器，提供标题和指示器
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

}
