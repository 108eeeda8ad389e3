package com.synono.sdk.openapi.base.open.listener;

import com.synono.sdk.openapi.base.open.bean.GameNotice;

import java.util.List;

/**
 * 游戏公告回调
 */
public interface GameNoticeListener {

    /**
     * @param notices 筛选后需要展示的公告（可能为空列表）
     */
    void onSuccess(List<GameNotice> notices);
}
