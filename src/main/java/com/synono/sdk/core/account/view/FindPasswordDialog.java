/*
 * Hosts the password-recovery flow as a singleton dialog whose content is a
 * ChangePasswordMainFragment declared in the activity layout. initViewById caches the activity's
 * FragmentManager and that fragment; show() then passes the stored phone number to the fragment,
 * and dismiss() removes the fragment and clears the singleton. The presenter is
 * VerifyMobilePresenter backed by ResetPasswordApiManager. setCurrentMobilePhone must be called
 * before show() for the fragment to receive the number.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.synono.sdk.core.account.api.ResetPasswordApiManager;
import com.synono.sdk.core.account.fragment.main.ChangePasswordMainFragment;
import com.synono.sdk.core.account.presenter.VerifyMobilePresenter;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

/**
 * 找回密码 弹窗
 */
public class FindPasswordDialog extends AcBaseDialog {

    //单例对象，在对话框消失的时候置空
    public static volatile FindPasswordDialog mInstance = null;

    /**
     * Double-checked locking on a volatile field; the dialog uses BaseDialog.getContextActivity()
     * and lives until dismiss() nulls it.
     */
    public static FindPasswordDialog getInstance() {
        if (mInstance == null) {
            synchronized (FindPasswordDialog.class) {
                if (mInstance == null) {
                    mInstance = new FindPasswordDialog(BaseDialog.getContextActivity());
                }
            }
        }
        return mInstance;
    }

    //找回密码主fragment管理器
    public FragmentManager fragmentManager;
    //找回密码Fragment
    public ChangePasswordMainFragment changePasswordMainFragment;
    //手机号码
    public String currentMobilePhone;

    /**
     * Returns this for chaining; the value is read only in show(), and null is passed on as is.
     */
    public FindPasswordDialog setCurrentMobilePhone(String currentMobilePhone) {
        this.currentMobilePhone = currentMobilePhone;
        return this;
    }

    public FindPasswordDialog(Context context) {
        super(context);
    }

    public FindPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(BaseDialog.getBaseContext(), "jy_sdk_find_password_layout"));
        //对话框顶部导航栏的相关设置
        showTopBarTitle(true, ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_verify_mobile"));
        //启用对话框顶部的返回键和关闭键
        showTopBarBackBtn(true);
        showTopBarCloseBtn(true);
    }

    @Override
    public void initViewById() {
        // The manager belongs to the context activity, not the dialog, and the fragment is kept
        // only if it is a ChangePasswordMainFragment; otherwise changePasswordMainFragment stays
        // null and show() and dismiss() skip it.
        fragmentManager = BaseDialog.getContextActivity().getFragmentManager();
        if (fragmentManager != null) {
            Fragment childItemFragment = fragmentManager.findFragmentById(ResourcesUtils.getViewID(BaseDialog.getBaseContext(), "jy_sdk_find_password_main_fragment"));
            if (childItemFragment != null && childItemFragment instanceof ChangePasswordMainFragment) {//找回密码主Fragment
                changePasswordMainFragment = (ChangePasswordMainFragment) childItemFragment;
            }
        }
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initPresenter() {
        mPresenter = new VerifyMobilePresenter(ResetPasswordApiManager.getInstance());
    }

    @Override
    public void show() {
        // super.show() runs first, then the number is pushed on every show, so a reused instance
        // picks up a newly set number.
        super.show();
        //初始化当前手机号码
        initCurrentMobile(currentMobilePhone);
    }

    @Override
    public void dismiss() {
        // The fragment is removed and the singleton cleared after the dialog itself is dismissed.
        super.dismiss();
        removeChangePasswordMainFragment();
        mInstance = null;
    }

    private void initCurrentMobile(String currentMobilePhone) {
        // Exceptions are swallowed so show() completes even if the fragment call fails.
        try {
            if (changePasswordMainFragment != null && changePasswordMainFragment.isAdded()) {
                changePasswordMainFragment.setCurrentMobilePhone(currentMobilePhone);
                // Calls the fragment's visible-again hook directly, so whatever that override does
                // runs with the new number on each show.
                changePasswordMainFragment.onHiddenChanged(false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressedClick() {
    }

    @Override
    public void adapterViewToScreen(Activity activity) {
    }

    /**
     * 移除主Fragment
     */
    private void removeChangePasswordMainFragment() {
        try {
            // Uses the references cached in initViewById; if the fragment was never found or is no
            // longer added, nothing is removed.
            if (fragmentManager != null && changePasswordMainFragment != null && changePasswordMainFragment.isAdded()) {
                fragmentManager.beginTransaction().remove(changePasswordMainFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }
    }
}
