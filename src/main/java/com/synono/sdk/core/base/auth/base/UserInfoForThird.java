/*
 * Turns a third-party login reply into one user record: WeChat-style JSON text or a QQ-style JSON
 * object fills the public fields and sets fromId to "1" or "2", and the same instance is returned,
 * or null when the reply does not report success.
 */
package com.synono.sdk.core.base.auth.base;

import org.json.JSONObject;

public class UserInfoForThird {
    /**
     * Fields start as empty strings, so any field a parser does not set reads as "" rather than
     * null.
     */
    public String fromId = "";
    public String unionid = "";
    public String openid = "";
    public String nickname = "";
    public String headimgurl = "";
    public String sex = "";
    public String country = "";
    public String province = "";
    public String city = "";
    public String userInfo = "";

    public UserInfoForThird initForWX(String jsonStr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);
        // A missing code defaults to -1 and fails, so success needs code 0, a data object and a
        // non-empty openid.
        if (jsonObject.optInt("code", -1) == 0
                && jsonObject.optJSONObject("data") != null
                && !jsonObject.optJSONObject("data").optString("openid", "").equals("")) {//成功
            fromId = "1";
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            nickname = jsonObjectData.optString("nickname");
            unionid = jsonObjectData.optString("unionid");
            openid = jsonObjectData.optString("openid");
            headimgurl = jsonObjectData.optString("headimgurl");
            sex = jsonObjectData.optString("sex");
            country = jsonObjectData.optString("country");
            province = jsonObjectData.optString("province");
            city = jsonObjectData.optString("city");
            userInfo = jsonObjectData.toString();
            return this;
        }
        return null;
    }

    public UserInfoForThird initForQQ(JSONObject jsonObject, String openid, String unionid) throws Exception {
        // A missing ret counts as failure; openid and unionid come from the caller, not this JSON,
        // and sex, country, province and city keep their previous values.
        if (jsonObject.optInt("ret", -1) == 0) {//成功
            fromId = "2";
            nickname = jsonObject.optString("nickname");
            this.openid = openid;
            this.unionid = unionid;
            headimgurl = jsonObject.optString("figureurl_2");
            userInfo = jsonObject.toString();
            return this;
        }
        return null;
    }
}
