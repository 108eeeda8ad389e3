/*
 * Shows a reset-password screen inside ChangePasswordMainFragment, where the user types a new
 * password twice. The input is checked on the device, then sent through a VerifyMobilePresenter
 * built on ResetPasswordApiManager, together with the mobile number the parent holds. The outcome
 * comes back through resetPasswordSuccess or resetPasswordFail, and both re-enable the submit
 * button. initData re-fills the tip text and the top-bar listeners on every resume and every
 * re-show. It depends on parentFragment, which initViewById assigns. The remaining
 * VerifyMobileContract callbacks are empty here.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.synono.sdk.core.account.api.ResetPasswordApiManager;
import com.synono.sdk.core.account.contract.VerifyMobileContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.ChangePasswordMainFragment;
import com.synono.sdk.core.account.presenter.VerifyMobilePresenter;
import com.synono.sdk.openapi.base.open.fragment.BaseFragment;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

public class ResetPasswordFragment extends AcBaseFragment<VerifyMobilePresenter> implements VerifyMobileContract.View {
    /**
     * Both input views are bound in initViewById, and every later use checks them for null so a
     * call before binding does nothing.
     */
    public InputEditView passwordInputEditView;
    public InputEditView passwordConfirmInputEditView;
    /**
     * Parent container that supplies the current mobile number and the goBack navigation. It is
     * set at the end of initViewById, and every caller tolerates null.
     */
    public ChangePasswordMainFragment parentFragment;

    @Override
    public String initViewLayout() {
        return "jy_sdk_reset_password_fragment_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    /**
     * The tip resource is used as a format pattern, with the parent's current mobile number as its
     * single argument. If parentFragment is not assigned yet, neither the text nor the top-bar
     * listeners are set.
     */
    private void initData() {
        if (parentFragment != null) {
            String mobile = parentFragment.getCurrentMobilePhone();
            String tipMsg = ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_reset_password_tip");
            setText("jy_sdk_reset_password_fragment_tipTv", String.format(tipMsg, mobile));
            //绑定按钮监听器
            bindingViewListener("jy_sdk_top_bar_backIv", this::onBackIconClick);
            bindingViewListener("jy_sdk_top_bar_closeIv", this::onCloseIconClick);
        }
    }

    private void onBackIconClick(View v) {
        if (parentFragment != null) {
            parentFragment.goBack();
        }
    }

    /**
     * Closing does the same as going back: both delegate to the parent's goBack.
     */
    private void onCloseIconClick(View v) {
        if (parentFragment != null) {
            parentFragment.goBack();
        }
    }

    /**
     * Hiding and showing a fragment does not trigger onResume, so the tip is refreshed here when
     * the screen becomes visible again.
     */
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

    /**
     * Empties both password fields when the view goes away, so typed text is not left in the
     * widgets.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (passwordInputEditView != null && passwordConfirmInputEditView != null) {
            passwordInputEditView.setEditTextString("");
            passwordConfirmInputEditView.setEditTextString("");
        }
    }

    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void initViewById() {
        passwordInputEditView = (InputEditView) bindingView("jy_sdk_reset_password_fragment_passwordInputEditView");
        passwordConfirmInputEditView = (InputEditView) bindingView("jy_sdk_reset_password_fragment_passwordConfirmInputEditView");

        // Only ASCII letters and digits are accepted, up to 20 characters. Together with the
        // 6-character minimum in onResetPasswordClick, an accepted password has 6 to 20
        // characters.
        String editDigits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        passwordInputEditView.setEditTextDigits(editDigits);
        passwordInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_reset_password_input_new"));
        passwordInputEditView.setEditTextMaxLength(20);
        // The text size is 12 in landscape and 14 otherwise.
        passwordInputEditView.setEditTextTextSize(isLandscape() ? 12.0F : 14.0F);
        // The password variation masks the typed text.
        passwordInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditView.setEditTextTextColor(BaseFragment.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseFragment.getBaseContext(), "jy_sdk_color_222222")));
        passwordConfirmInputEditView.setEditTextDigits(editDigits);
        passwordConfirmInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_reset_password_input_nwe_confirm"));
        passwordConfirmInputEditView.setEditTextMaxLength(20);
        passwordConfirmInputEditView.setEditTextTextSize(isLandscape() ? 12.0F : 14.0F);
        passwordConfirmInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordConfirmInputEditView.setEditTextTextColor(BaseFragment.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseFragment.getBaseContext(), "jy_sdk_color_222222")));

        // Shows the top-bar title and sets it to the reset-password label.
        activeViewVisible("jy_sdk_top_bar_titleTv", View.VISIBLE);
        setText("jy_sdk_top_bar_titleTv", ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_reset_password"));

        // The close icon is hidden only when a current user with a non-empty mobile exists.
        // Otherwise its visibility stays as the layout defines it.
        UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
        if (userInfo != null && !isEmpty(userInfo.getMobile())) {
            activeViewVisible("jy_sdk_top_bar_closeIv", View.GONE);
        }

        // This is assigned last, so initData or a click that runs before this point skips every
        // parent-dependent step.
        parentFragment = parentFragment(ChangePasswordMainFragment.class);
    }

    @Override
    public void initListener() {
        // Only the submit button is wired here; the top-bar icons are wired in initData.
        bindingViewListener("jy_sdk_reset_password_fragment_nowBtn", this::onResetPasswordClick);
    }

    /**
     * Checks run in a fixed order: empty password, length under 6, empty confirmation, then
     * mismatch. The first failing check shows its toast and returns. For example, "abc12" with a
     * matching confirmation stops at the length check because it has 5 characters. Focus is
     * cleared first so the read values are final.
     */
    private void onResetPasswordClick(View v) {
        if (passwordInputEditView != null && passwordConfirmInputEditView != null) {
            passwordInputEditView.clearEditTextFocus();
            passwordConfirmInputEditView.clearEditTextFocus();
            String newPassword = passwordInputEditView.getEditTextString();
            String newPasswordConfirm = passwordConfirmInputEditView.getEditTextString();
            if (isEmpty(newPassword)) {
                ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_password_empty"));
                return;
            }
            if (newPassword.length() < 6) {
                ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_password_format_error"));
                return;
            }
            if (isEmpty(newPasswordConfirm)) {
                ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_reset_password_confirm_empty"));
                return;
            }
            if (!newPassword.equals(newPasswordConfirm)) {
                ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_reset_password_confirm_error"));
                return;
            }
            // The button is disabled before the request to block repeat submits. Only the two
            // reset callbacks turn it back on, and the request is sent only when both the
            // presenter and the parent exist.
            setViewEnabled("jy_sdk_reset_password_fragment_nowBtn", false);
            if (mPresenter != null && parentFragment != null) {
                mPresenter.resetPasssword(parentFragment.getCurrentMobilePhone(), newPassword);
            }
        }
    }

    @Override
    public void initPresenter() {
        // The presenter is shared with the mobile-verification flow, but only the reset-password
        // path is used by this screen.
        mPresenter = new VerifyMobilePresenter(ResetPasswordApiManager.getInstance());
    }

    /**
     * The verification and cancel callbacks of the contract have no role on this screen.
     */
    @Override
    public void sendVerifyCodeSuccess() {

    }

    @Override
    public void sendVerifyCodeFail(int code, String msg) {

    }

    @Override
    public void verifyCodeSuccess(String phone) {

    }

    @Override
    public void verifyCodeFail(int code, String msg) {

    }

    /**
     * On success the button is re-enabled and both fields are emptied before navigating back, so a
     * later visit starts blank.
     */
    @Override
    public void resetPasswordSuccess() {
        LogUtils.d("重置密码成功");
        ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_reset_password_success_tip"));
        setViewEnabled("jy_sdk_reset_password_fragment_nowBtn", true);
        if (passwordInputEditView != null && passwordConfirmInputEditView != null) {
            passwordInputEditView.setEditTextString("");
            passwordConfirmInputEditView.setEditTextString("");
        }
        if (parentFragment != null) {
            parentFragment.goBack();
        }
    }

    /**
     * The server message is shown as is. The typed passwords are kept so the user can retry.
     */
    @Override
    public void resetPasswordFail(int code, String msg) {
        LogUtils.e("重置密码失败：code：" + code + " | msg：" + msg);
        setViewEnabled("jy_sdk_reset_password_fragment_nowBtn", true);
        ToastUtils.showToast(BaseFragment.getBaseContext(), msg);
    }

    @Override
    public void cancelVerifySuccess() {

    }

    @Override
    public void cancelVerifyFail(String msg) {

    }

    @Override
    public void cancelResetPasswordSuccess() {

    }

    @Override
    public void cancelResetPasswordFail(String msg) {

    }
}
