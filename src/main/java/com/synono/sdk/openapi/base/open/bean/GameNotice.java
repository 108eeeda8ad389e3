/*
 * A plain holder for one notice's fields. Its setters only assign, and since all fields are public
 * and there are no getters, readers access the fields directly.
 */
package com.synono.sdk.openapi.base.open.bean;

/**
 * 游戏公告（筛选后回调给游戏）
 */
public class GameNotice {

    public int id;
    public String name;
    public String content;
    public String web_url;// 公告的跳转地址
    public String extra_info;// 其余参数
    /**
     * Values other than 1 get no handling in this class.
     */
    public int status;// 1 展示

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
