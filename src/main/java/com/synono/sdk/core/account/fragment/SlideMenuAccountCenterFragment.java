/*
 * Fills the account-center page of the slide menu from the current UserInfo and AppInfo
 * singletons: user id, avatar, app version, support QQ, real-name status, mobile binding and
 * third-party binding rows. initData runs from initViewById, on every resume and whenever the
 * fragment is shown again. When no user is logged in, nothing is filled. Row clicks ask
 * SlideMenuMainFragment to switch to a child fragment by string key. Logout goes through JYBridge
 * and then closes the slide menu. qqNumber is the state shared between initData and the QQ click
 * handler.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.SlideMenuMainFragment;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.helper.SlideViewHelper;
import com.synono.sdk.openapi.base.open.fragment.BaseFragment;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.GlideUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.utils.Utils;

public class SlideMenuAccountCenterFragment extends AcBaseFragment {
    /**
     * Cached from AppInfo by initData and read by onKefuQqClick. It stays null until app info has
     * been present during an initData run.
     */
    public String qqNumber;
    public SlideMenuMainFragment parentFragment;

    @Override
    public String initViewLayout() {
        return "jy_sdk_slide_menu_account_center_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    private void initData() {
        String appVersionName = AppUtils.getVersionName(BaseFragment.getBaseContext());
        AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
        UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
        if (userInfo != null) {
            setText("jy_sdk_slide_menu_account_center_userIdTv", userInfo.getUserId());
            //需要处理默认头像
            Drawable defaultUserAvatar = BaseFragment.getBaseContext().getDrawable(ResourcesUtils.getDrawableId(BaseFragment.getBaseContext(), "jy_sdk_icon_user_default_avatar"));
            if (bindingView("jy_sdk_slide_menu_account_center_userAvatarCV") != null) {
                GlideUtils.getInstance().withFragmentIntoImageView(this, userInfo.getAvatar(),
                        defaultUserAvatar, defaultUserAvatar, (ImageView) bindingView("jy_sdk_slide_menu_account_center_userAvatarCV"));
            }
            // An empty version hides the row, but the formatted text is still set, with the empty
            // string as the format argument.
            if (isEmpty(appVersionName)) {
                activeViewVisible("jy_sdk_slide_menu_account_center_app_versionTv", View.GONE);
            }
            String version = ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_slide_menu_app_version");
            setText("jy_sdk_slide_menu_account_center_app_versionTv", String.format(version, appVersionName));
            if (appInfo != null) {
                // The QQ row is hidden when the number is empty. The text is set either way,
                // possibly to null or an empty string.
                qqNumber = appInfo.getKefuQQ();
                if (isEmpty(qqNumber)) {
                    activeViewVisible("jy_sdk_slide_menu_account_center_kefuQQLl", View.GONE);
                }
                setText("jy_sdk_slide_menu_account_center_kefuQQ_qqTv", qqNumber);
            }
            // Only status value 3 switches the row to the passed state. The row is disabled so it
            // no longer opens real-name auth, and its red dot and arrow are hidden. Other values
            // leave the row as it is.
            if (userInfo.getRealNameAuthStatus() == 3) {
                setViewEnabled("jy_sdk_slide_menu_account_setting_real_name_authLl", false);
                setText("jy_sdk_slide_menu_account_setting_real_name_authTv", ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_real_name_auth_pass"));
                setTextColor("jy_sdk_slide_menu_account_setting_real_name_authTv", BaseFragment.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseFragment.getBaseContext(), "jy_sdk_color_16a636")));
                setImageResource("jy_sdk_slide_menu_account_setting_real_name_authIv", ResourcesUtils.getDrawableId(BaseFragment.getBaseContext(), "jy_sdk_icon_has_real_name_auth"));
                activeViewVisible("jy_sdk_slide_menu_account_setting_real_name_auth_redDotIv", View.GONE);
                activeViewVisible("jy_sdk_slide_menu_account_setting_real_name_auth_arrowIv", View.GONE);
            }
            // With a bound mobile, the number is shown, the change-password entry appears and the
            // row label becomes "change binding". Without one, both the number and the
            // change-password entry are hidden, so password change is reachable only with a bound
            // mobile.
            if (!isEmpty(userInfo.getMobile())) {
                setText("jy_sdk_slide_menu_account_setting_has_binding_mobileTv", userInfo.getMobile());
                activeViewVisible("jy_sdk_slide_menu_account_setting_has_binding_mobile_redDotIv", View.GONE);
                activeViewVisible("jy_sdk_slide_menu_account_setting_has_binding_mobileTv", View.VISIBLE);
                activeViewVisible("jy_sdk_slide_menu_account_setting_change_passwordLl", View.VISIBLE);
                setText("jy_sdk_slide_menu_account_setting_binding_mobileTv", ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_slide_menu_change_binding_mobile"));
            } else {
                activeViewVisible("jy_sdk_slide_menu_account_setting_has_binding_mobileTv", View.GONE);
                activeViewVisible("jy_sdk_slide_menu_account_setting_change_passwordLl", View.GONE);
                setText("jy_sdk_slide_menu_account_setting_binding_mobileTv", ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_slide_menu_binding_mobile"));
            }
            //控制绑定其它三方账号布局
            boolean isOpenWXLogin = false;
            boolean isOpenQQLogin = false;
            if (appInfo != null) {
                isOpenWXLogin = appInfo.isOpenWXLogin();
                isOpenQQLogin = appInfo.isOpenQQLogin();
            }
            // The third-party row is visible when either WeChat or QQ login is enabled. Without
            // AppInfo, both flags stay false and the row is hidden.
            activeViewVisible("jy_sdk_slide_menu_account_setting_binding_othersLl", isOpenWXLogin || isOpenQQLogin ? View.VISIBLE : View.GONE);
            boolean hasWXOpenId = !isEmpty(userInfo.getWXOpenId());
            boolean hasQQOpenId = !isEmpty(userInfo.getQQOpenId());
            // The red dot is hidden only when both WeChat and QQ open ids are present. With just
            // one bound, it keeps its current visibility.
            if (hasWXOpenId && hasQQOpenId) {
                activeViewVisible("jy_sdk_slide_menu_account_setting_binding_others_redDotIv", View.GONE);
            }
        }
    }

    @Override
    public void onBackPressedClick() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void initViewById() {
        // initData runs before parentFragment is assigned, which works because initData never
        // reads parentFragment.
        initData();
        parentFragment = (SlideMenuMainFragment) parentFragment(SlideMenuMainFragment.class);
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_slide_menu_account_center_userIdCopyIv", this::onCopyUserIdClick);
        bindingViewListener("jy_sdk_slide_menu_account_setting_real_name_authLl", this::onRealNameAuthClick);
        bindingViewListener("jy_sdk_slide_menu_account_setting_binding_mobileLl", this::onBindingMobileClick);
        bindingViewListener("jy_sdk_slide_menu_account_setting_binding_othersLl", this::onBindingOthersClick);
        bindingViewListener("jy_sdk_slide_menu_account_setting_change_passwordLl", this::onChangePasswordClick);
        bindingViewListener("jy_sdk_slide_menu_account_center_kefuQQLl", this::onKefuQqClick);
        // Logout is issued first, then the slide menu is closed.
        bindingViewListener("jy_sdk_slide_menu_account_center_logoutBtn", (view) -> {
            JYBridge.getInstance().logout(BaseFragment.getContextActivity());
            SlideViewHelper.getInstance().closeSlideMenu(true);
        });
    }

    /**
     * Copies the current user id to the clipboard. A missing user or an empty id shows the failure
     * toast instead.
     */
    private void onCopyUserIdClick(View v) {
        UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
        if (userInfo != null && !isEmpty(userInfo.getUserId())) {
            copyStr("user id", userInfo.getUserId());
            ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_copy_success"));
        } else {
            ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_copy_failure"));
        }
    }

    private void onRealNameAuthClick(View v) {
        if (parentFragment != null) {
            // These string keys must match the keys the parent's switchFragment recognises. If
            // parentFragment is null, the click does nothing.
            parentFragment.switchFragment("fragment_of_real_name_auth");
        }
    }

    private void onBindingMobileClick(View v) {
        if (parentFragment != null) {
            parentFragment.switchFragment("fragment_of_binding_mobile");
        }
    }

    private void onBindingOthersClick(View v) {
        if (parentFragment != null) {
            parentFragment.switchFragment("fragment_of_binding_others");
        }
    }

    private void onChangePasswordClick(View v) {
        if (parentFragment != null) {
            parentFragment.switchFragment("fragment_of_change_password");
        }
    }

    /**
     * The QQ client check comes first, so a missing client always gives the install toast, even
     * with an empty number. With the client present and an empty qqNumber, nothing happens. If
     * joinQQ returns false, the number is copied to the clipboard as a fallback and a toast
     * reports the copy.
     */
    private void onKefuQqClick(View v) {
        if (!Utils.isQQClientAvailable(BaseFragment.getBaseContext())) {
            LogUtils.e("客服QQ-跳转QQ失败：未安装手Q");
            ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_open_qq_fail_please_installed_qqclient"));
            return;
        }
        if (!isEmpty(qqNumber)) {
            boolean result = Utils.joinQQ(BaseFragment.getContextActivity(), qqNumber);
            if (result) {
                LogUtils.d("客服QQ-跳转QQ成功");
            } else {
                LogUtils.e("客服QQ-跳转QQ失败：安装的QQ客户端版本不支持");
                copyStr("kefu qq number", qqNumber);
                String msg = ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_qq_number_copy_success");
                ToastUtils.showToast(BaseFragment.getBaseContext(), msg);
            }
        }
    }
}
