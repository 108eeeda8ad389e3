/*
 * Relays the results of login, logout, account binding and real-name verification from inside the
 * SDK to the game. SDK code reports each event through the inner listeners handed out by the
 * getters. Each inner method logs the event and wraps it in a Message: `what` holds the event
 * code, `obj` holds a UserInfo where there is one, and a Bundle holds any failure code and text.
 * The message is posted to a Handler on the main looper, so `handleMessage` runs on the main
 * thread. There it updates the shared `isLogined` flag, may divert a login into the real-name or
 * binding flow through JYBridge, and otherwise calls the game's listener set through the setters,
 * falling back to the global SDK listener with numeric result codes.
 */
package com.synono.sdk.core.base.call;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.core.base.helper.SlideViewHelper;
import com.synono.sdk.core.base.view.slideview.XSlideView;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKGlobalListenerHelper;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.helper.WebSocketHelper;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.RealNameAuthListener;
import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;

/**
 * 游戏SDK回调处理单例类（向游戏发送回调消息）
 */
public class ResultCallback {

    /**
     * 游戏设置的回调接口
     */
    public LoginListener loginListener;
    /**
     * Game-supplied listeners stored by the setters; null until set. For logout, as for login, a
     * null listener makes `handleMessage` fall back to the global listener.
     */
    public LogoutListener logoutListener;
    public BindingListener bindingListener;

    /**
     * For binding and real-name outcomes, `handleMessage` has no global fallback, so those
     * callbacks are dropped while this and `bindingListener` are null.
     */
    public RealNameAuthListener realNameAuthListener;
    /**
     * 用于回调时接收代码的常量值
     */
    //Login
    public final int MSG_OF_LOGIN_SUCCESS = 1001;
    /**
     * Values for `Message.what`, grouped by thousands per flow: 1xxx login, 2xxx pay, 3xxx logout,
     * 4xxx binding, 5xxx real-name.
     */
    public final int MSG_OF_LOGIN_FAIL = 1002;
    public final int MSG_OF_LOGIN_CANCEL = 1003;
    //Pay
    public final int MSG_OF_PAY_SUCCESS = 2001;
    public final int MSG_OF_PAY_FAIL = 2002;
    public final int MSG_OF_PAY_CANCEL = 2003;
    public final int MSG_OF_PAY_VIEW_DISMISS = 2004;
    //LogOut
    public final int MSG_OF_LOGOUT_SUCCESS = 3001;
    public final int MSG_OF_LOGOUT_FAIL = 3002;
    //Binding
    public final int MSG_OF_BINDING_SUCCESS = 4001;
    public final int MSG_OF_BINDING_FAIL = 4002;
    public final int MSG_OF_BINDING_FINISH = 4003;
    //RealNameAuth
    public final int MSG_OF_REAL_NAME_AUTH_SEND_SUCCESS = 5001;
    public final int MSG_OF_REAL_NAME_AUTH_SEND_FAIL = 5002;
    public final int MSG_OF_REAL_NAME_AUTH_SEND_FINISH = 5003;
    //其他
    public final String CODE = "code";
    public final String MSG = "msg";

    /**
     * Set true on the login-success message before the real-name and binding checks, so it is
     * already true while those flows are pending. Cleared only by `clearAccount`.
     */
    public boolean isLogined;
    /**
     * Created eagerly when the class loads; `getInstance` just returns it.
     */
    public static volatile ResultCallback resultCallback = new ResultCallback();
    /**
     * Bound to the main looper, so every game callback below runs on the main thread, whatever
     * thread posted the message.
     */
    public final Handler mainHander = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            SDKGlobalListener globalListener =
                    SDKGlobalListenerHelper.getInstance().getInnerSDKGlobalListener();

            // `Message.getData` creates an empty Bundle when none was set. So for messages sent
            // without one, `code` reads as 0 and `message` as null rather than these defaults.
            int code = -1;
            String message = "";

            Bundle bundle = msg.getData();
            if (null != bundle) {
                code = bundle.getInt(CODE);
                message = bundle.getString(MSG);
            }

