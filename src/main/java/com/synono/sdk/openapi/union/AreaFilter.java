/*
 * Holds two string-to-string code tables, one for provinces and one for cities; both stay null
 * until their setters run, and each getter hands back the very map that was stored.
 */
package com.synono.sdk.openapi.union;

import java.util.Map;

/**
 * 地区过滤配置（省份、城市编码表）
 */
public class AreaFilter {

    public Map<String, String> provinceMap;// 省份编码表
    public Map<String, String> cityMap;// 城市编码表

    public Map<String, String> getProvinceMap() {
        return provinceMap;
    }

    public void setProvinceMap(Map<String, String> provinceMap) {
        this.provinceMap = provinceMap;
    }

    public Map<String, String> getCityMap() {
        return cityMap;
    }

    public void setCityMap(Map<String, String> cityMap) {
        this.cityMap = cityMap;
    }
}
