/*
 * Sends a verification-code request for a mobile number and reports the outcome to the attached
 * view. Every request map first passes through assignBaseParams, which adds the pid, uuid,
 * timestamp and sign fields shared by requests. The result callbacks check mView for null, so a
 * response that arrives while no view is set is dropped.
 */
package com.synono.sdk.core.account.presenter.base;

import android.content.Context;

import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.contract.base.CoreBaseContract;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.presenter.IBasePresenter;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.MD5Utils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.UUIDUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic over the view type, so subclasses inherit sendVerifyCode and assignBaseParams for their
 * own view contracts.
 */
public class CoreBasePresenter<T extends CoreBaseContract.CoreView> extends IBasePresenter<T> implements CoreBaseContract.CorePresenter<T> {

    @Override
    public void sendVerifyCode(String mobile, int purpose) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("purpose", String.valueOf(purpose));

        // The map goes through assignBaseParams first, so the request carries the signature fields
        // as well as mobile and purpose.
        CommonApiManager.getInstance().sendVerifyCode(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringMap) {
                if (mView != null) {
                    mView.sendVerifyCodeSuccess();
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                if (mView != null) {
                    // The error code is passed unchanged; the message is whatever the throwable
                    // holds, which may be null.
                    mView.sendVerifyCodeFail(code, throwable.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Adds four fields in place and returns the same map; a null map is returned as null with
     * nothing added.
     */
    public Map<String, String> assignBaseParams(Map<String, String> params) {
        if (params != null) {
            Context context = AppUtils.getContext();
            String pid = SDKConfigHelper.getInstance().getSDKConfigValue("pid");
            String uuid = UUIDUtils.getUUID(context);
            long createTime = TimeUtils.getTimeStamp();
            // The string to hash is pid, uuid, a fixed string and the timestamp joined in that
            // order; the same createTime is sent as "t", so sign and t always match.
            String signStr = pid + uuid + "YOUR_SIGN_SALT" + createTime;
            String sign = MD5Utils.getMD5Str(signStr);
            // put replaces any value the caller already gave for pid, uuid, t or sign.
            params.put("pid", pid);
            params.put("uuid", uuid);
            params.put("t", String.valueOf(createTime));
            params.put("sign", sign);
        }
        return params;
    }

}
