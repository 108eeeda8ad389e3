package com.tencent.tauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 替身：QQ 用户资料接口。资料取自凭证里登录回包带的 nickname、figureurl_2，在主线程回调（见 Tencent 顶部说明）
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * The real SDK fetches the profile over the network; here it is copied from the stored login
     * response.
     */
    public void getUserInfo(final IUiListener listener) {
        final JSONObject login = token.loginResponse;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (login == null || login.optString("access_token").isEmpty()) {
                listener.onError(new UiError(100030, "用户未登录", null));
                return;
            }
            try {
                listener.onComplete(new JSONObject().put("ret", 0).put("msg", "")
                        .put("nickname", login.optString("nickname"))
                        .put("figureurl_2", login.optString("figureurl_2")));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "资料组装失败", e.getMessage()));
            }
        });
    }
}
