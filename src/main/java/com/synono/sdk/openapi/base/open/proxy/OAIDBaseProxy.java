/*
 * Contract for an OAID provider: initialize it with a context, then query support, an error code
 * and the identifier.
 */
package com.synono.sdk.openapi.base.open.proxy;

import android.content.Context;

/**
 * OAID代理接口
 */
public interface OAIDBaseProxy {

    void initOAID(Context context);

    boolean isSupportOaid();

    int getErrorCode();

    String getOAID();
}
