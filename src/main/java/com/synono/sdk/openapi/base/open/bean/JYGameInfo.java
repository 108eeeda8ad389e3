/*
 * A plain holder for a user's, server's and role's identity and levels, passed around as one
 * object. All fields are public, but only the two creation times have setters, so the other fields
 * are filled by direct assignment. Each getter just returns its field.
 */
package com.synono.sdk.openapi.base.open.bean;

/**
 * 游戏角色相关信息（创建时间为10位秒级时间戳，0 表示未知）
 */
public class JYGameInfo {

    public String user_id;
    public String user_name;
    public int user_level;
    public long user_create_time;
    public String server_id;
    public String server_name;
    public String role_id;
    public String role_name;
    public int role_level;
    public long role_create_time;
    public int vip_level;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getUser_level() {
        return user_level;
    }

    public long getUser_create_time() {
        return user_create_time;
    }

    /**
     * The setter stores the value as given; nothing here checks that it is a seconds timestamp or
     * 0.
     */
    public void setUser_create_time(long user_create_time) {
        this.user_create_time = user_create_time;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public int getRole_level() {
        return role_level;
    }

    public long getRole_create_time() {
        return role_create_time;
    }

    public void setRole_create_time(long role_create_time) {
        this.role_create_time = role_create_time;
    }

    public int getVip_level() {
        return vip_level;
    }
}
