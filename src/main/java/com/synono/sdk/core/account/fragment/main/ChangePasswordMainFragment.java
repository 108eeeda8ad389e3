/*
 * Runs the change-password flow as two child fragments, a mobile-verification step and a
 * reset-password step, in one container and always starts at verification. It works either inside
 * SlideMenuMainFragment or inside the forgot-password dialog. goBack and the mobile prefill in
 * initViewById depend on which host was found, and the children are removed when the view is
 * destroyed.
 */
package com.synono.sdk.core.account.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.ArrayMap;

import com.synono.sdk.core.account.fragment.ResetPasswordFragment;
import com.synono.sdk.core.account.fragment.VerifyMobileFragment;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.view.FindPasswordDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.Map;

public class ChangePasswordMainFragment extends AcBaseFragment {

    public final int FRAGMENT_OF_VERIFY_MOBILE = 0;
    public final int FRAGMENT_OF_RESET_PASSWORD = 1;
    /**
     * Keys 0 and 1 must stay contiguous from 0, because switchFragment hides every other child by
     * walking indices 0 to size-1.
     */
    public final Map<Integer, Fragment> fragmentMaps = new ArrayMap<>();

    /**
     * Non-null only when the direct parent is exactly a SlideMenuMainFragment; set in
     * initViewById.
     */
    public SlideMenuMainFragment parentFragment;

    public ChangePasswordMainFragment() {
        fragmentMaps.put(FRAGMENT_OF_VERIFY_MOBILE, new VerifyMobileFragment());
        fragmentMaps.put(FRAGMENT_OF_RESET_PASSWORD, new ResetPasswordFragment());
    }

    @Override
    public String initViewLayout() {
        return "jy_sdk_change_password_main_fragment_layout";
    }

    public void switchFragment(int status) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        FragmentManager fManager = getChildFragmentManager();
        if (fManager != null) {
            FragmentTransaction transaction = fManager.beginTransaction();
            if (transaction != null) {
                int count = fragmentMaps.size();
                for (int i = 0; i < count; i++) {
                    // Example: switchFragment(1) hides child 0 if it was added, then shows or adds
                    // child 1.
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
                        transaction.add(ResourcesUtils.getViewID(getBaseContext(), "jy_sdk_change_password_main_fragment_container"), fragment);
                    }
                    // onResume is called directly because show and hide do not run the child's
                    // resume callback.
                    fragment.onResume();
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    public boolean isForgetPassword() {
        // True while the forgot-password dialog singleton is showing, which is how children can
        // tell the dialog flow apart from the menu flow.
        return FindPasswordDialog.getInstance().isShowing();
    }

    public void goBack() {
        // Inside the slide menu it returns to the account center; otherwise it closes the
        // forgot-password dialog and reopens the login dialog.
        if (parentFragment != null) {
            parentFragment.switchFragment("fragment_of_account_center");
        } else {
            FindPasswordDialog.getInstance().dismiss();
            LoginDialog.getInstance().show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing this fragment again restarts the flow at mobile verification, discarding a
            // reset step in progress.
            switchFragment(FRAGMENT_OF_VERIFY_MOBILE);
        }
    }

    @Override
    public void initViewById() {
        this.switchFragment(FRAGMENT_OF_VERIFY_MOBILE);
        // The lookup runs after the first switch, so the children are added before parentFragment
        // is known.
        parentFragment = (SlideMenuMainFragment) parentFragment(SlideMenuMainFragment.class);
        if (parentFragment != null) {
            UserInfo currentUserInfo = UserHelper.getInstance().getCurrentUserInfo();
            // The logged-in user's mobile is prefilled only in the menu flow, and
            // setCurrentMobilePhone stores "" if the number fails validation.
            if (currentUserInfo != null && !isEmpty(currentUserInfo.getMobile())) {
                setCurrentMobilePhone(currentUserInfo.getMobile());
            }
        }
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
    public void adapterViewToScreen(Activity activity) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The raw Map cast is needed because Map<Integer, Fragment> is not assignable to
        // Map<Integer, Object>.
        clearFragments((Map) fragmentMaps);
    }
}
