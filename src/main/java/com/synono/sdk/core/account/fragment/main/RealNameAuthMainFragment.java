/*
 * Hosts the real-name authentication child fragment in a single container and re-shows it whenever
 * this screen becomes visible. switchFragment adds the child on first use and shows it afterwards,
 * calling its onResume on each switch; initViewById and onHiddenChanged are its callers.
 */
package com.synono.sdk.core.account.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.ArrayMap;

import com.synono.sdk.core.account.fragment.RealNameAuthFragment;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.Map;

/**
 * 实名认证主界面
 */
public class RealNameAuthMainFragment extends AcBaseFragment {

    public final int FRAGMENT_OF_REAL_NAME_AUTH = 0;
    /**
     * Holds only key 0, so the hide loop in switchFragment finds nothing else to hide; that loop
     * reads keys as 0 to size-1.
     */
    public final Map<Integer, Fragment> fragmentMaps;

    public RealNameAuthMainFragment() {
        this.fragmentMaps = new ArrayMap<>();
        this.fragmentMaps.put(FRAGMENT_OF_REAL_NAME_AUTH, new RealNameAuthFragment());
    }

    public void switchFragment(int position) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) return;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null) return;
        for (int i = 0, size = fragmentMaps.size(); i < size; i++) {
            if (i != position) {
                Fragment fragment = fragmentMaps.get(i);
                if (fragment == null) continue;
                if (fragment.isAdded()) {
                    fragmentTransaction.hide(fragment);
                }
            }
        }
        Fragment fragment = fragmentMaps.get(position);
        if (fragment != null) {
            if (fragment.isAdded()) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.add(ResourcesUtils.getViewID(getBaseContext(), "jy_sdk_real_name_auth_main_fragment_container"), fragment);
            }
            // Called directly on every switch, before the transaction commits, so the child's
            // onResume also runs each time this screen is un-hidden, not only on lifecycle
            // resumes.
            fragment.onResume();
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-running the switch on each un-hide is what refreshes the child; hiding triggers
        // nothing here.
        if (!hidden) {
            switchFragment(FRAGMENT_OF_REAL_NAME_AUTH);
        }
    }

    @Override
    public String initViewLayout() {
        return "jy_sdk_real_name_auth_main_fragment_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initViewById() {
        switchFragment(FRAGMENT_OF_REAL_NAME_AUTH);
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
