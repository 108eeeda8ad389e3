/*
 * Subclasses supply the layout, the view lookups, the listeners and the presenter through hooks
 * that run in a fixed order. The top-bar helpers and the loading box feed back presses into
 * onBackPressedClick. Loading state lives in one lazily created LoadingDialog tied to the SDK's
 * current activity.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.contract.IBaseContract;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.presenter.IBasePresenter;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.ViewBinder;

/**
 * 弹框基类：无标题、透明背景、点击外部不关闭；返回键交给 onBackPressedClick（不自动关闭）。
 * 首次 show() 时（onCreate）依次执行 initViewLayout → initViewById → initListener → initPresenter，
 * 并把弹框绑定到 Presenter。控件按id名查找，不存在时返回null或不处理。
 */
public abstract class BaseDialog<T extends IBaseContract.IPresenter> extends Dialog implements ViewBinder {

    public T mPresenter;
    public LoadingDialog loadingDialog;  //加载框

    public BaseDialog(Context context) {
        super(context);
        initWindow();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow();
    }

    private void initWindow() {
        // The no-title feature must be requested before any content is set, which is why this runs
        // in the constructor and not in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    /**
     * 在首次显示时初始化，弹框单例可先创建再显示，布局中的Fragment此时可取到弹框单例
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must come first so initViewById can find the views; the presenter is attached
        // last, after initPresenter has set it.
        initViewLayout();
        initViewById();
        initListener();
        initPresenter();
        // A presenter that isn't an IBasePresenter is kept but never attached.
        if (mPresenter instanceof IBasePresenter)
            ((IBasePresenter) mPresenter).attachView(this);
    }

    public static Context getBaseContext() {
        return AppUtils.getContext();
    }

    public static Activity getContextActivity() {
        return JYSDK.getInstance().getContextActivity();
    }

    /**
     * 设置布局（在此调用 setContentView）
     */
    public abstract void initViewLayout();

    public abstract void initViewById();

    public abstract void initListener();

    /**
     * 创建 mPresenter
     */
    public abstract void initPresenter();

    /**
     * 根据窗口调整位置
     */
    public abstract void adapterViewToScreen(Activity activity);

    /**
     * 返回键点击
     */
    public abstract void onBackPressedClick();

    @Override
    public void onBackPressed() {
        // Overriding without calling super keeps the default back handling from closing the
        // dialog, so each subclass decides what a back press does.
        onBackPressedClick();
    }

    @Override
    public View bindingView(String idName) {
        // The id is resolved through the application context, and 0 means there is no resource of
        // that name, which becomes null.
        int id = ResourcesUtils.getViewID(getBaseContext(), idName);
        return id == 0 ? null : findViewById(id);
    }

    /**
     * 设置控件是否可用，非主线程调用时切到主线程执行
     */
    public void setViewEnabled(String idName, boolean enabled) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposts the same call, so the lookup and the change always happen on the main
            // thread.
            Run.onUiAsync(() -> setViewEnabled(idName, enabled));
            return;
        }
        View view = bindingView(idName);
        if (view != null)
            view.setEnabled(enabled);
    }

    public void clearFocus(String idName) {
        View view = bindingView(idName);
        if (view != null)
            view.clearFocus();
    }

    /**
     * 顶部导航栏标题
     */
    public void showTopBarTitle(boolean show, String title) {
        activeViewVisible("jy_sdk_top_bar_titleTv", show ? View.VISIBLE : View.GONE);
        setText("jy_sdk_top_bar_titleTv", title);
    }

    /**
     * 顶部导航栏返回键，点击同返回键
     */
    public void showTopBarBackBtn(boolean show) {
        activeViewVisible("jy_sdk_top_bar_backIv", show ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, so it works if the button is shown
        // later.
        bindingViewListener("jy_sdk_top_bar_backIv", view -> onBackPressedClick());
    }

    /**
     * 顶部导航栏关闭键，点击关闭弹框
     */
    public void showTopBarCloseBtn(boolean show) {
        activeViewVisible("jy_sdk_top_bar_closeIv", show ? View.VISIBLE : View.GONE);
        bindingViewListener("jy_sdk_top_bar_closeIv", view -> dismiss());
    }

    /**
     * 显示加载框，加载中的返回键交给 onBackPressedClick
     */
    public void showLoading() {
        // A null current activity makes this a silent no-op; otherwise the work runs on that
        // activity's UI thread.
        Activity activity = getContextActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(() -> {
            // One LoadingDialog is reused across calls until hideLoading clears it, so repeated
            // calls only update the tip.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.setOnBackPressedListener(this::onBackPressedClick);
            }
            loadingDialog.showDialog(ResourcesUtils.getStringFromResources(activity, "jy_sdk_loading_tip"));
        });
    }

    /**
     * 关闭加载框
     */
    public void hideLoading() {
        Activity activity = getContextActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.removeOnBackPressedListener();
                loadingDialog.removeDiaog();
                // Dropping the reference means the next showLoading builds a new box for whatever
                // activity is current at that point.
                loadingDialog = null;
            }
        });
    }
}
