package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;

/**
 * SDK全局回调管理类
 */
public class SDKGlobalListenerHelper {

    public volatile static SDKGlobalListenerHelper instance;

    private volatile SDKGlobalListener sdkGlobalListener;

    public static SDKGlobalListenerHelper getInstance() {
        if (instance == null) {
            synchronized (SDKGlobalListenerHelper.class) {
                if (instance == null) {
                    instance = new SDKGlobalListenerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 设置游戏的全局回调
     */
    public void setSDKGlobalListener(SDKGlobalListener listener) {
        this.sdkGlobalListener = listener;
    }

    /**
     * 获取游戏设置的全局回调（可能为null）
     */
    public SDKGlobalListener getInnerSDKGlobalListener() {
        return sdkGlobalListener;
    }
}
