/*
 * Base for the account-panel fragments: it adds phone-number and platform-account checks, a
 * graphic captcha that appears after too many login clicks, a 60-second countdown for SMS
 * verification codes, and removal of child fragments. The captcha row is looked up lazily and kept
 * in imgcode_verify_Ll, which showImgCodeVerifyView, isImgCodeShow and checkImgCodeIsMatch all
 * share. The SMS flow runs sendVerifyCode, then createCuteDownTime, then a Timer that ends in
 * clearCuteDownTime, with hasSendSms blocking a second send while it runs. Subclasses must call
 * super.onViewCreated so the captcha views are bound before use.
 */
package com.synono.sdk.core.account.fragment.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;
import com.synono.sdk.core.base.view.custom.VerificationCodeView;
import com.synono.sdk.openapi.base.open.contract.IBaseContract;
import com.synono.sdk.openapi.base.open.fragment.BaseFragment;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.utils.RegexUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * function:BaseFragment
 * name: 面板BaseFragment
 */
public abstract class AcBaseFragment<T extends CoreBaseContract.CorePresenter & IBaseContract.IPresenter> extends BaseFragment<T> {

    public final String MENU_TITLE = "menu_title";
    public final String MENU_FRAGMENT = "menu_fragment";
    /**
     * Compared against LIMIT_LOGIN_ERROR_TIME in checkLoginIsFrequently and reset to 0 only after
     * a captcha matches; it is not incremented in this class.
     */
    public int clickLoginTime = 0;
    /**
     * The check is strictly greater than, so with 5 the captcha is first required when
     * clickLoginTime reaches 6.
     */
    public final int LIMIT_LOGIN_ERROR_TIME = 5;
    /**
     * Holds either a number that passed isPhoneNumber or "", never an invalid number.
     */
    public String currentMobilePhone = "";
    public VerificationCodeView imgcode_verify_imgcodeView;
    public LinearLayout imgcode_verify_Ll;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 子类重写时需要调用super.onViewCreated(view, savedInstanceState)，以完成图形验证码控件的初始化。
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the base layout exists when the captcha views are looked up by name.
        initImgCodeVerifyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * 【请求父容器中的Fragment】
     * <p>
     * 使用规则：
     * 1、在Fragment A中请求它的上一级Fragment
     * 2、需要调用时必须判断Fragment A是否被某个Fragment包裹，不然返回null
     */
    public <F extends Fragment> F parentFragment(Class<F> parentFragmentClz) {
        try {
            // The class must match exactly, so a parent that is a subclass of parentFragmentClz
            // still yields null.
            if (getParentFragment() != null && getParentFragment().getClass() == parentFragmentClz) {
                return (F) getParentFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 判断是否是空
     */
    public boolean isEmpty(String param) {
        return TextUtils.isEmpty(param);
    }

    public boolean isPhoneNumber(String phone) {
        return RegexUtils.isMobileExact(phone);

    }

    public boolean isLandscape() {
        // Returns false while the fragment has no activity, so callers get portrait behaviour
        // before attach.
        return getContextActivity() != null
                && getContextActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    public boolean isPlatformAccount(String account) {
        if (isEmpty(account)) {
            return false;
        }
        // Cheap length and digit checks run first; the regex then also requires the literal prefix
        // "jy", so "jy0123456789" passes while "ab0123456789" gets past the loop but fails the
        // match.
        if (account.length() != 12) {
            return false;
        }
        for (int i = 2; i < 12; i++) {
            if (account.charAt(i) < '0' || account.charAt(i) > '9') {
                return false;
            }
        }
        Pattern pattern = Pattern.compile("^(jy)\\d{10}$");
        Matcher matcher = pattern.matcher(account);
        return matcher.matches();
    }

    public void setCurrentMobilePhone(String phone) {
        if (isPhoneNumber(phone)) {
            currentMobilePhone = phone;
        } else {
            currentMobilePhone = "";
        }
    }

    public String getCurrentMobilePhone() {
        return currentMobilePhone;
    }

    /**
     * 初始化图片验证码控件
     */
    public void initImgCodeVerifyView() {
        // Hiding runs before the code view is bound, so on a first call imgcode_verify_imgcodeView
        // is still null and updateCode is skipped here.
        showImgCodeVerifyView(false);
        imgcode_verify_imgcodeView = (VerificationCodeView) bindingView("jy_sdk_imgcode_verify_imgcodeView");
    }

    /**
     * 判断登录时是否频繁登录，登录次数超过限制时需要用户输入图形界面的验证码
     *
     * @return true 需要填写图形验证码，否则false
     */
    public boolean checkLoginIsFrequently() {
        // Example: clickLoginTime 5 hides the captcha and returns false; 6 shows it and returns
        // true.
        if (clickLoginTime > LIMIT_LOGIN_ERROR_TIME) {
            showImgCodeVerifyView(true);
            return true;
        }
        showImgCodeVerifyView(false);
        return false;
    }

    /**
     * 图形验证码显示和隐藏
     *
     * @param isShow true显示，false隐藏
     */
    public boolean showImgCodeVerifyView(boolean isShow) {
        // The row is found once by resource name and starts GONE; later calls reuse the cached
        // view.
        if (imgcode_verify_Ll == null) {
            imgcode_verify_Ll = (LinearLayout) activeViewVisible("jy_sdk_imgcode_verify_Ll", View.GONE);
        }
        if (imgcode_verify_Ll == null) {
            // Returns false when the layout has no captcha row, letting callers tell a missing row
            // from a hidden one.
            return false;
        }
        imgcode_verify_Ll.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Both showing and hiding clear the typed code and draw a fresh one, so a stale code never
        // carries over.
        setText("jy_sdk_imgcode_verify_codeEt", "");
        if (imgcode_verify_imgcodeView != null) {
            imgcode_verify_imgcodeView.updateCode();
        }
        return true;
    }

    /**
     * 判断当前是否已经显示图形验证码
     */
    public boolean isImgCodeShow() {
        if (imgcode_verify_Ll == null) {
            // A row that was never bound counts as hidden.
            return false;
        } else {
            return imgcode_verify_Ll.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * 判断图形验证码是否匹配
     *
     * @return true验证成功，否则false验证失败
     */
    public boolean checkImgCodeIsMatch() {
        String imgcodeEtStr = getText("jy_sdk_imgcode_verify_codeEt");
        if (isEmpty(imgcodeEtStr)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_input_imgcode_empty"));
            // Shakes the captcha row horizontally from -10 to +10 pixels over 125 ms to flag the
            // empty input.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillBefore(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, -10f,
                    Animation.ABSOLUTE, 10f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
            translateAnimation.setDuration(125);
            animationSet.addAnimation(translateAnimation);
            if (imgcode_verify_Ll != null) {
                imgcode_verify_Ll.clearAnimation();
                imgcode_verify_Ll.startAnimation(animationSet);
            }
            return false;
        } else {
            // The comparison is case-sensitive; on a mismatch the input is cleared and a new code
            // is drawn so the same guess cannot be retried against it.
            if (imgcode_verify_imgcodeView != null && !imgcodeEtStr.equals(imgcode_verify_imgcodeView.getVerificationCode())) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_imgcode_verify_error"));
                setText("jy_sdk_imgcode_verify_codeEt", "");
                imgcode_verify_imgcodeView.updateCode();
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setFillBefore(true);
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, -10f,
                        Animation.ABSOLUTE, 10f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                translateAnimation.setDuration(125);
                animationSet.addAnimation(translateAnimation);
                if (imgcode_verify_Ll != null) {
                    imgcode_verify_Ll.clearAnimation();
                    imgcode_verify_Ll.startAnimation(animationSet);
                }
                return false;
            } else {
                // A correct code resets the login counter, hides the row and re-runs the screen
                // adaptation, since the layout height changed.
                clickLoginTime = 0;
                showImgCodeVerifyView(false);
                adapterViewToScreen(getContextActivity());
            }
            return true;
        }
    }

//====================================== 验证码 ↓↓↓ =========================================//

    public boolean hasSendSms = false;
    /**
     * Created per countdown by createCuteDownTime and cancelled and nulled by clearCuteDownTime.
     */
    public Timer timer;
    /**
     * Seconds left in the countdown, set to 60 when it starts and lowered by one each tick.
     */
    public int cuteDownHasSendSmsTime;

    /**
     * 发送验证码
     */
    public void sendVerifyCode(int verifyCodeType, EditText mobileEt, TextView senVerifyCodeTv, CoreBaseContract.CorePresenter presenter) {
        // Ignores taps while a countdown is running; hasSendSms is cleared only by
        // clearCuteDownTime.
        if (hasSendSms) {
            return;
        }
        String phoneNumber = "";
        if (mobileEt != null) {
            phoneNumber = mobileEt.getText().toString().trim();
        }
        if (isEmpty(phoneNumber)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_empty"));
            return;
        } else if (!isPhoneNumber(phoneNumber)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_format_error"));
            return;
        }
        // The countdown starts and the flag is set before the presenter is asked, so a null
        // presenter still locks the button for the full 60 seconds.
        hasSendSms = true;
        createCuteDownTime(mobileEt, senVerifyCodeTv);
        if (presenter != null) {
            presenter.sendVerifyCode(phoneNumber, verifyCodeType);
        }
    }

    /**
     * 创建验证码后的等待时间
     */
    private void createCuteDownTime(final EditText mobileEt, TextView senVerifyCodeTv) {
        // The phone field is disabled for the countdown so the number being verified cannot
        // change; clearCuteDownTime re-enables it.
        if (mobileEt != null) {
            mobileEt.clearFocus();
            mobileEt.setEnabled(false);
        }
        if (senVerifyCodeTv != null) {
            senVerifyCodeTv.setTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_666666")));
            senVerifyCodeTv.setText(String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_has_send_verification_code"), 60));
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // Timer runs tasks on its own background thread, so each tick hands the view
                // update to Run.onUiAsync instead of touching views directly.
                Run.onUiAsync(() -> {
                    updateCountDown(senVerifyCodeTv,mobileEt);
                });
            }

            private void updateCountDown(TextView senVerifyCodeTv,EditText mobileEt) {
                // Trace: the label starts at 60, the first tick after one second shows 59, and the
                // tick that brings the count to 0 restores the button instead of showing 0.
                cuteDownHasSendSmsTime--;
                if (cuteDownHasSendSmsTime > 0) {
                    if (senVerifyCodeTv != null) {
                        senVerifyCodeTv.setTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_666666")));
                        senVerifyCodeTv.setText(String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_has_send_verification_code"), cuteDownHasSendSmsTime));
                    }
                } else {
                    clearCuteDownTime(mobileEt,senVerifyCodeTv);
                }
            }
        };
        // The count is set before scheduling so the first tick, after a 1000 ms delay, always
        // reads 60.
        cuteDownHasSendSmsTime = 60;
        timer.schedule(task, 1000, 1000);
    }

    /**
     * 结束等待
     */
    public void clearCuteDownTime(EditText mobileEt, TextView senVerifyCodeTv) {
        if (mobileEt != null) {
            mobileEt.setEnabled(true);
        }
        if (senVerifyCodeTv != null) {
            senVerifyCodeTv.setTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_169bd5")));
            senVerifyCodeTv.setText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_send_verification_code"));
        }
        // Cancelling stops further ticks, and clearing hasSendSms allows the next sendVerifyCode.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        hasSendSms = false;
    }


    /**
     * Values may be Fragments or Maps that hold a Fragment under MENU_FRAGMENT; only fragments
     * still added are removed, all in one transaction.
     */
    public void clearFragments(Map<Integer, Object> fragmentMaps) {
        try {
            FragmentManager fManager = getChildFragmentManager();
            if (fManager != null) {
                FragmentTransaction transaction = fManager.beginTransaction();
                if (transaction != null && fragmentMaps != null) {
                    for (Integer key : fragmentMaps.keySet()) {
                        Object entry = fragmentMaps.get(key);
                        Fragment fragment = null;
                        if (entry instanceof Fragment) {
                            fragment = (Fragment) entry;
                        } else if (entry instanceof Map) {
                            fragment = (Fragment) ((Map<?, ?>) entry).get(MENU_FRAGMENT);
                        }
                        if (fragment != null && fragment.isAdded()) {
                            transaction.remove(fragment);
                        }
                    }
                    // Commits even when nothing was removed, and state loss is allowed so this can
                    // run during teardown after state is saved; any exception is swallowed.
                    transaction.commitAllowingStateLoss();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
