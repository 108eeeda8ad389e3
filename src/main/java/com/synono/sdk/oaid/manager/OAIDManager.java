/*
 * Process-wide holder for OAID state, created lazily. initOAID initializes the library entry, then
 * runs MiitHelper, which writes the support flag and error code through the setters and the id
 * through appIdsUpdater. Until those writes happen, readers see the defaults: an empty id,
 * supported, and -1.
 */
package com.synono.sdk.oaid.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.synono.sdk.oaid.helper.MiitHelper;

/**
 * 管理OAID
 */
public class OAIDManager {

    /**
     * volatile lets the second null check and the returned reference see a fully constructed
     * instance.
     */
    public static volatile OAIDManager manager;
    public String oaid = "";
    public boolean isSupportOaid = true;
    public int errorCode = -1;

    /**
     * Writes the id directly into this manager's oaid field; initOAID hands it to MiitHelper.
     */
    public MiitHelper.AppIdsUpdater appIdsUpdater = new MiitHelper.AppIdsUpdater() {
        @Override
        public void OnIdsAvalid(String id) {
            oaid = id;
        }
    };

    public static OAIDManager getInstance() {
        if (manager == null) {  // 第一次检测
            synchronized (OAIDManager.class) { // 加锁
                if (manager == null) {  // 第二次检测
                    manager = new OAIDManager();
                }
            }
        }
        return manager;
    }

    public void initOAID(Context context) {
        try {
            // A failure is printed and ignored, and the helper still runs.
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 获取OAID
        MiitHelper helper = new MiitHelper(appIdsUpdater);
        helper.getDeviceIds(context);
    }

    public String getOaid() {
        // Maps both null and empty to "", so callers never get null.
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        } else {
            return "";
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * OAID是否支持
     *
     * @return 是否支持OAID
     */
    public boolean isSupportOaid() {
        return isSupportOaid;
    }

    /**
     * Leaves errorCode unchanged, so a code stored by the two-argument setter survives a later
     * support callback.
     */
    public void setIsSupportOaid(boolean isSupportOaid) {
        this.isSupportOaid = isSupportOaid;
    }

    public void setIsSupportOaid(boolean isSupportOaid, int errorCode) {
        this.isSupportOaid = isSupportOaid;
        this.errorCode = errorCode;
    }

}
