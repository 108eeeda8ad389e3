/*
 * Submits a real-name check. realNameAuth puts the name and identity number into a map and sends
 * it through the injected CommonApiManager. It then tells the view realNameAuthSendSuccess or
 * realNameAuthSendFail, with showLoading before and hideLoading from onFinish. The response map is
 * not read on success, and cancelRealNameAuth forwards to the manager's cancel.
 */
package com.synono.sdk.core.account.presenter;

import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.contract.RealNameAuthContract;
import com.synono.sdk.core.account.presenter.base.CoreBasePresenter;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证Presenter
 */
public class RealNameAuthPresenter extends CoreBasePresenter<RealNameAuthContract.View> implements RealNameAuthContract.Presenter {
    /**
     * Set by the constructor rather than taken from CommonApiManager.getInstance(), unlike
     * LoginPresenter.
     */
    public CommonApiManager mCommonApiManager;

    public RealNameAuthPresenter(CommonApiManager commonApiManager) {
        this.mCommonApiManager = commonApiManager;
    }

    @Override
    public void realNameAuth(String name, String identityCode) {
        if (mView != null) {
            mView.showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("id_number", identityCode);

        mCommonApiManager.realNameAuth(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> model) {
                if (mView != null) {
                    mView.realNameAuthSendSuccess();
                }
            }

            @Override
            public void onFailure(int code, Throwable e) {
                if (mView != null) {
                    // Only the code and exception message reach the view; no listener is notified
                    // here.
                    mView.realNameAuthSendFail(code, e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }
        });
    }

    @Override
    public void cancelRealNameAuth() {
        mCommonApiManager.cancelRealNameAuth();
    }
}
