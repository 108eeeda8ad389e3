/*
 * Lazily created process-wide holder for the game info and three device identifiers used when
 * reporting. getInstance uses double-checked locking on the volatile field, so concurrent first
 * calls end with one shared object; the setters and public fields are plain, unsynchronized writes
 * and reads.
 */
package com.synono.sdk.openapi.union;

import com.synono.sdk.openapi.base.open.bean.JYGameInfo;

/**
 * 保存上报所用的游戏信息与设备标识
 */
public class BiGameCallbacks {

    /**
     * Public and non-final, so code outside can replace or clear the singleton; the next
     * getInstance after it is set to null creates a fresh, empty one.
     */
    public volatile static BiGameCallbacks instance;

    public JYGameInfo gameInfo;// 游戏相关信息
    public String imei;
    public String uuid;
    public String androidId;

    public static BiGameCallbacks getInstance() {
        if (instance == null) {
            synchronized (BiGameCallbacks.class) {
                if (instance == null) {
                    instance = new BiGameCallbacks();
                }
            }
        }
        return instance;
    }

    public void setGameInfo(JYGameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }
}
