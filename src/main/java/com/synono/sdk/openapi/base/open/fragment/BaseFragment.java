package com.synono.sdk.openapi.base.open.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.contract.IBaseContract;
import com.synono.sdk.openapi.base.open.presenter.IBasePresenter;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.ViewBinder;
import com.synono.sdk.openapi.base.open.view.dialog.LoadingDialog;

/**
 * Fragment基类：onCreateView 中按名称加载布局并保存根视图，
 * 依次执行 initViewById → initListener → initPresenter，并把Fragment绑定到 Presenter。
 * 控件按id名在根视图中查找，不存在时返回null或不处理。
 */
public abstract class BaseFragment<T extends IBaseContract.IPresenter> extends Fragment implements ViewBinder {

    public T mPresenter;
    public View mRootView;  //根视图
    public LoadingDialog loadingDialog;  //加载框

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(ResourcesUtils.getLayoutId(getBaseContext(), initViewLayout()), container, false);
        initViewById();
        initListener();
        initPresenter();
        if (mPresenter instanceof IBasePresenter)
            ((IBasePresenter) mPresenter).attachView(this);
        return mRootView;
    }

    public static Context getBaseContext() {
        return AppUtils.getContext();
    }

    public static Activity getContextActivity() {
        return JYSDK.getInstance().getContextActivity();
    }

    /**
     * @return 布局名称
     */
    public abstract String initViewLayout();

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
     * 返回键点击（加载框显示时按返回键触发）
     */
    public abstract void onBackPressedClick();

    @Override
    public View bindingView(String idName) {
        int id = ResourcesUtils.getViewID(getBaseContext(), idName);
        return mRootView == null || id == 0 ? null : mRootView.findViewById(id);
    }

    public void setViewEnabled(String idName, boolean enabled) {
        View view = bindingView(idName);
        if (view != null)
            view.setEnabled(enabled);
    }

    public void setBackground(String idName, int drawableResId) {
        View view = bindingView(idName);
        if (view != null)
            view.setBackgroundResource(drawableResId);
    }

    public void setImageResource(String idName, int resId) {
        View view = bindingView(idName);
        if (view instanceof ImageView)
            ((ImageView) view).setImageResource(resId);
    }

    /**
     * 复制文字到剪贴板
     */
    public void copyStr(String label, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null)
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * 显示加载框，加载中的返回键交给 onBackPressedClick
     */
    public void showLoading() {
        Activity activity = getContextActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(() -> {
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
                loadingDialog = null;
            }
        });
    }
}
