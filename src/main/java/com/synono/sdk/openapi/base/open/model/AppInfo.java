/*
 * Plain holder of application settings: login-method switches, agreement links and their default,
 * related company data, a support contact and the identity verification rule, each exposed as a
 * public field and through a getter.
 */
package com.synono.sdk.openapi.base.open.model;

/**
 * 应用配置信息（来自SDK配置文件）
 */
public class AppInfo {

    public boolean openWXLogin;
    public boolean openQQLogin;
    public boolean openVisitorLogin;
    /**
     * 是否默认勾选用户协议（并记住勾选状态）
     */
    public boolean agreementStatus;
    public String userAgreementUrl;
    public String privacyPolicyUrl;
    public String relatedCompany;
    public String relatedCompanyName;
    public String kefuQQ;
    /**
     * 实名认证规则：0 不弹出，1 可关闭，其它 强制
     */
    public int realnameSubmitRule;

    public boolean isOpenWXLogin() {
        return openWXLogin;
    }

    public boolean isOpenQQLogin() {
        return openQQLogin;
    }

    public boolean isOpenVisitorLogin() {
        return openVisitorLogin;
    }

    public boolean isAgreementStatus() {
        return agreementStatus;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getRelatedCompany() {
        return relatedCompany;
    }

    public String getRelatedCompanyName() {
        return relatedCompanyName;
    }

    public String getKefuQQ() {
        return kefuQQ;
    }

    /**
     * Any value other than 0 or 1, negatives included, falls into the forced case described on the
     * field.
     */
    public int getRealnameSubmitRule() {
        return realnameSubmitRule;
    }
}
