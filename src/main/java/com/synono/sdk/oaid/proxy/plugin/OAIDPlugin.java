/*
 * Implements OAIDBaseProxy by delegating every call to the OAIDManager singleton, so all plugin
 * instances share one state. Values read before initOAID's results arrive are the manager's
 * defaults.
 */
package com.synono.sdk.oaid.proxy.plugin;

import android.content.Context;

import com.synono.sdk.oaid.manager.OAIDManager;
import com.synono.sdk.openapi.base.open.proxy.OAIDBaseProxy;

/**
 * OAID代理插件
 */
public class OAIDPlugin implements OAIDBaseProxy {

    @Override
    public void initOAID(Context context) {
        OAIDManager.getInstance().initOAID(context);
    }

    @Override
    public boolean isSupportOaid() {
        return OAIDManager.getInstance().isSupportOaid();
    }

    @Override
    public int getErrorCode() {
        return OAIDManager.getInstance().getErrorCode();
    }

    @Override
    public String getOAID() {
        return OAIDManager.getInstance().getOaid();
    }

}
