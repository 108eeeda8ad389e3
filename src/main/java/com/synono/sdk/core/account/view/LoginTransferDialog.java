/*
 * Shows a floating, top-centred dialog that logs in with the first stored record after a 3-second
 * delay unless the user switches account first. setDatas must run before show: with no records,
 * show dismisses itself and opens LoginDialog, otherwise it greets the first record's user id and
 * starts the timer. The timer task runs on the Timer's thread, marks the login as running,
 * disables the switch button and calls loginByRecords. The switch button then either drops the
 * pending timer or asks the presenter to cancel the running login. Presenter results come back
 * through LoginContract.View, and dismiss always stops the timer and clears the singleton.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ConvertUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginTransferDialog extends AcBaseDialog<LoginPresenter> implements LoginContract.View {

    /**
     * Cleared by dismiss, so each getInstance after dismissal builds a new dialog that needs
     * setDatas again.
     */
    public volatile static LoginTransferDialog mInstance;
    public UserInfo mCurrentUserInfo;

    /**
     * True once the timer task has started the login; decides whether a switch click can just stop
     * the timer or must cancel a running login.
     */
    public volatile boolean isTimerRunning = false;
    /**
     * Read by the timer task before it acts; removeTimer clears it so a task the Timer thread has
     * already picked up does nothing.
     */
    public volatile boolean isAllowLogin = false;
    /**
     * Delay in milliseconds before the automatic login: 3000 is 3 seconds.
     */
    public final int RESERVE_TIME = 3000;
    public volatile Timer autoLoginTimer = new Timer();
    public List<UserInfo> userInfoList = new ArrayList<>();

    public static LoginTransferDialog getInstance() {
        if (mInstance == null) {
            synchronized (LoginTransferDialog.class) {
                if (mInstance == null) {
                    mInstance = new LoginTransferDialog(BaseDialog.getContextActivity());
                }
            }
        }
        return mInstance;
    }

    public LoginTransferDialog(Context context) {
        super(context, ResourcesUtils.getStyleId(context, "jy_sdk_isfloating_dialog"));
    }

    /**
     * Null or empty input is ignored and the previous records kept; otherwise the records are
     * replaced and the first entry becomes the one to log in with.
     */
    public LoginTransferDialog setDatas(List<UserInfo> userInfoList) {
        if (this.userInfoList != null
                && userInfoList != null
                && !userInfoList.isEmpty()) {
            this.userInfoList.clear();
            this.userInfoList.addAll(userInfoList);
            mCurrentUserInfo = userInfoList.get(0);
        }
        return this;
    }

    private void createTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!isAllowLogin) {
                    return;
                }
                isTimerRunning = true;
                setViewEnabled("jy_sdk_login_transfer_switchingBtn", false);

                if (mPresenter != null
                        && mCurrentUserInfo != null) {
                    mPresenter
                            .loginByRecords(mCurrentUserInfo);
                }

            }
        };
        // The timer made before (at construction) is cancelled, so its thread ends.
        removeTimer();
        // The flags are set after removeTimer because removeTimer clears them.
        isAllowLogin = true;
        isTimerRunning = false;
        autoLoginTimer = new Timer();
        // Runs once after RESERVE_TIME; a new Timer is built on every show because a cancelled
        // Timer cannot schedule again.
        autoLoginTimer.schedule(timerTask, RESERVE_TIME);
    }

    private void removeTimer() {
        if (autoLoginTimer != null) {
            isAllowLogin = false;
            isTimerRunning = false;
            // Cancelling ends the Timer thread; nulling the field makes a second call a no-op.
            autoLoginTimer.cancel();
            autoLoginTimer = null;
        }
    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(BaseDialog.getBaseContext(),
                "jy_sdk_login_transfer_layout"));
        // 重力, 居顶部并水平居中
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // 参数对象
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.x = -1;
        // 判断横竖屏
        if (BaseDialog.getContextActivity().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            attr.y = ConvertUtils.dp2px(getContext(), 30.0F); // 设置y坐标
        } else {
            attr.y = ConvertUtils.dp2px(getContext(), 60.0F); // 设置y坐标
        }
        // 修改窗口
        getWindow().setAttributes(attr);
    }

    @Override
    public void initViewById() {

    }

    @Override
    public void initListener() {
        // 切换账号
        bindingViewListener("jy_sdk_login_transfer_switchingBtn", view -> onSwitchAccountClick(view));

    }

    private void onSwitchAccountClick(View view) {
        // Disabled first to block repeat clicks; only cancelLoginFail re-enables it.
        setViewEnabled("jy_sdk_login_transfer_switchingBtn", false);
        // Before the login starts, stopping the timer is enough and the switch happens at once;
        // after that, the switch waits for cancelLoginSuccess.
        if (!isTimerRunning) {
            removeTimer();
            // 切换账号
            dismiss();
            // 切换账号的回调
            JYBridge.getInstance()
                    .switching();
        } else {
            if (mPresenter != null) {
                // 取消登录
                mPresenter.cancelLoginByRecords();
            }
        }
    }

    @Override
    public void initPresenter() {
        mPresenter = new LoginPresenter(LoginApiManager.getInstance());
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void show() {
        // super.show runs before the data check, so with no records the dialog opens and is
        // dismissed at once before LoginDialog shows.
        super.show();
        if (userInfoList == null
                || userInfoList.isEmpty()
                || mCurrentUserInfo == null) {
            dismiss();
            // 显示登录页面
            LoginDialog.getInstance()
                    .show();
            return;
        }
        // Greets the first record's user id, the same record setDatas made mCurrentUserInfo.
        setText("jy_sdk_login_transfer_welcomeTv",
                String.format(ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_login_welcome"), userInfoList.get(0).getUserId()));
        createTimer();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Ends the timer's thread whether the login succeeded, failed or was switched.
        removeTimer();
        mInstance = null;
    }

    @Override
    public void loginSuccess(UserInfo result) {
        LogUtils.d("自动登录-登录成功: " + result.toString());
        // 清空缓存
        clearAll();
    }

    @Override
    public void loginFail(int code, String msg) {
        LogUtils.e("自动登录-登录失败：code：" + code + " | msg：" + msg);
        // Dismissed first on every failure so the timer stops; the under-age path then shows only
        // the exit prompt, while other codes reopen LoginDialog and toast.
        dismiss();
        // 未成年账号受限时，显示退出游戏提示
        if (code == 1069
                && mPresenter != null) {
            mPresenter
                    .showUnderAgeExitGameView(BaseDialog.getContextActivity(), msg);
            return;
        }
        // 显示登录页面
        LoginDialog.getInstance()
                .show();

        // 中断登录
        if (code == -1002) {
            // 用户取消
            msg = ResourcesUtils.getStringFromResources(getContext(), "jy_sdk_login_cancel_tip");
        } else if (code == -1001) {
            // 登录接口超时
            msg = ResourcesUtils.getStringFromResources(getContext(), "jy_sdk_login_time_out");
        }
        ToastUtils.showToast(getContext(), msg);
    }

    @Override
    public void cancelLoginSuccess() {
        LogUtils.d("自动登录-取消登录成功");
        // 取消登录
        removeTimer();
        // 切换账号
        dismiss();
        // 切换账号的回调
        JYBridge.getInstance()
                .switching();
    }

    @Override
    public void cancelLoginFail(String msg) {
        LogUtils.d("自动登录-取消登录失败：" + msg);
        // The login keeps going after a failed cancel, so only the switch button is re-enabled for
        // another try.
        setViewEnabled("jy_sdk_login_transfer_switchingBtn", true);
    }

    /**
     * Back press is ignored while this dialog is shown.
     */
    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void sendVerifyCodeSuccess() {

    }

    @Override
    public void sendVerifyCodeFail(int code, String msg) {

    }

}
