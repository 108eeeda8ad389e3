/*
 * Offers login with an account already stored on the device, picked from a spinner of user ids.
 * setDatas fills two parallel lists, datas with the ids and userInfoList with the records, and
 * show() loads the ids into the spinner or switches to LoginDialog when there are none. The
 * selected index is kept in currentSelectPosition and resolved by id into mCurrentUserInfo, which
 * the login button hands to LoginPresenter; results return through loginSuccess, loginFail and the
 * cancel callbacks. One shared instance comes from getInstance and is cleared on dismiss, so
 * setDatas must run on that instance before show.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.proxy.LoginClickListenerHookProxy;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.core.base.view.custom.XSpinnerView;
import com.synono.sdk.openapi.base.open.adapter.XSpinnerListAdapter;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.hook.HookHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginByRecordsDialog extends AcBaseDialog<LoginPresenter> implements LoginContract.View, XSpinnerListAdapter.OnSpinnerItemSelectedListener, XSpinnerListAdapter.OnDeleteItemClickListener {

    /**
     * Record the login button submits, set only through setCurrentUser.
     */
    public UserInfo mCurrentUserInfo;
    /**
     * Index into datas of the spinner's selection; it is kept in step with deletions so it keeps
     * pointing at the same id.
     */
    public int currentSelectPosition = 0;
    /**
     * Ids in the same order as the spinner rows, so a spinner position indexes this list directly.
     */
    public List<String> datas = new ArrayList<>();
    public List<UserInfo> userInfoList = new ArrayList<>();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built dialog.
     */
    public volatile static LoginByRecordsDialog mInstance;

    public LoginByRecordsDialog(Context context) {
        super(context);
    }

    public LoginByRecordsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The first call builds the dialog on BaseDialog's current activity; after dismiss clears
     * mInstance, the next call builds a new one.
     */
    public static LoginByRecordsDialog getInstance() {
        if (mInstance == null) {
            synchronized (LoginByRecordsDialog.class) {
                if (mInstance == null) {
                    mInstance = new LoginByRecordsDialog(BaseDialog.getContextActivity());
                }
            }
        }
        return mInstance;
    }

    public LoginByRecordsDialog setDatas(final List<UserInfo> userInfoList) {
        // A null or empty argument leaves the lists as they were, so the previous accounts stay
        // listed.
        if (this.userInfoList != null && userInfoList != null && !userInfoList.isEmpty()) {
            datas.clear();
            this.userInfoList.clear();
            for (UserInfo userInfo : userInfoList) {
                // Records with an empty id are dropped from both lists, so datas and userInfoList
                // stay the same length and order.
                if (isEmpty(userInfo.getUserId())) continue;
                datas.add(userInfo.getUserId());
                this.userInfoList.add(userInfo);
            }
        }
        return this;
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(getBaseContext(), "jy_sdk_login_by_records_layout"));
        showTopBarTitle(true, ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_login_account"));
        // A non-empty related company name replaces the default title set just above.
        String relatedCompanyName = AppInfoHelper.getInstance().getAppInfo().getRelatedCompanyName();
        if (!isEmpty(relatedCompanyName)) {
            showTopBarTitle(true, relatedCompanyName);
        }
        showProtocolAndPrivacy(true);
    }

    @Override
    public void initViewById() {
        activeViewVisible("jy_sdk_login_nav_view_exchangeRl", View.VISIBLE);
        setText("jy_sdk_login_nav_view_exchangeTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_others_account"));
        // 文字加下划线
        ((TextView) bindingView("jy_sdk_login_nav_view_exchangeTv")).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) bindingView("jy_sdk_login_nav_view_exchangeTv")).getPaint().setAntiAlias(true);
    }

    @Override
    public void initListener() {
        // 登录
        bindingViewListener("jy_sdk_login_by_records_loginnowBtn", this::onLoginNowClick);
        // 切换其他账号登录
        bindingViewListener("jy_sdk_login_nav_view_exchangeTv", this::onOtherAccountClick);

        // Hook 登录按钮点击监听
        final View loginBtn = bindingView("jy_sdk_login_by_records_loginnowBtn");
        // The hook is installed after the click listener is bound, so it acts on the view with
        // that listener already set.
        HookHelper.hookOnClickListener(loginBtn, new LoginClickListenerHookProxy(this));
    }

    private void onLoginNowClick(View v) {
        // The id is read again at click time, so mCurrentUserInfo matches the row shown even if no
        // selection event came.
        setCurrentUser(datas.get(currentSelectPosition));
        setViewEnabled("jy_sdk_login_by_records_loginnowBtn", false);
        if (mPresenter != null && mCurrentUserInfo != null) {
            mPresenter.loginByRecords(mCurrentUserInfo);
        }
    }

    private void onOtherAccountClick(View v) {
        // Only hidden, not dismissed, so this instance and its data stay in place.
        this.hide();
        LoginDialog.getInstance().show();
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        LogUtils.d("已有账号登录-登录成功: " + userInfo.toString());
        setViewEnabled("jy_sdk_login_by_records_loginnowBtn", true);
        // The button is re-enabled before clearAll, so it is usable if the dialog is shown again.
        clearAll();
    }

    @Override
    public void loginFail(int code, String msg) {
        LogUtils.e("已有账号登录-登录失败：code：" + code + " | msg：" + msg);
        // Code 1069 goes to the presenter's under-age view and returns early, leaving the button
        // disabled; with no presenter it falls through to the toast path.
        if (code == 1069) {
            if (mPresenter != null) {
                mPresenter.showUnderAgeExitGameView(BaseDialog.getContextActivity(), msg);
                clearAll();
                return;
            }
        }
        // For -1002 and -1001 the server's message is replaced by a local string resource before
        // the toast.
        if (code == -1002) msg = ResourcesUtils.getStringFromResources(getContext(), "jy_sdk_login_cancel_tip");
        if (code == -1001) msg = ResourcesUtils.getStringFromResources(getContext(), "jy_sdk_login_time_out");
        ToastUtils.showToast(getContext(), msg);
        setViewEnabled("jy_sdk_login_by_records_loginnowBtn", true);
        // After the toast, codes 1002 and 1003 also close this dialog and open LoginDialog;
        // dismiss clears mInstance, so a later getInstance builds a fresh one.
        if (code == 1002 || code == 1003) {
            this.dismiss();
            LoginDialog.getInstance().show();
        }
    }

    @Override
    public void sendVerifyCodeSuccess() {

    }

    @Override
    public void sendVerifyCodeFail(int code, String msg) {

    }

    @Override
    public void cancelLoginSuccess() {
        LogUtils.d("已有账号登录-取消登录成功");
        hideLoading();
        setViewEnabled("jy_sdk_login_by_records_loginnowBtn", true);
        // The host only hears of the cancel if a LoginListener was registered with ResultCallback.
        LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }

    @Override
    public void cancelLoginFail(String msg) {
        LogUtils.d("已有账号登录-取消登录失败：" + msg);
    }

    @Override
    public void show() {
        super.show();
        // With no accounts the dialog closes straight away and LoginDialog opens, so datas.get
        // below never sees an empty list.
        if (datas == null || datas.isEmpty()) {
            this.dismiss();
            LoginDialog.getInstance().show();
            return;
        }
        // addDatas below shows the first record again, so the selection starts there too.
        currentSelectPosition = 0;
        setCurrentUser(datas.get(currentSelectPosition));
        if (bindingView("jy_sdk_login_by_records_phone") != null) {
            ((XSpinnerView) bindingView("jy_sdk_login_by_records_phone")).setMaxFixItemCount(3.8f)
                    .addDatas(datas)
                    .showItemDeleteView(true)
                    .addSpinnerItemSelectedListener(this)
                    .addDeleteItemClickListener(this);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the singleton means the next getInstance creates a dialog with empty lists.
        mInstance = null;
    }

    @Override
    public void initPresenter() {
        mPresenter = new LoginPresenter(LoginApiManager.getInstance());
    }

    @Override
    public void onBackPressedClick() {
        // The outcome arrives in cancelLoginSuccess or cancelLoginFail.
        if (mPresenter != null) mPresenter.cancelLoginByRecords();
    }

    @Override
    public void onSpinnerItemSelected(View view, int position, String item) {
        currentSelectPosition = position;
        // The position is assumed to index datas, which holds the same ids in the same order as
        // the spinner.
        setCurrentUser(datas.get(position));
    }

    @Override
    public void onSpinnerDeleteClick(int position, String item, int remainCount) {
        // The stored record and the entry in datas go, as the spinner's own row already has.
        removeUser(item);
        datas.remove(position);
        // remainCount comes from the spinner; at zero no account remains, so the flow moves to
        // LoginDialog.
        if (remainCount == 0) {
            this.dismiss();
            LoginDialog.getInstance().show();
            return;
        }
        // When the deleted entry was the selected one, the selection falls back to the first item;
        // a selection below it moves up with it.
        if (currentSelectPosition == position) {
            currentSelectPosition = 0;
            setCurrentUser(datas.get(0));
        } else if (currentSelectPosition > position) {
            // With datas a,b,c and c selected at 2, deleting a at 0 leaves b,c and moves the
            // selection to 1, still c.
            currentSelectPosition--;
        }
    }

    /**
     * Linear search by id; the first match wins, and an id with no match leaves mCurrentUserInfo
     * at its earlier value.
     */
    private void setCurrentUser(final String userId) {
        if (userInfoList == null || userInfoList.isEmpty() || isEmpty(userId)) return;
        for (UserInfo userInfo : userInfoList) {
            if (userId.equals(userInfo.getUserId())) {
                mCurrentUserInfo = userInfo;
                return;
            }
        }
    }

    /**
     * Deletes the stored record of the first record whose id matches; empty input or no match does
     * nothing.
     */
    private void removeUser(String userId) {
        if (userInfoList == null || userInfoList.isEmpty() || isEmpty(userId)) return;
        for (UserInfo userInfo : userInfoList) {
            if (userId.equals(userInfo.getUserId())) {
                UserDBHelper.deleteUserInfo(userInfo);
                return;
            }
        }
    }

}
