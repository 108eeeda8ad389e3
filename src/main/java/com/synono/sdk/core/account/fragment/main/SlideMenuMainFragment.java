/*
 * Hosts the side-menu pages (account center, real-name auth, mobile binding, optional third-party
 * binding, password change) as children of one container, keyed by string. The constructor creates
 * each page once. switchFragment hides every other added page, adds or shows the one named by key,
 * then calls its onHiddenChanged(false) directly. initViewById opens the account center, and
 * whenever this fragment itself is hidden it switches back there, so the menu reopens on the
 * account center.
 */
package com.synono.sdk.core.account.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.ArrayMap;

import com.synono.sdk.core.account.fragment.BindingMobileFragment;
import com.synono.sdk.core.account.fragment.BindingOthersFragment;
import com.synono.sdk.core.account.fragment.RealNameAuthFragment;
import com.synono.sdk.core.account.fragment.SlideMenuAccountCenterFragment;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.Map;

/**
 * 侧滑菜单主界面
 */
public class SlideMenuMainFragment extends AcBaseFragment {

    public final String FRAGMENT_OF_ACCOUNT_CENTER = "fragment_of_account_center", FRAGMENT_OF_REAL_NAME_AUTH = "fragment_of_real_name_auth", FRAGMENT_OF_BINDING_MOBILE = "fragment_of_binding_mobile", FRAGMENT_OF_BINDING_OTHERS = "fragment_of_binding_others", FRAGMENT_OF_CHANGE_PASSWORD = "fragment_of_change_password";
    /**
     * ArrayMap iteration does not follow insertion order, which does not matter here because
     * switchFragment hides pages by key match, not position.
     */
    public final Map<String, Fragment> fragmentMaps;

    public SlideMenuMainFragment() {
        this.fragmentMaps = new ArrayMap<>();
        this.fragmentMaps.put(FRAGMENT_OF_ACCOUNT_CENTER, new SlideMenuAccountCenterFragment());
        this.fragmentMaps.put(FRAGMENT_OF_REAL_NAME_AUTH, new RealNameAuthFragment());
        this.fragmentMaps.put(FRAGMENT_OF_BINDING_MOBILE, new BindingMobileFragment());
        boolean isOpenWXLogin = false;
        boolean isOpenQQLogin = false;
        // With no AppInfo both flags stay false and the third-party binding page is left out, so
        // FRAGMENT_OF_BINDING_OTHERS then maps to nothing.
        AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
        if (appInfo != null) {
            isOpenWXLogin = appInfo.isOpenWXLogin();
            isOpenQQLogin = appInfo.isOpenQQLogin();
        }
        if (isOpenWXLogin || isOpenQQLogin) {           //开启微信登录或QQ登录，显示绑定其他（第三方）界面
            this.fragmentMaps.put(FRAGMENT_OF_BINDING_OTHERS, new BindingOthersFragment());
        }
        this.fragmentMaps.put(FRAGMENT_OF_CHANGE_PASSWORD, new ChangePasswordMainFragment());
    }

    /**
     * A key absent from the map, such as FRAGMENT_OF_BINDING_OTHERS when neither login flag is
     * set, ends with no commit, so the queued hides are dropped and the current page stays.
     */
    public void switchFragment(String key) {
        if (isEmpty(key)) return;
        if (getActivity() == null || getActivity().isFinishing()) return;
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) return;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null) return;
        // Every added page other than the target is hidden in the same transaction, so at most one
        // page shows after commit.
        for (String k : fragmentMaps.keySet()) {
            if (key.equals(k)) continue;
            Fragment fragment = fragmentMaps.get(k);
            if (fragment == null) continue;
            if (fragment.isAdded()) {
                fragmentTransaction.hide(fragment);
            }
        }
        Fragment fragment = fragmentMaps.get(key);
        if (fragment != null) {
            if (fragment.isAdded()) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.add(ResourcesUtils.getViewID(getBaseContext(), "jy_sdk_slide_menu_main_fragment_container"), fragment);
            }
            fragment.onHiddenChanged(false);         //通知界面重新显示，用于同步实名认证界面的认证类型
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void initViewById() {
        switchFragment(FRAGMENT_OF_ACCOUNT_CENTER);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {         //被隐藏时切回账户中心界面
            switchFragment(FRAGMENT_OF_ACCOUNT_CENTER);
        }
    }

    @Override
    public String initViewLayout() {
        return "jy_sdk_slide_menu_main_fragment_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFragments((Map) fragmentMaps);
    }

}
