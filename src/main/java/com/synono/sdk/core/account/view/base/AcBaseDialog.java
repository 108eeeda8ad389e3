/*
 * Shared base for the account login and binding dialogs. It wires the visitor, WeChat and QQ login
 * buttons, the user-agreement checkbox with its clickable links, the image-captcha block and the
 * SMS resend countdown. setContentView builds these views, in that order, before any handler can
 * use them. Each login button first passes through the agreement check, then hands off to the
 * presenter or to AuthProxy, whose result comes back through InnerThirdLoginListener. Shown
 * dialogs are registered in the static dialogMap by class name so they can be dismissed together,
 * and dismiss removes the entry and stops any running countdown.
 */
package com.synono.sdk.core.account.view.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;
import com.synono.sdk.core.account.presenter.BindingAccountPresenter;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.base.auth.AuthProxy;
import com.synono.sdk.core.base.auth.listener.ThirdLoginListener;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.core.base.view.custom.VerificationCodeView;
import com.synono.sdk.openapi.base.open.constants.SPConstants;
import com.synono.sdk.openapi.base.open.contract.IBaseContract;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.RegexUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;
import com.synono.sdk.openapi.base.open.view.dialog.WebViewDialog;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The type parameter must be both a CorePresenter and an IPresenter. Several handlers also check
 * mPresenter at runtime against LoginPresenter or BindingAccountPresenter to choose between
 * logging in and binding.
 */
public abstract class AcBaseDialog<T extends CoreBaseContract.CorePresenter & IBaseContract.IPresenter> extends BaseDialog<T> {

    /**
     * Set when a WeChat or QQ login starts. onWindowFocusChanged and onFinish clear it and hide
     * the loading view.
     */
    public boolean isThirdLoginClick = false;  //第三方登录点击
    public CheckBox protocol_privacy_Cb;  //用户协议勾选按钮
    public TextView agree_protocol_privacy_Tv;  //勾选用户协议Tv
    public LinearLayout protocol_and_privacy_Ll;  //《用户协议》|《隐私政策》区Ll

    public LinearLayout imgcode_verify_Ll; //图形验证区Ll
    public VerificationCodeView imgcode_verify_imgcodeView; //图形验证码Cv

    /**
     * Non-null only while an SMS countdown runs. Together with hasSendSms it blocks a second send
     * until clearCuteDownTime or dismiss resets both.
     */
    public Timer timer;  //倒计时
    public boolean hasSendSms;//是否发送了验证码
    /**
     * Seconds left in the countdown. It is set to 60 when the countdown starts and is decremented
     * on the UI thread once per tick.
     */
    public int cuteDownHasSendSmsTime;  //倒计时 时间
    public int clickLoginTime = 0; //点击登录次数
    /**
     * The captcha shows only when clickLoginTime is strictly greater than this value, so the sixth
     * counted attempt is the first to show it.
     */
    public final int LIMIT_LOGIN_ERROR_TIME = 5; //点击登录次数>5，显示图形验证码
    /**
     * Static and shared by all subclasses, keyed by class name. Only one instance per dialog class
     * is tracked, and showing a second instance of the same class replaces the first entry.
     */
    public static Map<String, BaseDialog> dialogMap = new ConcurrentHashMap<>();

    public AcBaseDialog(Context context) {
        super(context);
    }

