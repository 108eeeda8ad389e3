/*
 * Holds one backend feature switch as raw strings: key, on/off status, game versions, a validity
 * window in seconds, a daily time window, and an area list with its include/exclude type. Every
 * value, numbers included, is kept as text, so the code that decides whether the switch applies
 * has to parse them itself and cope with null or badly formed values. Only some fields have
 * getters; id, pid, key, description and chance are read through the public fields.
 */
package com.synono.sdk.openapi.union;

/**
 * 后台功能开关信息
 */
public class FuncSwitchInfo {

    public String id;
    public String pid;
    public String key;// 功能开关key
    public String description;// 描述
    public String status;// 开关状态（1：开启）
    /**
     * One comma-separated string such as "1.0.2,1.0.3"; splitting and comparing against the game
     * version is left to the caller.
     */
    public String versions;// 生效的游戏版本（逗号分隔）
    public String chance;
    /**
     * A seconds count held as text; together with effectTo it bounds when the switch can apply,
     * and either may be null.
     */
    public String effectFrom;// 有效期开始（秒）
    public String effectTo;// 有效期结束（秒）
    public String enabledFrom;// 每日生效开始时间
    public String enabledTo;// 每日生效结束时间
    public String area;// 地区配置
    /**
     * Tells how to read the area string; per the field note, "0" turns the listed areas into an
     * exclusion list.
     */
    public String areaType;// 地区类型（0：排除所列地区）

    public void setId(String id) {
        this.id = id;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public void setChance(String chance) {
        this.chance = chance;
    }

    public String getEffectFrom() {
        return effectFrom;
    }

    public void setEffectFrom(String effectFrom) {
        this.effectFrom = effectFrom;
    }

    public String getEffectTo() {
        return effectTo;
    }

    public void setEffectTo(String effectTo) {
        this.effectTo = effectTo;
    }

    public String getEnabledFrom() {
        return enabledFrom;
    }

    public void setEnabledFrom(String enabledFrom) {
        this.enabledFrom = enabledFrom;
    }

    public String getEnabledTo() {
        return enabledTo;
    }

    public void setEnabledTo(String enabledTo) {
        this.enabledTo = enabledTo;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaType() {
        return areaType;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }
}
