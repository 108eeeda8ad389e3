/*
 * Models the logged-in user and converts it in both directions: createUserInfo reads a flat string
 * map from a server response into fields, and createUserData writes the fields back out as a JSON
 * string for the game. Absent map keys leave string fields null, while the outgoing JSON turns
 * every null into an empty string, so the two forms are not symmetric. localLoginType is never
 * read from the map; it always comes from the caller.
 */
package com.synono.sdk.openapi.base.open.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户信息
 */
public class UserInfo {

    public String userId;
    public String token;
    public String mobile;
    public String avatar;
    public String nickname;
    public String wxOpenId;
    public String wxUnionId;
    public String qqOpenId;
    public String qqUnionId;
    public boolean visitor;
    /**
     * 实名状态：0 待填写，2 审核不通过，3 已通过
     */
    public int realNameAuthStatus;
    /**
     * 本地登录方式：2 微信，3 QQ，4 账号，5 手机号，6 游客/快速注册
     */
    public int localLoginType;

    /**
     * 根据服务器返回数据创建用户信息
     *
     * @param localLoginType 本地登录方式
     * @param data           服务器返回的data
     */
    public static UserInfo createUserInfo(int localLoginType, Map<String, String> data) {
        UserInfo info = new UserInfo();
        info.localLoginType = localLoginType;
        // With a null map only localLoginType is set; strings stay null, visitor stays false and
        // the status stays 0.
        if (data == null) {
            return info;
        }
        info.userId = data.get("user_id");
        info.token = data.get("token");
        info.mobile = data.get("mobile");
        info.avatar = data.get("avatar");
        info.nickname = data.get("nickname");
        info.wxOpenId = data.get("wx_open_id");
        info.wxUnionId = data.get("wx_union_id");
        info.qqOpenId = data.get("qq_open_id");
        info.qqUnionId = data.get("qq_union_id");
        String visitor = data.get("is_visitor");
        // Only "1" or a case-insensitive "true" mark a visitor; "0", "yes", null or a missing key
        // all give false.
        info.visitor = "1".equals(visitor) || "true".equalsIgnoreCase(visitor);
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for text like
            // "abc", so a missing or malformed status both end up as 0.
            info.realNameAuthStatus = Integer.parseInt(data.get("real_name_auth_status"));
        } catch (NumberFormatException e) {
            info.realNameAuthStatus = 0;
        }
        return info;
    }

    /**
     * 生成回调给游戏的用户信息JSON
     */
    public static String createUserData(UserInfo info) {
        // LinkedHashMap keeps the keys in insertion order in the output; for a null info the map
        // stays empty and the result is "{}".
        Map<String, Object> data = new LinkedHashMap<>();
        if (info != null) {
            data.put("user_id", nullToEmpty(info.userId));
            data.put("token", nullToEmpty(info.token));
            data.put("mobile", nullToEmpty(info.mobile));
            data.put("avatar", nullToEmpty(info.avatar));
            data.put("nickname", nullToEmpty(info.nickname));
            data.put("wx_open_id", nullToEmpty(info.wxOpenId));
            data.put("wx_union_id", nullToEmpty(info.wxUnionId));
            data.put("qq_open_id", nullToEmpty(info.qqOpenId));
            data.put("qq_union_id", nullToEmpty(info.qqUnionId));
            // Booleans and ints stay typed, so the JSON holds e.g. "is_visitor":false and
            // "login_type":6 rather than quoted strings.
            data.put("is_visitor", info.visitor);
            data.put("real_name_auth_status", info.realNameAuthStatus);
            data.put("login_type", info.localLoginType);
        }
        return new JSONObject(data).toString();
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getWXOpenId() {
        return wxOpenId;
    }

    public String getWXUnionId() {
        return wxUnionId;
    }

    public String getQQOpenId() {
        return qqOpenId;
    }

    public String getQQUnionId() {
        return qqUnionId;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public int getRealNameAuthStatus() {
        return realNameAuthStatus;
    }

    public int getLocalLoginType() {
        return localLoginType;
    }

    @Override
    public String toString() {
        // Leaves out token, avatar and the union ids.
        return "UserInfo{userId=" + userId + ", mobile=" + mobile + ", nickname=" + nickname
                + ", visitor=" + visitor + ", realNameAuthStatus=" + realNameAuthStatus
                + ", localLoginType=" + localLoginType + ", wxOpenId=" + wxOpenId + ", qqOpenId=" + qqOpenId + "}";
    }
}
