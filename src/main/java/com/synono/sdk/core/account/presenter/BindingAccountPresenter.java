/*
 * Binds a phone number, WeChat or QQ account to the current user. binding picks an endpoint by
 * type, sends one shared parameter map through the injected BindingApiManager, and relays the
 * result to the attached view. The view gets showLoading first. It then gets bindingSuccess with a
 * rebuilt UserInfo, or bindingFail with the error code and message, and hideLoading from onFinish.
 * Every view call is skipped while mView is null.
 */
package com.synono.sdk.core.account.presenter;

import com.synono.sdk.core.account.api.BindingApiManager;
import com.synono.sdk.core.account.contract.BindingAccountContract;
import com.synono.sdk.core.account.presenter.base.CoreBasePresenter;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户绑定Presenter
 */
public class BindingAccountPresenter extends CoreBasePresenter<BindingAccountContract.View> implements BindingAccountContract.Presenter {
    /**
     * Injected through the constructor; binding uses it for every request.
     */
    public BindingApiManager mBindingApiManager;

    /**
     * 绑定手机号
     */
    public final int BINDING_TYPE_OF_MOBILE = 1;
    /**
     * 绑定微信
     */
    public final int BINDING_TYPE_OF_WX = 2;
    /**
     * 绑定QQ
     */
    public final int BINDING_TYPE_OF_QQ = 3;

    public BindingAccountPresenter(BindingApiManager bindingApiManager) {
        this.mBindingApiManager = bindingApiManager;
    }

    @Override
    public void binding(int type, int purpose, String phoneNumber, String verCode, String openId, String unionId, String nickName, String avatar) {
        if (mView != null) {
            mView.showLoading();
        }
        // Starts as the mobile endpoint, so a type other than 1, 2 or 3 falls through the default
        // branch and still posts to the mobile binding URL.
        String url = "https://sdk-account.vendor.example/api/v2/account/mobile_binding";
        switch (type) {
            case BINDING_TYPE_OF_MOBILE:
                // 绑定手机号
                url = "https://sdk-account.vendor.example/api/v2/account/mobile_binding";
                break;
            case BINDING_TYPE_OF_WX:
                // 绑定微信
                url = "https://sdk-account.vendor.example/api/v2/account/wechat_binding";
                break;
            case BINDING_TYPE_OF_QQ:
                // 绑定QQ
                url = "https://sdk-account.vendor.example/api/v2/account/qq_binding";
                break;
            default:
                break;
        }
        // All seven fields are put into the map whatever the type, so a mobile binding still
        // carries open_id and union_id, and a WeChat binding still carries mobile and code,
        // holding whatever the caller passed, null included.
        Map<String, String> params = new HashMap<>();
        params.put("purpose", String.valueOf(purpose));
        params.put("mobile", phoneNumber);
        params.put("code", verCode);
        params.put("open_id", openId);
        params.put("union_id", unionId);
        params.put("nickname", nickName);
        params.put("avatar", avatar);
        // The map goes through assignBaseParams before sending, and the URL chosen above is passed
        // along with it.
        mBindingApiManager.binding(url, assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> dataMap) {
                // The new UserInfo keeps the local login type of the current user, so a user
                // logged in with type 5 stays type 5 after binding; with no current user it falls
                // back to login type 4, and the other fields come from dataMap.
                UserInfo oldUserInfo = UserHelper.getInstance().getCurrentUserInfo();
                UserInfo userInfo = UserInfo.createUserInfo(
                        oldUserInfo != null ? oldUserInfo.getLocalLoginType() : 4,
                        dataMap);
                if (mView != null) {
                    mView.bindingSuccess(userInfo);
                }
            }

            @Override
            public void onFailure(int code, Throwable e) {
                if (mView != null) {
                    mView.bindingFail(code, e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Hides the loading indicator that binding showed before the request.
                if (mView != null) {
                    mView.hideLoading();
                }
            }
        });
    }
}
