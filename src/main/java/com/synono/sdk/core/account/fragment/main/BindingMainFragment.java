/*
 * Hosts the mobile-binding screen as its only child fragment and shows it when this fragment is
 * initialised or becomes visible again. Back presses are ignored here, and the child is removed
 * when the view is destroyed.
 */
package com.synono.sdk.core.account.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.ArrayMap;

import com.synono.sdk.core.account.fragment.BindingMobileFragment;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.Map;

public class BindingMainFragment extends AcBaseFragment {

    public final int FRAGMENT_OF_BINDING_MOBILE = 0;
    /**
     * Keys must run from 0 upward without gaps, because switchFragment walks indices 0 to size-1;
     * the child is created once in the constructor and reused whenever the view is recreated.
     */
    public final Map<Integer, Fragment> fragmentMaps = new ArrayMap<>();


    public BindingMainFragment() {
        fragmentMaps.put(FRAGMENT_OF_BINDING_MOBILE, new BindingMobileFragment());
    }

    @Override
    public String initViewLayout() {
        return "jy_sdk_binding_main_fragment_layout";
    }

    public void switchFragment(int status) {
        // Skips the change when there is no activity or it is finishing, so no transaction is
        // committed against a closing screen.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        FragmentManager fManager = getChildFragmentManager();
        if (fManager != null) {
            FragmentTransaction transaction = fManager.beginTransaction();
            if (transaction != null) {
                int count = fragmentMaps.size();
                for (int i = 0; i < count; i++) {
                    if (i != status) {
                        Fragment hideFragment = fragmentMaps.get(i);
                        if (hideFragment != null && hideFragment.isAdded()) {
                            transaction.hide(hideFragment);
                        }
                    }
                }
                Fragment fragment = fragmentMaps.get(status);
                if (fragment != null) {
                    if (fragment.isAdded()) {
                        transaction.show(fragment);
                    } else {
                        // A child not yet added goes into the container by resource name; after
                        // onDestroyView removes it, the next switch adds it again.
                        transaction.add(ResourcesUtils.getViewID(getBaseContext(), "jy_sdk_binding_main_fragment_container"), fragment);
                    }
                    // onResume is called directly because show and hide do not run the child's
                    // resume callback.
                    fragment.onResume();
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again always returns to the binding screen.
        if (!hidden) {
            switchFragment(FRAGMENT_OF_BINDING_MOBILE);
        }
    }

    @Override
    public void initViewById() {
        this.switchFragment(FRAGMENT_OF_BINDING_MOBILE);
    }


    @Override
    public void initListener() {

    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void adapterViewToScreen(Activity activity) {
    }


    @Override
    public void onBackPressedClick() {
        // 屏蔽绑定手机号的back按钮
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The raw Map cast is needed because Map<Integer, Fragment> is not assignable to
        // Map<Integer, Object>.
        clearFragments((Map) fragmentMaps);
    }
}
