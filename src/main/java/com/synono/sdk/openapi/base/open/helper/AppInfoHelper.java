package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.model.AppInfo;

/**
 * 应用配置信息管理类
 */
public class AppInfoHelper {

    public volatile static AppInfoHelper instance;

    private AppInfo appInfo;

    public static AppInfoHelper getInstance() {
        if (instance == null) {
            synchronized (AppInfoHelper.class) {
                if (instance == null) {
                    instance = new AppInfoHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取应用配置信息（首次调用时根据SDK配置生成，不会为null）
     */
    public synchronized AppInfo getAppInfo() {
        if (appInfo == null) {
            SDKConfigHelper config = SDKConfigHelper.getInstance();
            AppInfo info = new AppInfo();
            info.openWXLogin = isOn(config.getSDKConfigValue("open_wx_login"));
            info.openQQLogin = isOn(config.getSDKConfigValue("open_qq_login"));
            info.openVisitorLogin = isOn(config.getSDKConfigValue("open_visitor_login"));
            info.agreementStatus = isOn(config.getSDKConfigValue("agreement_status"));
            info.userAgreementUrl = config.getSDKConfigValue("user_agreement_url");
            info.privacyPolicyUrl = config.getSDKConfigValue("privacy_policy_url");
            info.relatedCompany = config.getSDKConfigValue("related_company");
            info.relatedCompanyName = config.getSDKConfigValue("related_company_name");
            info.kefuQQ = config.getSDKConfigValue("kefu_qq");
            try {
                info.realnameSubmitRule = Integer.parseInt(config.getSDKConfigValue("realname_submit_rule"));
            } catch (NumberFormatException e) {
                info.realnameSubmitRule = 0;
            }
            appInfo = info;
        }
        return appInfo;
    }

    private static boolean isOn(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
