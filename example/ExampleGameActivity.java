/*
 * Shows how a game activity drives the SDK through its singleton: onCreate starts init, prints the
 * OAID and opens login, and share and logout are public methods the game calls later. Results
 * arrive through listener callbacks that only print to standard output. onActivityResult and
 * onRequestPermissionsResult pass every result on to the SDK after the framework has seen it.
 */
package com.synono.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * 示例：游戏Activity如何调用SDK（初始化、登录、分享、OAID、登出）
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init gets a completion callback, and login is called straight after it in the same
        // onCreate rather than from inside that callback.
        JYSDK.getInstance().init(this, () -> System.out.println("初始化成功"));
        System.out.println("OAID: " + JYSDK.getInstance().getOAID());
        // Login starts as soon as the activity is created, so the login UI appears without any
        // user action. The Robolectric run depends on this when it waits for LoginDialog.
        JYSDK.getInstance().login(this, new LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                System.out.println("登录成功: " + userInfo);
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                System.out.println("登录失败: " + code + " " + msg);
            }

            @Override
            public void onLoginCancel() {
                System.out.println("登录取消");
            }
        });
    }

    public void share() {
        // Shares a WeChat link with a null image argument; the title, link and description are
        // literal values, and the outcome arrives through the three ShareListener callbacks.
        JYSDK.getInstance().shareWX(this, "一起来玩", null, "https://game.example/invite", "邀请好友", new ShareListener() {
            @Override
            public void onShareSuccess() {
                System.out.println("分享成功");
            }

            @Override
            public void onShareFailure(int code, String msg) {
                System.out.println("分享失败: " + code + " " + msg);
            }

            @Override
            public void onShareCancel() {
                System.out.println("分享取消");
            }
        });
    }

    public void logout() {
        // Logout reports only success or failure; its listener has no cancel path.
        JYSDK.getInstance().logout(this, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                System.out.println("登出成功");
            }

            @Override
            public void onLogoutFailure(int code, String msg) {
                System.out.println("登出失败: " + code + " " + msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result after super so the SDK sees the same request and result codes the
        // activity received.
        JYSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission results through unchanged so the SDK can act on its own permission
        // requests.
        JYSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
