/*
 * Holds one backend game notice with the rules that decide whether it is shown: status, area and
 * area type, a validity window in seconds, a daily time window, uuid black and white lists, target
 * versions, daily and total display caps, and user type. All values are strings with getters only
 * and no setters, so the object is filled through its public fields and the filtering code parses
 * every number and list itself.
 */
package com.synono.sdk.openapi.union;

/**
 * 后台配置的游戏公告（公告筛选的数据源）
 */
public class GameNoticeBean {

    public String id;
    public String name;// 名称
    public String content;// 内容
    public String webUrl;// 跳转地址
    public String extraInfo;// 其余参数
    public String status;// 状态（1：开启）
    public String area;// 地区配置
    public String areaType;// 地区类型（0：排除所列地区）
    public String effectFrom;// 有效期开始（秒）
    public String effectTo;// 有效期结束（秒）
    public String enabledFrom;// 每日生效开始时间
    public String enabledTo;// 每日生效结束时间
    public String uuidBlacklist;// uuid黑名单（逗号分隔）
    public String uuidWhitelist;// uuid白名单（逗号分隔）
    public String versions;// 生效的游戏版本（逗号分隔）
    /**
     * A count held as text where "0" means no cap; on the same rule totalLimit caps how many times
     * the notice is shown over all time.
     */
    public String dailyLimit;// 每日展示上限（0：不限）
    public String totalLimit;// 总展示上限（0：不限）
    /**
     * Null or "2" means any user, "1" only users activated today and "0" only users activated on
     * an earlier day.
     */
    public String userType;// 用户类型（2或空：不限；1：当天激活；0：非当天激活）

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getStatus() {
        return status;
    }

    public String getArea() {
        return area;
    }

    public String getAreaType() {
        return areaType;
    }

    public String getEffectFrom() {
        return effectFrom;
    }

    public String getEffectTo() {
        return effectTo;
    }

    public String getEnabledFrom() {
        return enabledFrom;
    }

    public String getEnabledTo() {
        return enabledTo;
    }

    public String getUuidBlacklist() {
        return uuidBlacklist;
    }

    public String getUuidWhitelist() {
        return uuidWhitelist;
    }

    public String getVersions() {
        return versions;
    }

    public String getDailyLimit() {
        return dailyLimit;
    }

    public String getTotalLimit() {
        return totalLimit;
    }

    public String getUserType() {
        return userType;
    }
}
