/*
 * Collects a real name and an ID number, checks them locally, and passes them to
 * RealNameAuthPresenter, whose result comes back through realNameAuthSendSuccess or
 * realNameAuthSendFail. The form either sits inside a SlideMenuMainFragment or stands alone, and
 * parentFragment decides which. When it is set, the back icon and a success both return to the
 * account-center fragment. When it is null, success dismisses RealNameAuthDialog, and both
 * outcomes are reported to the RealNameAuthListener held by ResultCallback. initViewById has to
 * run before initListener, because initListener reads parentFragment.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.contract.RealNameAuthContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.SlideMenuMainFragment;
import com.synono.sdk.core.account.presenter.RealNameAuthPresenter;
import com.synono.sdk.core.account.view.RealNameAuthDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.listener.RealNameAuthListener;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.RegexUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

/**
 *  实名认证 Fragment
 */
public class RealNameAuthFragment extends AcBaseFragment<RealNameAuthPresenter> implements RealNameAuthContract.View {

    /**
     * The field views are bound in initViewById and stay null until then, which is why the later
     * methods check them before use.
     */
    public InputEditView nameInputEditView;
    public InputEditView idCardInputEditView;
    /**
     * Holds the enclosing SlideMenuMainFragment, or null when the fragment is not hosted in one.
     * This value chooses between the embedded flow and the stand-alone flow.
     */
    public SlideMenuMainFragment parentFragment;

    @Override
    public String initViewLayout() {
        return "jy_sdk_real_name_auth_fragment_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initViewById() {
        nameInputEditView = (InputEditView) bindingView("jy_sdk_real_name_auth_nameInputEditView");
        idCardInputEditView = (InputEditView) bindingView("jy_sdk_real_name_auth_idCardInputEditView");
        nameInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_input_real_name"));
        // The name is capped at 6 characters here. The Chinese-only rule is checked only when the
        // form is submitted.
        nameInputEditView.setEditTextMaxLength(6);
        nameInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        nameInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        nameInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        // Only digits and x/X are accepted, up to 18 characters, so both the 15-character and the
        // 18-character ID forms fit.
        idCardInputEditView.setEditTextDigits("0123456789xX");
        idCardInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_input_id_number"));
        idCardInputEditView.setEditTextMaxLength(18);
        idCardInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        // Uses the text class with the visible-password variation, so the letter x can be typed
        // while the entry stays shown.
        idCardInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        idCardInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));

        activeViewVisible("jy_sdk_top_bar_titleTv", View.VISIBLE);
        setText("jy_sdk_top_bar_titleTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_title"));
        // This is null when the fragment is not nested in a SlideMenuMainFragment. initListener
        // depends on this line having already run.
        parentFragment = parentFragment(SlideMenuMainFragment.class);
    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_real_name_auth_nowBtn", this::submitRealNameAuth);
        // Runs only when embedded: the close icon is hidden and the back icon returns to the
        // account center. In stand-alone mode neither icon is touched here.
        if (parentFragment != null) {
            activeViewVisible("jy_sdk_top_bar_closeIv", View.GONE);
            bindingViewListener("jy_sdk_top_bar_backIv", this::switchToAccountCenter);
        }
    }

    @Override
    public void onBackPressedClick() {

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: empty name, empty
     * ID, a name rejected by RegexUtils.isZh, then an ID matching neither ID pattern. For example,
     * with both fields blank only the name prompt appears.
     */
    private void submitRealNameAuth(View view) {
        if (nameInputEditView != null && idCardInputEditView != null) {
            nameInputEditView.clearEditTextFocus();
            idCardInputEditView.clearEditTextFocus();
            String userName = nameInputEditView.getEditTextString();
            String idNumber = idCardInputEditView.getEditTextString();
            if (TextUtils.isEmpty(userName)) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_input_real_name"));
                return;
            }
            if (TextUtils.isEmpty(idNumber)) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_input_id_number"));
                return;
            }
            if (!RegexUtils.isZh(userName)) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_real_name_format_error"));
                return;
            }
            if (!RegexUtils.isIDCard15(idNumber) && !RegexUtils.isIDCard18Exact(idNumber)) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_id_number_format_error"));
                return;
            }
            // The button is disabled before the request so repeat taps do not resubmit.
            // realNameAuthSendSuccess and realNameAuthSendFail both enable it again.
            setViewEnabled("jy_sdk_real_name_auth_nowBtn", false);
            if (mPresenter != null) {
                mPresenter.realNameAuth(userName, idNumber);
            }
        }
    }

    private void switchToAccountCenter(View view) {
        // This is bound only when parentFragment is non-null, so it is not checked again here.
        parentFragment.switchFragment("fragment_of_account_center");
    }

    @Override
    public void initPresenter() {
        mPresenter = new RealNameAuthPresenter(CommonApiManager.getInstance());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Focus moves to the name field each time the fragment is shown again after being hidden.
        if (!hidden) {
            if (nameInputEditView != null) {
                nameInputEditView.requestEditTextFocus();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers returning to a fragment that is already visible, which onHiddenChanged does not
        // see. A hidden fragment does not take focus.
        if (!isHidden()) {
            if (nameInputEditView != null) {
                nameInputEditView.requestEditTextFocus();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are emptied when the view is torn down, so a recreated form starts blank.
        if (nameInputEditView != null) {
            nameInputEditView.setEditTextString("");
        }
        if (idCardInputEditView != null) {
            idCardInputEditView.setEditTextString("");
        }
    }

    @Override
    public void sendVerifyCodeSuccess() {

    }

    @Override
    public void sendVerifyCodeFail(int code, String msg) {

    }

    @Override
    public void realNameAuthSendSuccess() {
        LogUtils.d("实名认证-发送成功");
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_send_success"));
        setViewEnabled("jy_sdk_real_name_auth_nowBtn", true);
        // Fields are cleared so the next visit starts empty.
        if (nameInputEditView != null) {
            nameInputEditView.setEditTextString("");
        }
        if (idCardInputEditView != null) {
            idCardInputEditView.setEditTextString("");
        }
        // In the embedded flow the result only switches the visible fragment. In the stand-alone
        // flow the dialog closes and the external listener is told of the success.
        if (parentFragment != null) {
            parentFragment.switchFragment("fragment_of_account_center");
        } else {
            RealNameAuthDialog.getInstance().dismiss();
            RealNameAuthListener realNameAuthListener = ResultCallback.getInstance().getRealNameAuthListener();
            if (realNameAuthListener != null) {
                realNameAuthListener.onRealNameAuthSuccess();
            }
        }
    }

    @Override
    public void realNameAuthSendFail(int code, String msg) {
        LogUtils.e("实名认证-发送失败：code：" + code + " | msg：" + msg);
        setViewEnabled("jy_sdk_real_name_auth_nowBtn", true);
        // The resource string is a format pattern, and the server message fills its placeholder.
        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_send_fail"), msg));
        // Failure reaches the external listener only in the stand-alone flow. The dialog is not
        // dismissed, so the form stays available.
        if (parentFragment == null) {
            RealNameAuthListener realNameAuthListener = ResultCallback.getInstance().getRealNameAuthListener();
            if (realNameAuthListener != null) {
                realNameAuthListener.onRealNameAuthFailure(code, msg);
            }
        }
    }

    @Override
    public void cancelRealNameAuthSuccess() {

    }

    @Override
    public void cancelRealNameAuthFail(String msg) {

    }
}
