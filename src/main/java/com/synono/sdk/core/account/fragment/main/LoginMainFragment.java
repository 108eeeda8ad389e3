/*
 * Builds the login screen as a row of tabs over one container, each tab owning a child fragment:
 * password login, verification-code login and, when visitor login is on and a temporary user id
 * exists, quick registration. The constructor fills fragmentMaps with a title and a fragment per
 * tab. initViewById builds the tab strip from that map and then picks the first tab, and every tab
 * click also goes through switchFragment. switchFragment moves the tab indicator through the
 * shared FragmentContainerHelper, hides the other children, adds or shows the chosen one in one
 * transaction, and tells the optional SwitchFragmentListener when a tab newly appears.
 */
package com.synono.sdk.core.account.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.synono.sdk.core.account.fragment.AccountRegisterFragment;
import com.synono.sdk.core.account.fragment.LoginByVerCodeFragment;
import com.synono.sdk.core.account.fragment.LoginFragment;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.view.tablayout.MagicIndicator;
import com.synono.sdk.core.base.view.tablayout.abs.CommonNavigatorAdapter;
import com.synono.sdk.core.base.view.tablayout.abs.IPagerIndicator;
import com.synono.sdk.core.base.view.tablayout.abs.IPagerTitleView;
import com.synono.sdk.core.base.view.tablayout.helper.FragmentContainerHelper;
import com.synono.sdk.core.base.view.tablayout.indicator.LinePagerIndicator;
import com.synono.sdk.core.base.view.tablayout.navigator.CommonNavigator;
import com.synono.sdk.core.base.view.tablayout.titles.ColorTransitionPagerTitleView;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ConvertUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录主界面，包含账号密码登录、手机验证码登录以及快速注册
 */
public class LoginMainFragment extends AcBaseFragment {

    /**
     * Tab positions, also used as keys of fragmentMaps; they must stay 0, 1, 2 in this order
     * because switchFragment walks the keys as the integers 0 to size-1.
     */
    public final int FRAGMENT_OF_LOGIN = 0, FRAGMENT_OF_LOGIN_BY_VERCODE = 1, FRAGMENT_OF_QUICKLY_REGISTER = 2;
    public final FragmentContainerHelper fragmentContainerHelper;
    /**
     * Per-tab entry keyed by tab position, holding the title string under "menu_title" and the
     * child Fragment under "menu_fragment"; the register entry exists only when
     * isOpenQuicklyRegister is true.
     */
    public final Map<Integer, Map<String, Object>> fragmentMaps;
    public SwitchFragmentListener switchFragmentListener;
    public boolean isOpenQuicklyRegister;                  //是否开启快速注册功能

    /**
     * Callback fired by switchFragment each time the chosen tab was not visible before the switch,
     * including the first tab shown.
     */
    public interface SwitchFragmentListener {

        void onSwitch();

    }

