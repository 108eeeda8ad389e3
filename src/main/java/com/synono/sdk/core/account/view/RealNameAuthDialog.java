/*
 * Shows the real-name authentication dialog as one shared instance and tells the registered
 * RealNameAuthListener that authentication has ended each time the dialog is dismissed. Callers
 * get the instance through getInstance, can attach the user with setUserInfo, and then show it.
 * The layout hosts a main fragment, and dismiss removes that fragment from the context activity.
 * The user can close the dialog with the close button or back press only when the app info's
 * realname submit rule equals 1. dismiss clears the shared instance, so the next getInstance
 * builds a new dialog against the context activity current at that time.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;

import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.listener.RealNameAuthListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

public class RealNameAuthDialog extends AcBaseDialog {

    public volatile static RealNameAuthDialog mInstance = null;// 单例

    // 保存用户信息
    public UserInfo mUserInfo;

    /**
     * Double-checked locking on the class, with the volatile field, builds only one dialog when
     * several threads race on a null instance. The instance is bound to whatever activity
     * BaseDialog.getContextActivity returns when it is created.
     */
    public static RealNameAuthDialog getInstance() {
        if (mInstance == null) {
            synchronized (RealNameAuthDialog.class) {
                if (mInstance == null) {
                    mInstance = new RealNameAuthDialog(BaseDialog.getContextActivity());
                }
            }
        }
        return mInstance;
    }

    public RealNameAuthDialog(Context context) {
        super(context);
    }

    public RealNameAuthDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Returns this so the call can be chained after getInstance. The stored user is what the
     * listener receives on dismissal, and it stays null if this is never called.
     */
    public RealNameAuthDialog setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
        return this;
    }

    @Override
    public void initViewById() {

    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(BaseDialog.getBaseContext(), "jy_sdk_real_name_auth_layout"));
        showTopBarTitle(true, ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_real_name_auth_title"));
        if (AppInfoHelper.getInstance().getAppInfo().getRealnameSubmitRule() == 1) {
            showTopBarCloseBtn(true);
        }
    }

    @Override
    public void initListener() {
        // Every dismissal, whether by close button, back press or a direct dismiss call, goes
        // through onDialogDismissed, so the listener learns of each one.
        setOnDismissListener(dialog -> onDialogDismissed(dialog));
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initPresenter() {

    }

    /**
     * 实名认证弹框关闭回调，通知实名认证结束
     *
     * @param dialog dialog
     */
    private void onDialogDismissed(DialogInterface dialog) {
        RealNameAuthListener realNameAuthListener = ResultCallback.getInstance().getRealNameAuthListener();
        if (realNameAuthListener != null) {
            realNameAuthListener.onRealNameAuthFinish(mUserInfo);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // The fragment is removed after the dialog is gone. The shared instance is cleared last,
        // so getInstance cannot return this dismissed dialog afterwards.
        super.dismiss();
        removeRealNameAuthMainFragment();
        mInstance = null;
    }

    @Override
    public void onBackPressedClick() {
        // For any other rule value this override does nothing, which keeps the dialog open on back
        // press.
        if (AppInfoHelper.getInstance().getAppInfo().getRealnameSubmitRule() == 1) {
            dismiss();
        }
    }

    /**
     * 清理认证主Fragment
     */
    private void removeRealNameAuthMainFragment() {
        try {
            FragmentManager fragmentManager = BaseDialog.getContextActivity().getFragmentManager();
            Fragment realNameAuthMainFragment = fragmentManager.findFragmentById(ResourcesUtils.getViewID(BaseDialog.getBaseContext(), "jy_sdk_real_name_auth_main_fragment"));
            if (realNameAuthMainFragment != null && realNameAuthMainFragment.isAdded()) {
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state. The surrounding catch keeps any failure here from stopping
                // dismiss before it clears the instance.
                fragmentManager.beginTransaction().remove(realNameAuthMainFragment).commitAllowingStateLoss();
            }
        } catch (Exception exception) {
        }
    }

}
