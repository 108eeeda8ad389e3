/*
 * Single callback fired when SDK initialization has completed successfully.
 */
package com.synono.sdk.openapi.base.open.listener;

/**
 * 初始化回调
 */
public interface InitListener {

    void onInitSuccess();
}