    /**
     * Every tab fragment is created here once, so later switches reuse the same instances instead
     * of building new ones.
     */
    public LoginMainFragment() {
        boolean openVisitorLogin = AppInfoHelper.getInstance().getAppInfo().isOpenVisitorLogin();
        String tempUserId = JYBridge.getInstance().getTempUserId();
        this.isOpenQuicklyRegister = openVisitorLogin && !isEmpty(tempUserId);    //开启游客登录且临时用户id不为空时才显示快速注册界面
        this.fragmentContainerHelper = new FragmentContainerHelper();
        this.fragmentMaps = new LinkedHashMap<>();
        Map<String, Object> loginMap = new HashMap<>();
        loginMap.put("menu_title", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_by_phone_with_password"));
        loginMap.put("menu_fragment", new LoginFragment());
        fragmentMaps.put(FRAGMENT_OF_LOGIN, loginMap);
        Map<String, Object> verCodeMap = new HashMap<>();
        verCodeMap.put("menu_title", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_by_phone_with_verification_code"));
        verCodeMap.put("menu_fragment", new LoginByVerCodeFragment());
        fragmentMaps.put(FRAGMENT_OF_LOGIN_BY_VERCODE, verCodeMap);
        // Without this entry the map holds two tabs, getCount returns 2, and
        // FRAGMENT_OF_QUICKLY_REGISTER has no entry for switchFragment to look up.
        if (isOpenQuicklyRegister) {           //开启快速注册功能
            Map<String, Object> registerMap = new HashMap<>();
            registerMap.put("menu_title", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_quickly_register"));
            registerMap.put("menu_fragment", new AccountRegisterFragment());
            fragmentMaps.put(FRAGMENT_OF_QUICKLY_REGISTER, registerMap);
        }
    }

    public void setSwitchFragmentListener(SwitchFragmentListener listener) {
        this.switchFragmentListener = listener;
    }

    /**
     * Switches to the tab at position, which must be a key present in fragmentMaps; hides and the
     * add or show are queued on one transaction, so they take effect together at commit.
     */
    public void switchFragment(int position) {
        // Skips the switch when this fragment is detached or its activity is closing, as can be
        // the case when the saved-user callback in initViewById arrives.
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (fragmentContainerHelper == null) return;
        // Moving the indicator here keeps the strip in step for both tab clicks and the switches
        // made from initViewById.
        fragmentContainerHelper.handlePageSelected(position);
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) return;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null) return;
        // With three tabs and position 1, fragments 0 and 2 are hidden if already added, while
        // ones never added are skipped.
        for (int i = 0, size = fragmentMaps.size(); i < size; i++) {
            if (i != position) {
                Fragment fragment = (Fragment) fragmentMaps.get(i).get("menu_fragment");
                if (fragment == null) continue;
                if (fragment.isAdded()) {
                    fragmentTransaction.hide(fragment);
                }
            }
        }
        Fragment fragment = (Fragment) fragmentMaps.get(position).get("menu_fragment");
        if (fragment != null) {
            if (!fragment.isAdded()) {
                fragmentTransaction.add(ResourcesUtils.getViewID(getBaseContext(), "jy_sdk_login_main_fragment_container"), fragment);
            }
            // A child just added is not yet visible, so the listener also fires on first display;
            // re-selecting the current tab skips both show and the callback.
            if (!fragment.isVisible()) {
                fragmentTransaction.show(fragment);
                if (switchFragmentListener != null) {
                    switchFragmentListener.onSwitch();
                }
            }
            // commitAllowingStateLoss does not throw after the activity has saved its state, as
            // commit would, but this change can be lost if that state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Builds one title view per fragmentMaps entry plus a line indicator, then binds them to the
     * layout's MagicIndicator.
     */
    private void initIndicators() {
        CommonNavigator commonNavigator = new CommonNavigator(getBaseContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return fragmentMaps.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(String.valueOf(fragmentMaps.get(position).get("menu_title")));
                colorTransitionPagerTitleView.setNormalColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
                colorTransitionPagerTitleView.setSelectedColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_fc524d")));
                // Landscape uses smaller text: 12 normal and 14 selected, against 14 and 16 in
                // portrait.
                colorTransitionPagerTitleView.setNormalTextSize(isLandscape() ? 12 : 14);
                colorTransitionPagerTitleView.setSelectedTextSize(isLandscape() ? 14 : 16);
                colorTransitionPagerTitleView.setGravity(Gravity.CENTER);
                colorTransitionPagerTitleView.getPaint().setFakeBoldText(true);
                colorTransitionPagerTitleView.setOnClickListener(v -> onTitleClick(position, v));
                return colorTransitionPagerTitleView;
            }

            private void onTitleClick(final int position, final View v) {
                switchFragment(position);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                // yOffset is 1dp in pixels and the line height is 12 raw pixels minus twice that:
                // where 1dp is 3px the line is 6px high with radius 3, a fully rounded bar, offset
                // by 3px.
                float yOffset = ConvertUtils.dp2px(context, 1.0f);
                float size = 12 - yOffset * 2;
                linePagerIndicator.setLineHeight(size);
                linePagerIndicator.setRoundRadius(size / 2);
                linePagerIndicator.setYOffset(yOffset);
                linePagerIndicator.setColors(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_fc524d")));
                return linePagerIndicator;
            }

        });
        MagicIndicator magicIndicator = (MagicIndicator) bindingView("jy_sdk_login_main_fragment_indicator");
        magicIndicator.setNavigator(commonNavigator);
        // Attaching the helper lets the handlePageSelected calls in switchFragment drive this
        // indicator.
        if (fragmentContainerHelper != null) {
            fragmentContainerHelper.attachMagicIndicator(magicIndicator);
        }
    }

    @Override
    public String initViewLayout() {
        return "jy_sdk_login_main_fragment_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initListener() {

    }

    /**
     * Tabs are built before one is chosen, so the first handlePageSelected call reaches an
     * attached indicator.
     */
    @Override
    public void initViewById() {
        initIndicators();
        if (isOpenQuicklyRegister) {   //开启快速注册功能
            // The first tab is chosen inside this callback; the return below keeps the default
            // login switch from also running.
            UserDBHelper.getUserInfoList(new UserDBHelper.GetUserInfoListListener() {
                @Override
                public void onSuccess(List<UserInfo> list) {
                    if (list == null || list.size() <= 0) {              //没有已保存的用户，直接显示快速注册界面
                        switchFragment(FRAGMENT_OF_QUICKLY_REGISTER);
                    } else {                              //有已保存的用户，显示账号密码登录界面
                        switchFragment(FRAGMENT_OF_LOGIN);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // A failed lookup falls back to the password login tab, the same as when saved
                    // users exist.
                    switchFragment(FRAGMENT_OF_LOGIN);
                }
            });
            return;
        }
        switchFragment(FRAGMENT_OF_LOGIN);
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
        // Child fragments are released with the view; the map, filled only in the constructor, is
        // emptied only when this fragment is removed, so a rebuilt view finds its tabs again. The
        // cast passes the typed map as a raw Map.
        clearFragments((Map) fragmentMaps);
        if (isRemoving()) {
            fragmentMaps.clear();
        }
    }

}
