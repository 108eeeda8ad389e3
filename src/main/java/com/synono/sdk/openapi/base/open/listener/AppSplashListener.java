/*
 * Receives a pair of callbacks marking when the splash screen begins and when it ends.
 */
package com.synono.sdk.openapi.base.open.listener;

/**
 * 闪屏回调
 */
public interface AppSplashListener {

    void onSplashStart();

    void onSplashEnd();
}