            UserInfo userInfo = null;
            PayInfo payInfo = null;
            Object object = msg.obj;
            // Any message carrying a UserInfo, including binding and real-name messages, is
            // reported to the global listener with -1000 before the switch. This happens even when
            // a game listener is set.
            if (object instanceof UserInfo) {
                userInfo = (UserInfo) object;
                if (null != globalListener) {
                    globalListener.onResult(-1000, userInfo, SDKGlobalListener.Error.Builder.create().build());
                }
            } else if (object instanceof PayInfo) {
                payInfo = (PayInfo) object;
            }

            switch (msg.what) {
                // Login success connects the WebSocket and marks the account logged in before
                // deciding whether the game can be told yet.
                case MSG_OF_LOGIN_SUCCESS:
                    //连接webSocket
                    WebSocketHelper.getInstance().connect();
                    isLogined = true;
                    // A null userInfo skips both the real-name and binding checks and goes
                    // straight to reporting success. A submit rule of 0 turns the real-name check
                    // off.
                    if (null != userInfo && AppInfoHelper.getInstance().getAppInfo().getRealnameSubmitRule() != 0) {
                        //需要启用实名认证时才弹出
                        if (userInfo.getRealNameAuthStatus() == 0) {
                            //0:待填写，弹出真实姓名填写弹框
                            JYBridge.getInstance().realNameAuth(userInfo);
                            return;
                        } else if (userInfo.getRealNameAuthStatus() == 2) {
                            //2:重新填写
                            JYBridge.getInstance().showRealNameAuthFailureTip(JYSDK.getInstance().getContextActivity(), userInfo);
                            return;
                        }
                    }
                    Activity activity = JYSDK.getInstance().getContextActivity();
                    boolean isFirstLaunch = false;
                    // The flag defaults to true when the key is missing, and `isFirstLaunch` stays
                    // false when there is no activity.
                    if (activity != null) {
                        isFirstLaunch = SPUtils.getInstance(activity).getBoolean("jy_sdk_app_is_first_launch", true);
                    }
                    // Example: a visitor with an empty mobile number logs in for the first time.
                    // The flag reads true, so binding is skipped and the flag is then written
                    // false. The next such login takes the binding path and returns; the game then
                    // hears of the login from MSG_OF_BINDING_FINISH.
                    if (null != userInfo && userInfo.isVisitor()
                            && TextUtils.isEmpty(userInfo.getMobile()) && !isFirstLaunch) {
                        JYBridge.getInstance().binding(userInfo);
                        return;
                    }
                    // Runs only after both diversions are passed, so a login diverted to real-name
                    // verification leaves the first-launch flag unchanged.
                    SPUtils.getInstance(activity).putBoolean("jy_sdk_app_is_first_launch", false);
                    //返回登录信息给游戏CP
                    if (null != loginListener) {
                        loginListener.onLoginSuccess(userInfo);
                    } else if (null != globalListener) {
                        globalListener.onResult(2000, UserInfo.createUserData(userInfo), SDKGlobalListener.Error.Builder.create().build());
                    }
                    //显示悬浮窗
                    closeFloatView();
                    showFloatView();
                    break;
                // Login state and overlay views are reset before the game hears of the failure.
                case MSG_OF_LOGIN_FAIL:
                    //登录失败时恢复未登录状态
                    clearAccount();
                    //返回登录信息给游戏CP
                    if (null != loginListener) {
                        loginListener.onLoginFailure(code, message);
                    } else if (null != globalListener) {
                        globalListener.onResult(2001, null,
                                SDKGlobalListener.Error.Builder.create().setErrorCode(code).setErrorMsg(message).build());
                    }
                    break;
                // Cancel leaves `isLogined` and the views as they are.
                case MSG_OF_LOGIN_CANCEL:
                    //返回登录信息给游戏CP
                    if (null != loginListener) {
                        loginListener.onLoginCancel();
                    } else if (null != globalListener) {
                        globalListener.onResult(2002, null, SDKGlobalListener.Error.Builder.create().build());
                    }
                    break;
                // Logout success resets state exactly as a failed login does, then reports with
                // result code 3000.
                case MSG_OF_LOGOUT_SUCCESS:
                    //注销时恢复未登录状态
                    clearAccount();
                    //回调接口，游戏处理
                    if (null != logoutListener) {
                        logoutListener.onLogoutSuccess();
                    } else if (null != globalListener) {
                        globalListener.onResult(3000, null, SDKGlobalListener.Error.Builder.create().build());
                    }
                    break;
                // A failed logout keeps the current login state and views.
                case MSG_OF_LOGOUT_FAIL:
                    //回调接口，游戏处理
                    if (null != logoutListener) {
                        logoutListener.onLogoutFailure(code, message);
                    } else if (null != globalListener) {
                        globalListener.onResult(3001, null,
                                SDKGlobalListener.Error.Builder.create().setErrorCode(code).setErrorMsg(message).build());
                    }
                    break;
                // Only the binding listener hears of this. Any global notice comes from the -1000
                // report above.
                case MSG_OF_BINDING_SUCCESS:
                    //回调接口，游戏处理
                    if (null != bindingListener) {
                        bindingListener.onBindingSuccess(userInfo);
                    }
                    break;
                // Completes a login that was held back for binding: it reports login success
                // first, then shows the float, then reports binding finished.
                case MSG_OF_BINDING_FINISH:
                    //返回登录信息给游戏CP
                    if (null != loginListener) {
                        loginListener.onLoginSuccess(userInfo);
                    } else if (null != globalListener) {
                        globalListener.onResult(2000, UserInfo.createUserData(userInfo), SDKGlobalListener.Error.Builder.create().build());
                    }
                    //登录成功后显示浮窗
                    closeFloatView();
                    showFloatView();
                    //回调接口，游戏处理
                    if (null != bindingListener) {
                        bindingListener.onBindingFinish(userInfo);
                    }
                    break;
                // Failure code and text come from the Bundle, as read at the top of the method.
                case MSG_OF_BINDING_FAIL:
                    //回调接口，游戏处理
                    if (null != bindingListener) {
                        bindingListener.onBindingFailure(code, message);
                    }
                    break;
                // This message carries no UserInfo, so the game gets no user data here.
                case MSG_OF_REAL_NAME_AUTH_SEND_SUCCESS:
                    //回调接口，游戏处理
                    if (null != realNameAuthListener) {
                        realNameAuthListener.onRealNameAuthSuccess();
                    }
                    break;
                // Mirrors the binding-finish case for a login held back for real-name
                // verification: login success, then the float, then the real-name finish callback.
                case MSG_OF_REAL_NAME_AUTH_SEND_FINISH:
                    //返回登录信息给游戏CP
                    if (null != loginListener) {
                        loginListener.onLoginSuccess(userInfo);
                    } else if (null != globalListener) {
                        globalListener.onResult(2000, UserInfo.createUserData(userInfo), SDKGlobalListener.Error.Builder.create().build());
                    }
                    //登录成功后显示浮窗
                    closeFloatView();
                    showFloatView();
                    //回调接口，游戏处理
                    if (null != realNameAuthListener) {
                        realNameAuthListener.onRealNameAuthFinish(userInfo);
                    }
                    break;
                // The game's login listener is not called here, so the held-back login stays
                // unreported unless a finish message follows.
                case MSG_OF_REAL_NAME_AUTH_SEND_FAIL:
                    //回调接口，游戏处理
                    if (null != realNameAuthListener) {
                        realNameAuthListener.onRealNameAuthFailure(code, message);
                    }
                    break;
            }
        }
    };
    /**
     * Initial message only. Each inner callback replaces it with a fresh `obtainMessage()` before
     * filling it, since a Message that has been sent cannot be enqueued again.
     */
    public Message sendMessage = mainHander.obtainMessage();
    /**
     * 登录监听（用于SDK内部信息处理）
     */
    public LoginListener innerLoginListener = new LoginListener() {

        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            // May be called from any thread; all work except logging and the database write is
            // deferred to the main-thread handler.
            LogUtils.d("登录成功：" + userInfo);

            //登录成功，保存用户信息到数据库
            if (null != userInfo && !TextUtils.isEmpty(userInfo.getUserId())) {
                UserDBHelper.updateUserInfo(userInfo);
            }
            //切换到主线程处理
            sendMessage = mainHander.obtainMessage();
            sendMessage.what = MSG_OF_LOGIN_SUCCESS;
            sendMessage.obj = userInfo;
            sendMessage.sendToTarget();
        }

        @Override
        public void onLoginFailure(int code, String message) {
            LogUtils.e("登录失败：code：" + code + " | msg：" + message);

            // Failures carry their code and text in a Bundle; `obj` stays unset, so no -1000
            // report is made.
            sendMessage = mainHander.obtainMessage();
            sendMessage.what = MSG_OF_LOGIN_FAIL;
            Bundle bundle = new Bundle();
            bundle.putInt(CODE, code);
            bundle.putString(MSG, message);
            sendMessage.setData(bundle);

            sendMessage.sendToTarget();
        }

        @Override
        public void onLoginCancel() {
            LogUtils.i("登录取消");

            sendMessage = mainHander.obtainMessage();
            sendMessage.what = MSG_OF_LOGIN_CANCEL;
            sendMessage.sendToTarget();
        }
    };
    /**
     * 登出监听（用于SDK内部信息处理）
     */
    public LogoutListener innerLogoutListener = new LogoutListener() {

        @Override
        public void onLogoutSuccess() {
            LogUtils.d("注销账号成功！！！");

            // Posts a bare message; the handler does the state reset and the game callback.
            sendMessage = mainHander.obtainMessage();
            sendMessage.what = MSG_OF_LOGOUT_SUCCESS;
            sendMessage.sendToTarget();
        }

        @Override
        public void onLogoutFailure(int code, String message) {
            LogUtils.e("注销账号失败：code：" + code + " | msg：" + message);

            sendMessage = mainHander.obtainMessage();
            sendMessage.what = MSG_OF_LOGOUT_FAIL;
            Bundle bundle = new Bundle();
            bundle.putInt(CODE, code);
            bundle.putString(MSG, message);
            sendMessage.setData(bundle);

            sendMessage.sendToTarget();
        }
    };
    /**
     * 绑定监听（用于SDK内部信息处理）
     */
    public BindingListener innerBindingListener = new BindingListener() {

        @Override
        public void onBindingSuccess(UserInfo userInfo) {
            LogUtils.d("绑定账号成功！！！");

            // Carries the UserInfo in `obj`, so the handler also sends the -1000 global report.
            sendMessage = mainHander.obtainMessage();
            sendMessage.what = MSG_OF_BINDING_SUCCESS;
            sendMessage.obj = userInfo;
            sendMessage.sendToTarget();
        }

        @Override
        public void onBindingFinish(UserInfo userInfo) {
            LogUtils.d("绑定账号结束！！！");

            // Triggers login completion in the handler, not just a binding notice.
            sendMessage = mainHander.obtainMessage();
            sendMessage.what = MSG_OF_BINDING_FINISH;
            sendMessage.obj = userInfo;
            sendMessage.sendToTarget();
        }

        @Override
        public void onBindingFailure(int code, String message) {
            LogUtils.e("绑定账号失败：code：" + code + " | msg：" + message);

            sendMessage = mainHander.obtainMessage();
            sendMessage.what = MSG_OF_BINDING_FAIL;
            Bundle bundle = new Bundle();
            bundle.putInt(CODE, code);
            bundle.putString(MSG, message);
            sendMessage.setData(bundle);

            sendMessage.sendToTarget();
        }
    };

    /**
     * 实名认证监听（用于SDK内部信息处理）
     */
    public RealNameAuthListener innerRealNameAuthListener = new RealNameAuthListener() {

        @Override
        public void onRealNameAuthFinish(UserInfo userInfo) {
            LogUtils.d("实名认证结束！！！");

            // Like binding finish, this is what finally reports a held-back login to the game.
            sendMessage = mainHander.obtainMessage();
            sendMessage.what = MSG_OF_REAL_NAME_AUTH_SEND_FINISH;
            sendMessage.obj = userInfo;
            sendMessage.sendToTarget();
        }

        @Override
        public void onRealNameAuthSuccess() {
            LogUtils.d("实名认证发送成功！！！");

            // No payload; the handler reads an empty Bundle and ignores it.
            sendMessage = mainHander.obtainMessage();
            sendMessage.what = MSG_OF_REAL_NAME_AUTH_SEND_SUCCESS;
            sendMessage.sendToTarget();
        }

        @Override
        public void onRealNameAuthFailure(int code, String message) {
            LogUtils.e("实名认证发送失败：code：" + code + " | msg：" + message);

            // Same Bundle layout as the other failures, read back as code and text.
            sendMessage = mainHander.obtainMessage();
            sendMessage.what = MSG_OF_REAL_NAME_AUTH_SEND_FAIL;
            Bundle bundle = new Bundle();
            bundle.putInt(CODE, code);
            bundle.putString(MSG, message);
            sendMessage.setData(bundle);

            sendMessage.sendToTarget();
        }
    };

    /**
     * 获取单例对象
     */
    public static ResultCallback getInstance() {
        return resultCallback;
    }

    /**
     * 赋值接口对象（游戏自定义接口需赋值此处）
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Returns the inner listener, not the game's. SDK code reports through it, and the handler
     * forwards to whatever `setLoginListener` stored.
     */
    public LoginListener getLoginListener() {
        return innerLoginListener;
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    /**
     * Same pattern as `getLoginListener`: the setter and getter refer to different objects.
     */
    public LogoutListener getLogoutListener() {
        return innerLogoutListener;
    }

    /**
     * 绑定账号回调
     *
     * @param bindingListener 回调接口
     */
    public void setBindingListener(BindingListener bindingListener) {
        this.bindingListener = bindingListener;
    }

    /**
     * 获取绑定账号回调
     *
     * @return 回调接口
     */
    public BindingListener getBindingListener() {
        // Returns the inner binding listener that posts to the main-thread handler.
        return innerBindingListener;
    }

    public void setRealNameAuthListener(RealNameAuthListener realNameAuthListener) {
        this.realNameAuthListener = realNameAuthListener;
    }

    public RealNameAuthListener getRealNameAuthListener() {
        // Returns the inner real-name listener; the game's listener is reached only through the
        // handler.
        return innerRealNameAuthListener;
    }

    /**
     * 游戏是否登录
     *
     * @return 登录状态
     */
    public boolean isLogined() {
        // Reflects the flag written by the handler and by `clearAccount`, without checking any
        // stored session.
        return isLogined;
    }


    /**
     * 清除账户（恢复默认状态）
     */
    public void clearAccount() {
        // Shared reset for login failure and logout: clears the flag, closes the float, and closes
        // the slide menu with removal requested.
        isLogined = false;
        //关闭浮窗
        closeFloatView();
        //关闭SlideMenu
        closeSlideView(true);
    }

    /**
     * 显示登录成功后的浮窗
     */
    public void showFloatView() {
        // The guard keeps the float hidden until the handler has marked the account logged in.
        if (isLogined()) {
            FloatViewHelper.getInstance().showFloat(JYSDK.getInstance().getContextActivity());
        }
    }

    /**
     * 关闭登录成功后的浮窗
     */
    public void closeFloatView() {
        // Runs whatever the login state, so it can be called before every show or on any reset.
        FloatViewHelper.getInstance().closeFloat(JYSDK.getInstance().getContextActivity());
    }

    /**
     * 显示 SlideMenu
     */
    public void showSlideView(Activity activity, XSlideView.OnSlideViewStatusListener slideViewStatusListener) {
        // Delegates straight to SlideViewHelper with the caller's activity and status listener;
        // login state is not checked here.
        SlideViewHelper.getInstance().showSlideMenu(activity, slideViewStatusListener);
    }

    /**
     * 关闭 SlideMenu
     *
     * @param isRemove 是否移除
     */
    public void closeSlideView(boolean isRemove) {
        // `clearAccount` passes true here.
        SlideViewHelper.getInstance().closeSlideMenu(isRemove);
    }

}
