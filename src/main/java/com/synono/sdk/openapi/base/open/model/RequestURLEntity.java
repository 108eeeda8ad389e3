/*
 * Mutable pair of a stored report URL and the time it was cached, both kept as strings so they can
 * be saved and sent again later.
 */
package com.synono.sdk.openapi.base.open.model;

/**
 * 待补传的上报请求（url与缓存时间均为加密串）
 */
public class RequestURLEntity {

    public String requestURL;
    public String cacheTime;

    public String getRequestURL() {
        return requestURL;
    }

    public void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }

    public String getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(String cacheTime) {
        this.cacheTime = cacheTime;
    }
}
