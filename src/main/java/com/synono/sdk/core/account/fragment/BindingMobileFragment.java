/*
 * Runs the form that binds a mobile number to the current user, or changes the number already
 * bound. initViewById sets up the phone and code fields, and onBindConfirmClick checks them before
 * handing the request to BindingAccountPresenter. The presenter reports back through
 * bindingSuccess, bindingFail, sendVerifyCodeSuccess and sendVerifyCodeFail. Whether
 * parentFragment is null decides how the form is hosted: embedded in SlideMenuMainFragment, or
 * standalone inside BindingMobileDialog. That choice sets which buttons show, where the user goes
 * after a result, and whether the external BindingListener hears about it. initListener reads
 * parentFragment, so it has to run after initViewById.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.synono.sdk.core.account.api.BindingApiManager;
import com.synono.sdk.core.account.contract.BindingAccountContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.SlideMenuMainFragment;
import com.synono.sdk.core.account.presenter.BindingAccountPresenter;
import com.synono.sdk.core.account.view.BindingMobileDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

public class BindingMobileFragment extends AcBaseFragment<BindingAccountPresenter> implements BindingAccountContract.View {

    /**
     * Both input views stay null until initViewById runs, so every handler checks them for null
     * before use.
     */
    public InputEditView phoneInputEditView;
    public InputEditView verCodeInputEditView;

    /**
     * Non-null only when the fragment sits inside a SlideMenuMainFragment; null means standalone
     * dialog mode.
     */
    public SlideMenuMainFragment parentFragment;

    @Override
    public String initViewLayout() {
        return "jy_sdk_binding_mobile_fragment_layout";
    }

    @Override
    public void initViewById() {
        phoneInputEditView = (InputEditView) bindingView("jy_sdk_binding_mobile_fragment_phoneInputEditView");
        verCodeInputEditView = (InputEditView) bindingView("jy_sdk_binding_mobile_fragment_verCodeInputEditView");

        // 手机号输入框设置
        phoneInputEditView.setEditTextDigits("0123456789");
        phoneInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number"));
        // Caps typing at 11 digits; onBindConfirmClick still checks the number with isPhoneNumber.
        phoneInputEditView.setEditTextMaxLength(11);
        // Landscape uses a 12 text size and portrait uses 14; the code field below follows the
        // same rule.
        phoneInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        phoneInputEditView.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        phoneInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));

        // 验证码输入框设置
        verCodeInputEditView.setEditTextDigits("0123456789");
        verCodeInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_input_verification_code"));
        // This limit of 4 must match the verCode.length() != 4 check in onBindConfirmClick, so
        // change both together.
        verCodeInputEditView.setEditTextMaxLength(4);
        verCodeInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        verCodeInputEditView.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        verCodeInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        // 发送验证码按钮设置
        verCodeInputEditView.setRightTvText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_send_verification_code"));
        verCodeInputEditView.setRightTvTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_169bd5")));
        verCodeInputEditView.setRightTvTextSize(12);
        // The field's right-hand text view acts as the send-code button; initListener attaches its
        // click handler.
        verCodeInputEditView.setRightTvVisibility(View.VISIBLE);

        activeViewVisible("jy_sdk_top_bar_titleTv", View.VISIBLE);
        UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
        // With no current user or an empty mobile, the screen shows the first-time binding title,
        // button text and tip. Otherwise it hides the tip and uses the change-binding wording. The
        // confirm action is the same in both cases.
        if (userInfo == null || isEmpty(userInfo.getMobile())) {
            activeViewVisible("jy_sdk_binding_mobile_fragment_tipTv", View.VISIBLE);
            setText("jy_sdk_top_bar_titleTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_binding_mobile") );
            setText("jy_sdk_binding_mobile_fragment_bindingConfirmBtn", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_binding_confirm"));
        } else {
            activeViewVisible("jy_sdk_binding_mobile_fragment_tipTv", View.GONE);
            setText("jy_sdk_top_bar_titleTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_slide_menu_change_binding_mobile"));
            setText("jy_sdk_binding_mobile_fragment_bindingConfirmBtn", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_exchange_binding_confirm"));
        }

        // The result sets the hosting mode used by initListener and by both binding result
        // handlers.
        parentFragment = parentFragment(SlideMenuMainFragment.class);
    }

    @Override
    public void initListener() {
        // Cancel dismisses the dialog singleton; when embedded, this button is hidden further
        // down.
        bindingViewListener("jy_sdk_binding_mobile_fragment_bindingCancelBtn", v -> BindingMobileDialog.getInstance().dismiss());

        bindingViewListener("jy_sdk_binding_mobile_fragment_bindingConfirmBtn", this::onBindConfirmClick);

        if (verCodeInputEditView != null) {
            verCodeInputEditView.setRightTvOnClickListener(v -> onSendCodeClick(v));
        }

        // When embedded, there is no dialog to cancel or close, so those controls are hidden and
        // the back arrow returns to the account center instead.
        if (parentFragment != null) {
            activeViewVisible("jy_sdk_binding_mobile_fragment_bindingCancelBtn", View.GONE);
            activeViewVisible("jy_sdk_top_bar_closeIv", View.GONE);

            bindingViewListener("jy_sdk_top_bar_backIv", this::onBackClick);
        }
    }

    @Override
    public void onBackPressedClick() {}

    @Override
    public void adapterViewToScreen(Activity activity) {}

    @Override
    public void initPresenter() {
        // The presenter is built on the shared BindingApiManager instance.
        mPresenter = new BindingAccountPresenter(BindingApiManager.getInstance());
    }

    /**
     * Hiding and showing a fragment does not run onResume, so this hook and onResume both put
     * focus back on the phone field.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (phoneInputEditView != null) {
                phoneInputEditView.requestEditTextFocus();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            if (phoneInputEditView != null) {
                phoneInputEditView.requestEditTextFocus();
            }
        }
    }

    /**
     * Checks run in order: phone present, phone format, code present, code length. The first one
     * that fails shows a toast and returns, leaving the button enabled. For example, phone input
     * passes but code "123" has length 3, so the user gets the format-error toast and nothing is
     * sent.
     */
    private void onBindConfirmClick(View v) {
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            phoneInputEditView.clearEditTextFocus();
            verCodeInputEditView.clearEditTextFocus();

            String phone = phoneInputEditView.getEditTextString();
            String verCode = verCodeInputEditView.getEditTextString();
            if (isEmpty(phone)) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_empty"));
                return;
            }

            if (!isPhoneNumber(phone)) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_format_error"));
                return;
            }

            if (isEmpty(verCode)) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_verification_code_empty"));
                return;
            }

            if (verCode.length() != 4) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_verification_code_format_error"));
                return;
            }

            // The button is disabled before the request so the user cannot submit twice;
            // bindingSuccess and bindingFail both enable it again.
            setViewEnabled("jy_sdk_binding_mobile_fragment_bindingConfirmBtn", false);
            if (this.mPresenter != null) {
                // Only the phone and code come from the form; the other arguments are fixed here.
                this.mPresenter.binding(1, 1, phone, verCode, null, null, null, null);
            }
        }
    }

    private void onSendCodeClick(View v) {
        if (phoneInputEditView != null && verCodeInputEditView != null && this.mPresenter != null) {
            // Does nothing until both views and the presenter exist. The phone field and the send
            // button view are passed through to the inherited sendVerifyCode.
            sendVerifyCode(1, phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView(), this.mPresenter);
        }
    }

    private void onBackClick(View v) {
        // initListener binds this handler only when parentFragment is non-null, so the call has a
        // target.
        parentFragment.switchFragment("fragment_of_account_center");
    }

    @Override
    public void bindingSuccess(UserInfo userInfo) {
        LogUtils.d("绑定成功");
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_binding_success"));
        // The returned user info is written to the local store before the form is reset.
        UserDBHelper.updateUserInfo(userInfo);

        // 恢复
        setViewEnabled("jy_sdk_binding_mobile_fragment_bindingConfirmBtn", true);
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            phoneInputEditView.setEditTextString("");
            verCodeInputEditView.setEditTextString("");

            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }

        // Embedded mode only goes back to the account center. Standalone mode hands userInfo to
        // the dialog, dismisses it, and then notifies the registered BindingListener if there is
        // one.
        if (parentFragment != null) {
            parentFragment.switchFragment("fragment_of_account_center");

        } else {
            BindingMobileDialog.getInstance().setUserInfo(userInfo).dismiss();
            BindingListener bindingListener = ResultCallback.getInstance().getBindingListener();
            if(bindingListener != null){
                bindingListener.onBindingSuccess(userInfo);
            }
        }
    }

    @Override
    public void bindingFail(int code, String msg) {
        LogUtils.e("绑定失败：code：" + code + " | msg：" + msg);
        // The server message is put into the localized failure text with String.format.
        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_binding_fail"), msg));
        setViewEnabled("jy_sdk_binding_mobile_fragment_bindingConfirmBtn", true);

        // In embedded mode the failure appears only as the toast; the external listener is told
        // only in dialog mode.
        if (parentFragment != null) {
            return;
        }
        BindingListener bindingListener = ResultCallback.getInstance().getBindingListener();
        if(bindingListener != null){
            bindingListener.onBindingFailure(code, msg);
        }
    }

    @Override
    public void sendVerifyCodeSuccess() {
        LogUtils.d("手机绑定-验证码发送成功");
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_send_verification_code_success_tip"));
    }

    @Override
    public void sendVerifyCodeFail(int code, String msg) {
        LogUtils.e("手机绑定-验证码发送失败：code：" + code + " | msg：" + msg);
        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(),
                "jy_sdk_send_verification_code_fail_tip"), msg));

        // On a failed send, the phone field and send button go to clearCuteDownTime, the same call
        // bindingSuccess makes, so the send-code state is reset.
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }
    }
}
