/*
 * Takes WeChat SDK events and passes every response to Auth.onWXResp, which matches it to the
 * pending request.
 */
package com.synono.sdk.core.base.auth.base;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回包入口：游戏的 <包名>.wxapi.WXEntryActivity 把微信送来的 Intent 交给
 * IWXAPI.handleIntent(intent, new WXEntryHandler())，回包即转给等待中的 AuthCallback
 */
public class WXEntryHandler implements IWXAPIEventHandler {

    /**
     * 微信主动发起的请求（如从微信打开游戏）与SDK无关，不处理
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every reply is passed on; Auth drops those that match no pending request.
        Auth.onWXResp(resp);
    }
}
