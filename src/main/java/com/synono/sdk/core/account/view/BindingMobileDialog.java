/*
 * Hosts the mobile-binding flow as a singleton dialog built on AcBaseDialog hooks. initViewLayout
 * sets the layout and top bar, initPresenter wires BindingAccountPresenter to BindingApiManager,
 * and initListener registers the dismiss listener. On dismiss the dialog removes the binding
 * fragment from the activity's FragmentManager and clears the singleton, and the dismiss listener
 * reports mUserInfo to the registered BindingListener.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;

import com.synono.sdk.core.account.api.BindingApiManager;
import com.synono.sdk.core.account.presenter.BindingAccountPresenter;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

/**
 * 手机号绑定主弹窗
 */
public class BindingMobileDialog extends AcBaseDialog {

    //单例对象，在对话框消失的时候置空
    public static volatile BindingMobileDialog mInstance = null;

    /**
     * Double-checked locking on a volatile field; the dialog is built on
     * BaseDialog.getContextActivity(), and the instance lives until dismiss() nulls it.
     */
    public static BindingMobileDialog getInstance() {
        if (mInstance == null) {
            synchronized (BindingMobileDialog.class) {
                if (mInstance == null) {
                    mInstance = new BindingMobileDialog(BaseDialog.getContextActivity());
                }
            }
        }
        return mInstance;
    }

    public UserInfo mUserInfo;

    /**
     * Returns this for chaining before show(); mUserInfo is what the dismiss listener reports, and
     * stays null if never set.
     */
    public BindingMobileDialog setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        return this;
    }

    public BindingMobileDialog(Context context) {
        super(context);
    }

    public BindingMobileDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(BaseDialog.getBaseContext(), "jy_sdk_binding_mobile_layout"));
        //对话框顶部导航栏的相关设置
        showTopBarTitle(true, ResourcesUtils.getStringFromResources(getContext(), "jy_sdk_binding_mobile"));
        showTopBarCloseBtn(true);
    }

    @Override
    public void initViewById() {
    }

    @Override
    public void initListener() {
        //对话框消失事件
        setOnDismissListener(dialog -> onDialogDismissed(dialog));
    }

    /**
     * 弹窗消失，通知绑定结束
     */
    private void onDialogDismissed(DialogInterface dialog) {
        // If no BindingListener is registered, the end of binding is not reported.
        BindingListener bindingListener = ResultCallback.getInstance().getBindingListener();
        if (bindingListener != null) {
            bindingListener.onBindingFinish(mUserInfo);
        }
    }

    @Override
    public void initPresenter() {
        mPresenter = new BindingAccountPresenter(BindingApiManager.getInstance());
    }

    @Override
    public void onBackPressedClick() {
    }

    @Override
    public void adapterViewToScreen(Activity activity) {
    }

    @Override
    public void dismiss() {
        // The fragment is removed and the singleton cleared after the dialog itself is dismissed.
        super.dismiss();
        removeBindingMainFragment();
        mInstance = null;
    }

    /**
     * 移除主Fragment
     */
    private void removeBindingMainFragment() {
        // Any exception is swallowed, so dismiss() still clears mInstance even if, for example,
        // the context activity or fragment lookup fails.
        try {
            FragmentManager fragmentManager = BaseDialog.getContextActivity().getFragmentManager();
            if (fragmentManager != null) {
                Fragment bindingMobileMainFragment = fragmentManager.findFragmentById(ResourcesUtils.getViewID(BaseDialog.getBaseContext(), "jy_sdk_binding_mobile_main_fragment"));
                if (bindingMobileMainFragment != null && bindingMobileMainFragment.isAdded()) {
                    // commitAllowingStateLoss lets the removal go ahead even after the activity
                    // has saved its state, accepting that the change may be lost on restore.
                    fragmentManager.beginTransaction().remove(bindingMobileMainFragment).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
        }
    }

}