    public AcBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be inflated first, because every init step below looks up views by
        // resource name.
        super.setContentView(layoutResID);
        // initNavView must run before initNavViewListener, which reads protocol_privacy_Cb and
        // agree_protocol_privacy_Tv and skips its wiring for whichever is still null.
        initNavView();
        initImgCodeVerifyView();
        initNavViewListener();
    }

    /**
     * 初始化 导航菜单
     */
    public void initNavView() {
        // Hides the agreement section and caches its layout in protocol_and_privacy_Ll.
        showProtocolAndPrivacy(false); //隐藏《用户协议》|《隐私政策》页面

        //勾选《用户协议》|《隐私政策》
        protocol_privacy_Cb = (CheckBox) bindingView("jy_sdk_protocol_privacyCb");
        //勾选《用户协议》|《隐私政策》
        agree_protocol_privacy_Tv = (TextView) bindingView("jy_sdk_agree_protocol_privacyTv");
    }

    /**
     * 初始化 导航菜单事件
     */
    public void initNavViewListener() {
        // Button visibility follows the remote app config. The nav bar and its placeholder are
        // shown when at least one of the two logins is enabled. For example, WeChat off and QQ on
        // hides only the WeChat icon and keeps the bar.
        boolean isOpenWxLogin = AppInfoHelper.getInstance().getAppInfo().isOpenWXLogin();  //是否开启【微信登录】
        boolean isOpenQqLogin = AppInfoHelper.getInstance().getAppInfo().isOpenQQLogin();  //是否开启【QQ登录】
        //是否开启【微信登录】
        activeViewVisible("jy_sdk_login_nav_view_wxIv", isOpenWxLogin ? View.VISIBLE : View.GONE);
        //是否开启【QQ登录】
        activeViewVisible("jy_sdk_login_nav_view_qqIv", isOpenQqLogin ? View.VISIBLE : View.GONE);
        //是否开启【占位】
        int isOpenNavView = isOpenWxLogin || isOpenQqLogin ? View.VISIBLE : View.GONE;
        activeViewVisible("jy_sdk_login_nav_view_Ll", isOpenNavView);  //导航菜单
        activeViewVisible("jy_sdk_login_nav_view_placeholderRl", isOpenNavView); //占位

        //游客登录
        bindingViewListener("jy_sdk_login_nav_view_visitorIv", view -> onVisitorLoginClick(view));
        //微信登录
        bindingViewListener("jy_sdk_login_nav_view_wxIv", view -> onWxLoginClick(view));
        //QQ登录
        bindingViewListener("jy_sdk_login_nav_view_qqIv", view -> onQqLoginClick(view));

        // Link ranges are found by searching the sentence for each title. indexOf returns -1 when
        // a title is absent, so the sentence resource must contain both titles verbatim for the
        // spans to have valid bounds.
        Activity activity = getContextActivity();
        String userAgreement_Protocol = ResourcesUtils.getStringFromResources(activity, "jy_sdk_user_agreement_protocol");  //《用户协议》
        String userAgreement_Privacy = ResourcesUtils.getStringFromResources(activity, "jy_sdk_user_agreement_privacy");  //《隐私政策》
        //同意 《用户协议》和《隐私政策》
        SpannableString spannableString = new SpannableString(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_agree_the_protocol_and_privacy"));
        int length_protocol = userAgreement_Protocol.length(); //长度  《用户协议》
        int length_privacy = userAgreement_Privacy.length(); //长度  《隐私政策》
        int index_Protocol = spannableString.toString().indexOf(userAgreement_Protocol);  //下标 开始位置
        int index_Privacy = spannableString.toString().indexOf(userAgreement_Privacy);  //下标 开始位置

        // Opens the agreement page, using the configured URL or, if that is empty, a default page
        // built from the related-company value. It then re-syncs the checkbox from config and the
        // stored choice.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String webTitle = ResourcesUtils.getStringFromResources(activity, "jy_sdk_user_agreement_protocol");
                String url = !isEmpty(AppInfoHelper.getInstance().getAppInfo().getUserAgreementUrl()) ?
                        AppInfoHelper.getInstance().getAppInfo().getUserAgreementUrl() :
                        String.format("https://docs.vendor.example/agreement/%s/index.html", AppInfoHelper.getInstance().getAppInfo().getRelatedCompany());
                showWebDialog(activity, webTitle, url);
                checkoutAgreementStatus();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link styling, such as the underline, and only overrides the
                // colour.
                super.updateDrawState(ds);
                //设置文本颜色
                ds.setColor(activity.getResources().getColor(ResourcesUtils.getColorId(activity, "jy_sdk_color_169bd5")));
            }
        }, index_Protocol, index_Protocol + length_protocol, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String webTitle = ResourcesUtils.getStringFromResources(activity, "jy_sdk_user_agreement_privacy");
                String url = !isEmpty(AppInfoHelper.getInstance().getAppInfo().getPrivacyPolicyUrl()) ?
                        AppInfoHelper.getInstance().getAppInfo().getPrivacyPolicyUrl() :
                        String.format("https://docs.vendor.example/privacy/%s/index.html", AppInfoHelper.getInstance().getAppInfo().getRelatedCompany());
                showWebDialog(activity, webTitle, url);
                checkoutAgreementStatus();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置文本颜色
                ds.setColor(activity.getResources().getColor(ResourcesUtils.getColorId(activity, "jy_sdk_color_169bd5")));
            }
        }, index_Privacy, index_Privacy + length_privacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (agree_protocol_privacy_Tv != null) {
            // Without LinkMovementMethod a TextView does not send taps to its ClickableSpans.
            agree_protocol_privacy_Tv.setMovementMethod(LinkMovementMethod.getInstance()); //开始响应点击事件
            //去除ClickableSpan单击事件的背景,避免点击的时候，背景变色
            agree_protocol_privacy_Tv.setHighlightColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_transparent")));
            agree_protocol_privacy_Tv.setText(spannableString);
        }

        //勾选《用户协议》|《隐私政策》存储sp
        if (protocol_privacy_Cb != null)
            protocol_privacy_Cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The choice is stored only when the agreement feature is enabled in config. When
                // it is disabled, checkoutAgreementStatus unchecks the box on every show, whatever
                // was stored.
                if (AppInfoHelper.getInstance().getAppInfo().isAgreementStatus())
                    SPUtils.getInstance(getBaseContext()).putBoolean(SPConstants.SP_HAS_AGREED_PROTOCOL_PRIVACY, isChecked);
            });
    }

    /**
     * 游客登录
     *
     * @param view
     */
    private void onVisitorLoginClick(View view) {
        // If the box is unchecked, a confirm dialog appears and this click ends here. Agreeing in
        // that dialog then calls visitorLogin, which repeats the login without a second agreement
        // check.
        if (!checkProtocolAndPrivacyIsAgreed(confirmView -> visitorLogin(confirmView)))
            return;

        showLoading();
        // A visitor login passes no third-party identity. The presenter receives only the context
        // and type code 6, and a presenter of any other type makes this a no-op after showLoading.
        if (mPresenter != null && mPresenter instanceof LoginPresenter) {
            ((LoginPresenter) mPresenter).login(getBaseContext(), null, null,
                    null, null, 6, null, null, null);
        }
    }

    /**
     * 同意协议后 游客登录
     *
     * @param view
     */
    private void visitorLogin(View view) {
        showLoading();
        if (mPresenter != null && mPresenter instanceof LoginPresenter) {
            ((LoginPresenter) mPresenter).login(getBaseContext(), null, null,
                    null, null, 6, null, null, null);
        }
    }

    /**
     * 微信登录
     */
    private void onWxLoginClick(View view) {
        // The same agreement gate as the visitor login. On agreement wxLogin runs the login
        // directly.
        if (!checkProtocolAndPrivacyIsAgreed(confirmView -> wxLogin(confirmView)))
            return;

        showLoading();
        // The flag lets onWindowFocusChanged hide the loading view once the WeChat app returns
        // focus to this dialog.
        isThirdLoginClick = true;
        // Login type 2 is passed on to the presenter on success, and is also the WeChat third type
        // for binding.
        AuthProxy.getInstance().loginWX(getBaseContext(), new InnerThirdLoginListener(2));
    }

    /**
     * 同意协议后 微信登录
     */
    private void wxLogin(View view) {
        showLoading();
        isThirdLoginClick = true;
        AuthProxy.getInstance().loginWX(getBaseContext(), new InnerThirdLoginListener(2));
    }

    /**
     * QQ登录
     *
     * @param view
     */
    private void onQqLoginClick(View view) {
        if (!checkProtocolAndPrivacyIsAgreed(confirmView -> qqLogin(confirmView)))
            return;

        // The QQ path mirrors the WeChat path with login type 3.
        showLoading();
        isThirdLoginClick = true;
        AuthProxy.getInstance().loginQQ(getBaseContext(), new InnerThirdLoginListener(3));
    }

    /**
     * 同意协议后 QQ登录
     *
     * @param view
     */
    private void qqLogin(View view) {
        showLoading();
        isThirdLoginClick = true;
        AuthProxy.getInstance().loginQQ(getBaseContext(), new InnerThirdLoginListener(3));
    }

    /**
     * 初始化 图形验证码
     */
    public void initImgCodeVerifyView() {
        // Hides the captcha block, which also caches imgcode_verify_Ll. The captcha view is then
        // looked up so later show calls can refresh its code.
        showImgCodeVerifyView(false);
        imgcode_verify_imgcodeView = findViewById(ResourcesUtils.getViewID(getBaseContext(), "jy_sdk_imgcode_verify_imgcodeView"));
    }

    /**
     * 根据配置刷新【用户协议】和【隐私政策】勾选状态
     */
    public void checkoutAgreementStatus() {
        if (protocol_privacy_Cb != null) {
            //默认勾选
            boolean hasAgreementStatus = AppInfoHelper.getInstance().getAppInfo().isAgreementStatus();  //是否开启用户协议弹窗
            // The box is checked only when the feature is enabled and the stored answer is true.
            // With nothing stored it defaults to true, so on first use the box starts checked
            // whenever the feature is on.
            boolean isAgreedAgreementStatus = hasAgreementStatus && SPUtils.getInstance(getBaseContext()).getBoolean(SPConstants.SP_HAS_AGREED_PROTOCOL_PRIVACY, true);
            protocol_privacy_Cb.setChecked(isAgreedAgreementStatus);
        }
    }

    /**
     * 检查【用户协议】和【隐私政策】是否勾选
     *
     * @param confirmClick 同意后的回调
     * @return 是否已勾选
     */
    public boolean checkProtocolAndPrivacyIsAgreed(View.OnClickListener confirmClick) {
        // A null checkbox means the layout has no agreement UI, and the check then passes. An
        // unchecked box shows the confirm dialog and makes the caller return without acting.
        if (protocol_privacy_Cb != null && !protocol_privacy_Cb.isChecked()) {
            Activity activity = getContextActivity();
            String userAgreement_Protocol = ResourcesUtils.getStringFromResources(activity, "jy_sdk_user_agreement_protocol");  //《用户协议》
            String userAgreement_Privacy = ResourcesUtils.getStringFromResources(activity, "jy_sdk_user_agreement_privacy");  //《隐私政策》
            // The confirm message gets the same two link spans as the inline sentence, with the
            // same rule that both titles must appear in it. These links do not re-sync the
            // checkbox.
            SpannableString spannableString = new SpannableString(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_protocol_and_privacy_confirm_msg"));
            int length_protocol = userAgreement_Protocol.length(); //长度  《用户协议》
            int length_privacy = userAgreement_Privacy.length(); //长度  《隐私政策》
            int index_Protocol = spannableString.toString().indexOf(userAgreement_Protocol);  //下标 开始位置
            int index_Privacy = spannableString.toString().indexOf(userAgreement_Privacy);  //下标 开始位置

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String webTitle = ResourcesUtils.getStringFromResources(activity, "jy_sdk_user_agreement_protocol");
                    String url = !isEmpty(AppInfoHelper.getInstance().getAppInfo().getUserAgreementUrl()) ?
                            AppInfoHelper.getInstance().getAppInfo().getUserAgreementUrl() :
                            String.format("https://docs.vendor.example/agreement/%s/index.html", AppInfoHelper.getInstance().getAppInfo().getRelatedCompany());
                    showWebDialog(activity, webTitle, url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文本颜色
                    ds.setColor(activity.getResources().getColor(ResourcesUtils.getColorId(activity, "jy_sdk_color_169bd5")));
                }
            }, index_Protocol, index_Protocol + length_protocol, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String webTitle = ResourcesUtils.getStringFromResources(activity, "jy_sdk_user_agreement_privacy");
                    String url = !isEmpty(AppInfoHelper.getInstance().getAppInfo().getPrivacyPolicyUrl()) ?
                            AppInfoHelper.getInstance().getAppInfo().getPrivacyPolicyUrl() :
                            String.format("https://docs.vendor.example/privacy/%s/index.html", AppInfoHelper.getInstance().getAppInfo().getRelatedCompany());
                    showWebDialog(activity, webTitle, url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文本颜色
                    ds.setColor(activity.getResources().getColor(ResourcesUtils.getColorId(activity, "jy_sdk_color_169bd5")));
                }
            }, index_Privacy, index_Privacy + length_privacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            new ConfirmDialog.Builder(getContextActivity())
                    .setTitle(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_protocol_and_privacy_confirm_tip"))
                    .setMsg(spannableString)
                    .setCancelText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_protocol_and_privacy_confirm_disagree"))
                    .setConfirmText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_protocol_and_privacy_confirm_agree"))
                    .setCancelCilck(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtils.e("不同意《用户协议》和《隐私政策》");
                            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_please_read_and_agree_the_protocol_and_privacy"));
                        }
                    })
                    .setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtils.d("同意《用户协议》和《隐私政策》");
                            // Checking the box fires its change listener, which stores the
                            // agreement when the feature is enabled, before the caller's deferred
                            // login runs.
                            if (protocol_privacy_Cb != null)
                                protocol_privacy_Cb.setChecked(true);
                            if (confirmClick != null)
                                confirmClick.onClick(v);
                        }
                    })
                    .build().show();
            // Returns false even after the dialog is shown. Any login continues only through
            // confirmClick.
            return false;
        }
        return true;
    }

    /**
     * 显示 《用户协议》|《隐私政策》 页面
     *
     * @param isShow {true：显示 | false：隐藏}
     */
    public boolean showProtocolAndPrivacy(boolean isShow) {
        // The layout is looked up once and cached. activeViewVisible hides it and returns the
        // found view, and a layout without this section makes the method return false.
        if (protocol_and_privacy_Ll == null)
            protocol_and_privacy_Ll = (LinearLayout) activeViewVisible("jy_sdk_protocol_and_privacyLl", View.GONE);
        if (protocol_and_privacy_Ll == null)
            return false;
        protocol_and_privacy_Ll.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return true;
    }

    /**
     * 显示 图形验证码
     *
     * @param isShow {true：显示 | false：隐藏}
     */
    public boolean showImgCodeVerifyView(boolean isShow) {
        if (imgcode_verify_Ll == null)
            imgcode_verify_Ll = (LinearLayout) activeViewVisible("jy_sdk_imgcode_verify_Ll", View.GONE);
        if (imgcode_verify_Ll == null)
            return false;
        // Both showing and hiding clear the typed captcha and draw a new code, so each time the
        // block appears it starts fresh.
        imgcode_verify_Ll.setVisibility(isShow ? View.VISIBLE : View.GONE);
        setText("jy_sdk_imgcode_verify_codeEt", "");  //清空图形验证码
        if (imgcode_verify_imgcodeView != null) {
            imgcode_verify_imgcodeView.updateCode();  // 更新图形验证码
        }
        return true;
    }

    /**
     * 显示WebView Dialog
     *
     * @param activity
     * @param title
     * @param url
     */
    public void showWebDialog(Activity activity, String title, String url) {
        // Marshals onto the UI thread, because dialog creation must happen there. A null activity
        // opens nothing.
        if (activity != null)
            activity.runOnUiThread(() -> openWebDialog(title, url, activity));
    }

    public WebViewDialog webViewDialog;

    private void openWebDialog(String title, String url, Activity activity) {
        // Only one web dialog can be open at a time. A second link tap is ignored until the
        // dismiss listener resets the field, and an empty title or URL opens nothing.
        if (webViewDialog == null && !isEmpty(title) && !isEmpty(url)) {
            webViewDialog = WebViewDialog.Builder.create(activity)
                    .setTitle(title)
                    .setUrl(url)
                    .build();
            webViewDialog.setOnDismissListener(dialog -> {
                webViewDialog = null;
            });
            webViewDialog.show();
        }
    }

    /**
     * 是否显示 图形验证码
     *
     * @return {true: 图形验证码显示 | false：图形验证码隐藏 }
     */
    public boolean isImgCodeShow() {
        if (imgcode_verify_Ll == null)
            return false;
        return imgcode_verify_Ll.getVisibility() == View.VISIBLE;
    }

    /**
     * 检查字符串是否为null或空字符串
     *
     * @param str
     * @return true:空
     */
    public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 手机号码验证
     *
     * @param mobile 手机号码
     * @return 是否为手机号码格式
     */
    public boolean isPhoneNumber(String mobile) {
        return RegexUtils.isMobileExact(mobile);
    }

    /**
     * 平台账号验证 eg:jy0123456789
     *
     * @param jyAccount
     * @return 是否为平台账号
     */
    public boolean isPlatformAccount(String jyAccount) {
        // The length check and digit loop reject most inputs before the regex runs. The regex then
        // also requires the prefix "jy". For example, "jy0123456789" passes, while "ab0123456789"
        // fails only at the regex.
        if (this.isEmpty(jyAccount))
            return false;
        //平台账号格式：jy0123456789
        if (jyAccount.length() != 12)
            return false;
        for (int i = 2; i < 12; i++) {
            if (!(jyAccount.charAt(i) >= '0' && jyAccount.charAt(i) <= '9'))
                return false;
        }
        Pattern pattern = Pattern.compile("^(jy)\\d{10}$");
        Matcher matcher = pattern.matcher(jyAccount);
        return matcher.matches();
    }

    /**
     * 发送验证码
     *
     * @param verifyCodeType
     * @param phoneEtUiId
     * @param sendCodeUiId
     * @param presenter
     */
    public void sendVerifyCode(int verifyCodeType, String phoneEtUiId, String sendCodeUiId, CoreBaseContract.CorePresenter presenter) {
        // While a countdown runs, repeated taps on the send button do nothing.
        if (hasSendSms)
            return;
        String phone = getText(phoneEtUiId).trim();

        /* 手机号码非空判断 */
        if (isEmpty(phone)) {
            ToastUtils.showToast(getContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_empty"));
            return;
        }

        /* 手机号码验证 */
        if (!isPhoneNumber(phone)) {
            ToastUtils.showToast(getContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_format_error"));
            return;
        }

        // The flag and countdown are set before the request goes out. The countdown therefore runs
        // even when presenter is null or the request later fails.
        hasSendSms = true;
        createCuteDownTime(phoneEtUiId, sendCodeUiId);

        if (presenter != null)
            presenter.sendVerifyCode(phone, verifyCodeType);
    }

    /**
     * 检查登录是否频繁
     *
     * @return
     */
    public boolean checkLoginIsFrequently() {
        //点击次数>LIMIT_LOGIN_ERROR_TIME次，显示图形验证码
        if (clickLoginTime > LIMIT_LOGIN_ERROR_TIME) {
            // This is reached from the sixth counted attempt onward. Each call redraws the captcha
            // code and clears the input.
            showImgCodeVerifyView(true);
            return true;
        }
        // Hiding also clears the input and redraws the code, so a caller below the limit always
        // leaves the captcha reset.
        showImgCodeVerifyView(false);
        return false;
    }

    /**
     * 检查图形验证码是否匹配
     *
     * @return
     */
    public boolean checkImgCodeIsMatch() {
        String imgcode = getText("jy_sdk_imgcode_verify_codeEt");
        if (isEmpty(imgcode)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_input_imgcode_empty"));
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillBefore(true);
            // Shakes the captcha row horizontally from -10 to +10 pixels over 125 ms to flag the
            // missing input.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, -10f, Animation.ABSOLUTE, 10f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
            translateAnimation.setDuration(125);
            animationSet.addAnimation(translateAnimation);
            if (imgcode_verify_Ll != null) {
                imgcode_verify_Ll.clearAnimation();
                imgcode_verify_Ll.startAnimation(animationSet);
            }
            return false;
        } else {
            // The comparison is exact and case-sensitive. If the captcha view is missing, any
            // non-empty input is accepted.
            if (imgcode_verify_imgcodeView != null && !imgcode.equals(imgcode_verify_imgcodeView.getVerificationCode())) {
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_imgcode_verify_error"));
                // A wrong entry consumes the code. The input is cleared and a new code is drawn,
                // so the user cannot retry the same one.
                setText("jy_sdk_imgcode_verify_codeEt", "");
                imgcode_verify_imgcodeView.updateCode();
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setFillBefore(true);
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, -10f, Animation.ABSOLUTE, 10f,
                        Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                translateAnimation.setDuration(125);
                animationSet.addAnimation(translateAnimation);
                if (imgcode_verify_Ll != null) {
                    imgcode_verify_Ll.clearAnimation();
                    imgcode_verify_Ll.startAnimation(animationSet);
                }
                return false;
            }
        }
        // On success the attempt counter resets to zero, so the captcha stays hidden until the
        // limit is exceeded again. The dialog position is then readjusted for the smaller layout.
        clickLoginTime = 0;
        showImgCodeVerifyView(false);
        adapterViewToScreen(getContextActivity());  //根据窗口，调整位置
        return true;
    }

    /**
     * 创建倒计时
     *
     * @param phoneEt
     * @param phoneSms
     */
    private void createCuteDownTime(String phoneEt, String phoneSms) {
        clearFocus(phoneEt);
        // The phone field stays locked during the countdown, so the number shown matches the one
        // the code was sent to.
        setViewEnabled(phoneEt, false);  //账号按钮是否可用
        // The label starts at 60 to match the initial counter value set below.
        setText(phoneSms, String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_has_send_verification_code"), 60));
        setTextColor(phoneSms, getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_666666")));

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread. View updates and the counter
                // decrement are therefore posted to the UI thread.
                Run.onUiAsync(() -> updateCountDown(phoneSms, phoneEt));
            }

            private void updateCountDown(String phoneSms, String phoneEt) {
                --cuteDownHasSendSmsTime;
                // Counting from 60, ticks 1 to 59 show 59 down to 1, and tick 60 reaches 0 and
                // calls clearCuteDownTime. That is about 60 seconds in total.
                if (cuteDownHasSendSmsTime > 0) {
                    setText(phoneSms, String.format(ResourcesUtils.getStringFromResources(getBaseContext(),
                            "jy_sdk_has_send_verification_code"), cuteDownHasSendSmsTime));
                    setTextColor(phoneSms, getBaseContext().getResources().getColor(
                            ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_666666")));
                } else {
                    clearCuteDownTime(phoneEt, phoneSms);
                }
            }
        };
        // The counter is set before scheduling. The first tick fires after a 1000 ms delay and
        // then every 1000 ms.
        cuteDownHasSendSmsTime = 60;
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * 清除倒计时
     *
     * @param phoneEt
     * @param phoneSms
     */
    public void clearCuteDownTime(String phoneEt, String phoneSms) {
        setViewEnabled(phoneEt, true);
        setText(phoneSms, ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_send_verification_code"));//获取验证码
        setTextColor(phoneSms, getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_169bd5")));

        // Cancelling stops future ticks. Resetting hasSendSms lets sendVerifyCode start a new
        // countdown.
        if (timer != null)
            timer.cancel();
        timer = null;
        hasSendSms = false;
    }

    public void clear(String key) {
        // Removes the single entry stored under key. An absent key leaves the map unchanged.
        if (dialogMap != null && dialogMap.containsKey(key)) {
            Iterator<Map.Entry<String, BaseDialog>> it = dialogMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, BaseDialog> entry = it.next();
                if (entry.getKey().equals(key)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    public void clearAll() {
        if (dialogMap != null) {
            // Dismissing an AcBaseDialog calls clear on its own key while this loop is iterating.
            // ConcurrentHashMap iterators tolerate that removal without throwing.
            Iterator<Map.Entry<String, BaseDialog>> it = dialogMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, BaseDialog> entry = it.next();
                BaseDialog dialog = entry.getValue();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns here after the user leaves the WeChat or QQ app. This is the point to stop
        // the spinner started by a third-party login click.
        if (hasFocus) {
            //关闭第三方登录loading
            if (isThirdLoginClick) {
                isThirdLoginClick = false;
                hideLoading();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Re-syncs the checkbox on every show, because config or the stored choice may have
        // changed since the dialog was last visible.
        checkoutAgreementStatus();  //刷新【用户协议】和【隐私政策】勾选状态
        if (dialogMap != null) {
            dialogMap.put(getClass().getName(), this);
        }
    }

    @Override
    public void dismiss() {
        // Stops any running countdown so no tick updates views after dismissal, and unlocks
        // sendVerifyCode for the next show.
        super.dismiss();
        clear(getClass().getName());
        if (timer != null) {
            timer.cancel();
            timer = null;
            hasSendSms = false;
        }
    }

    /**
     * 第三方登录回调事件
     */
    public class InnerThirdLoginListener implements ThirdLoginListener {

        /**
         * Forwarded as the login type, and mapped to the third type when binding.
         */
        public int loginType;  //{2：微信登录 | 3：QQ登录}

        public InnerThirdLoginListener(int loginType) {
            this.loginType = loginType;
        }

        /**
         * 回调成功
         *
         * @param thirdInfo 第三方登录返回的用户信息
         */
        @Override
        public void onSuccess(Bundle thirdInfo) {
            LogUtils.d("第三方登录成功：" + thirdInfo.toString());
            // Reads the openid, unionid, nickname and headimgurl keys from the bundle and passes
            // them on as the third-party identity.
            String openid = thirdInfo.getString("openid");
            String unionid = thirdInfo.getString("unionid");
            String nickName = thirdInfo.getString("nickname");
            String headimgurl = thirdInfo.getString("headimgurl");

            if (mPresenter != null) {
                if (mPresenter instanceof LoginPresenter) {
                    ((LoginPresenter) mPresenter).login(getBaseContext(), openid, unionid,
                            nickName, headimgurl, loginType, null, null, null);
                } else if (mPresenter instanceof BindingAccountPresenter) {
                    // Maps 2 to 2 and 3 to 3. Any other loginType falls back to 2.
                    int thirdType = 2;  //默认微信 = 2
                    if (loginType == 2) {
                        thirdType = 2;  //微信
                    } else if (loginType == 3) {
                        thirdType = 3;  //QQ
                    }
                    ((BindingAccountPresenter) mPresenter).binding(thirdType,
                            0, null, null, openid, unionid, nickName, headimgurl);
                }
            }
        }

        /**
         * 回调失败
         *
         * @param code
         * @param msg
         */
        @Override
        public void onFailure(int code, String msg) {
            LogUtils.e("第三方登录失败：code：" + code + " | msg：" + msg);
            // The provider's message is shown to the user. The failure is then passed to whichever
            // global result listener matches the current presenter.
            ToastUtils.showToast(getBaseContext(), msg);
            if (mPresenter != null) {
                if (mPresenter instanceof LoginPresenter) {
                    LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                    if (loginListener != null)
                        loginListener.onLoginFailure(code, msg);
                } else if (mPresenter instanceof BindingAccountPresenter) {
                    BindingListener bindingListener = ResultCallback.getInstance().getBindingListener();
                    if (bindingListener != null)
                        bindingListener.onBindingFailure(code, msg);
                }
            }
        }

        /**
         * 取消
         */
        @Override
        public void onCancel() {
            LogUtils.i("第三方登录取消");
            // A cancel is reported only when logging in. The binding listener gets no cancel
            // callback.
            if (mPresenter != null)
                if (mPresenter instanceof LoginPresenter) {
                    LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                    if (loginListener != null)
                        loginListener.onLoginCancel();
                }
        }

        /**
         * 结束
         */
        @Override
        public void onFinish() {
            LogUtils.i("第三方登录结束");
            // Ends a failed or cancelled third-party attempt. Clearing the flag keeps a later
            // focus change from hiding an unrelated loading view.
            hideLoading();
            isThirdLoginClick = false;
        }
    }
}
