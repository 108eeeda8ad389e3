/*
 * Receives the result of deregistering the account: plain success, or a failure code with a
 * message.
 */
package com.synono.sdk.openapi.base.open.listener;

/**
 * 注销账号回调
 */
public interface LogoutListener {

    void onLogoutSuccess();

    void onLogoutFailure(int code, String msg);
}
