/*
 * Starts the device identifier library and records OAID support in the OAIDManager singleton.
 * getDeviceIds initializes the library with this object as its listener. A recognized error code
 * returned by that init marks OAID unsupported and stores the code. Separately, the OnSupport
 * callback sets the support flag and passes the OAID to the AppIdsUpdater given at construction.
 */
package com.synono.sdk.oaid.helper;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.synono.sdk.oaid.manager.OAIDManager;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

/**
 * 读取OAID的辅助类
 */
public class MiitHelper implements IIdentifierListener {

    /**
     * May be null; then OnSupport only updates the support flag.
     */
    public AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    /**
     * 获取设备唯一标识符
     *
     * @param context 上下文
     */
    public void getDeviceIds(Context context) {
        // This object is passed as the listener, so OnSupport may be invoked as a result of this
        // call.
        int errCode = initMdidSdk(context);
        // 初始化返回的错误码均标记为不支持OAID
        if (errCode == 1008612) {
            OAIDManager.getInstance().setIsSupportOaid(false, errCode);
        } else if (errCode == 1008613) {
            OAIDManager.getInstance().setIsSupportOaid(false, errCode);
        } else if (errCode == 1008611) {
            OAIDManager.getInstance().setIsSupportOaid(false, errCode);
        } else if (errCode == 1008614) {
            OAIDManager.getInstance().setIsSupportOaid(false, errCode);
        } else if (errCode == 1008615) {
            OAIDManager.getInstance().setIsSupportOaid(false, errCode);
        }

        // Every code is logged. A code outside the five checked above leaves the manager's flag
        // and error code as they were.
        LogUtils.d("adid return value: " + errCode);
    }

    /**
     * 调用MdidSdkHelper初始化
     *
     * @param context 上下文
     * @return errCode
     */
    private int initMdidSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    /**
     * 获取设备信息回调,支持OAID返回true
     *
     * @param isSupport  是否支持OAID
     * @param idSupplier 标识符提供者
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // A null supplier returns before the flag is touched, so the manager keeps its earlier
        // state and no id is delivered.
        if (idSupplier == null) {
            return;
        }
        OAIDManager.getInstance().setIsSupportOaid(isSupport);
        // Starts empty so that, if getOAID throws, the listener still receives "".
        String oaid = "";
        try {
            oaid = idSupplier.getOAID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (_listener != null) {
            _listener.OnIdsAvalid(oaid);
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }
}
