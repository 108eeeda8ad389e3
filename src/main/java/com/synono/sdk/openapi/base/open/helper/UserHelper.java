package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * 当前登录用户管理类
 */
public class UserHelper {

    public volatile static UserHelper instance;

    private volatile UserInfo currentUserInfo;

    public static UserHelper getInstance() {
        if (instance == null) {
            synchronized (UserHelper.class) {
                if (instance == null) {
                    instance = new UserHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前登录用户（未登录时为null）
     */
    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        this.currentUserInfo = userInfo;
    }
}
