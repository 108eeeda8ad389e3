/*
 * Carries a location looked up from the IP address as four strings: province and city codes and
 * names. Only the codes have getters; the names are written through setters and read through the
 * public fields.
 */
package com.synono.sdk.openapi.union;

/**
 * 所在地区信息（根据IP查询）
 */
public class AreaInfo {

    public String provinceCode;// 省份编码
    public String provinceName;// 省份名称
    public String cityCode;// 城市编码
    public String cityName;// 城市名称

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
