/*
 * Runs WeChat and QQ login, sharing and WeChat mini-program launch behind one builder. withWX or
 * withQQ fixes the platform, the setters collect the action and its data, and build sends the
 * request. QQ results come straight back through Tencent listeners. WeChat replies arrive later
 * through WXEntryHandler into onWXResp, which finds the waiting callback in the static wxCallback
 * and wxReqType fields. For WeChat login only an auth code comes back, and getWXUserInfo trades it
 * for user details over HTTP. A QQ login makes a second call for the profile.
 */
package com.synono.sdk.core.base.auth.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.tauth.UserInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信/QQ 授权登录、分享、打开小程序
 * 动作：121 登录，132 微信分享链接，133 QQ分享图文，137 打开微信小程序
 */
public class Auth {
    /**
     * build compares action against these values. Any other value, including 0 when setAction was
     * never called, fails with code -1.
     */
    private static final int ACTION_LOGIN = 121, ACTION_WX_SHARE = 132, ACTION_QQ_SHARE = 133, ACTION_WX_MINI_PROGRAM = 137;
    /**
     * getWXUserInfo sends a GET here with the auth code and the configured pid.
     */
    private static final String WX_USER_INFO_URL = "https://sdk-account.service.example/api/v2/account/wx_userinfo";

    /**
     * 等待微信回包的回调（同一时刻只有一个，新的请求替换旧的）及其请求类型
     */
    static AuthCallback wxCallback;
    /**
     * Request type of the pending WeChat call. onWXResp drops a reply of any other type, so a
     * share reply that arrives while a login is waiting leaves that login waiting.
     */
    static int wxReqType;

    public static Builder withWX(Context context) {
        return new Builder(context, true);
    }

    public static Builder withQQ(Context context) {
        return new Builder(context, false);
    }

    /**
     * 微信回包（经 WXEntryHandler 送入）交给等待中的回调
     */
    static void onWXResp(BaseResp resp) {
        // The static field is copied to a local first, so clearing it below does not lose the
        // callback that is about to fire.
        AuthCallback callback = wxCallback;
        if (callback == null || resp.getType() != wxReqType) {
            return;
        }
        // Cleared before dispatch, so each callback fires at most once and a duplicate reply is
        // ignored.
        wxCallback = null;
        // Cancel is checked before other errors, and success is told apart only by the response
        // class.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            callback.onFailed(resp.errCode, TextUtils.isEmpty(resp.errStr) ? "微信返回错误" : resp.errStr);
        } else if (resp instanceof SendAuth.Resp) {
            getWXUserInfo(((SendAuth.Resp) resp).code, callback);
        } else if (resp instanceof WXLaunchMiniProgram.Resp) {
            callback.onSuccessForOpenMiniProgram((WXLaunchMiniProgram.Resp) resp);
        } else {
            callback.onSuccessForShare();
        }
    }

    /**
     * 用微信授权 code 向服务端换取用户信息
     */
    private static void getWXUserInfo(String code, final AuthCallback callback) {
        // A successful auth reply with no code is turned into ERR_AUTH_DENIED instead of making a
        // request.
        if (TextUtils.isEmpty(code)) {
            callback.onFailed(BaseResp.ErrCode.ERR_AUTH_DENIED, "微信授权失败：未返回code");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("pid", SDKConfigHelper.getInstance().getSDKConfigValue("pid"));
        BaseHttp.get(WX_USER_INFO_URL, params, null, new BaseHttp.DataCallBack() {
            @Override
            public void requestSuccess(String body) {
                UserInfoForThird userInfo = null;
                JSONObject json = null;
                try {
                    // Any exception, from bad JSON or from initForWX, leaves userInfo null; json
                    // may still be set when only initForWX failed.
                    json = new JSONObject(body);
                    userInfo = new UserInfoForThird().initForWX(body);
                } catch (Exception ignored) {
                }
                if (userInfo != null) {
                    callback.onSuccessForLogin(userInfo);
                    return;
                }
                // The server's code is reused, but 0 becomes -1 with the generic message because
                // no user info came back. Example: {"code":1001,"msg":"x"} gives
                // onFailed(1001,"x"); {"code":0} gives onFailed(-1,"获取微信用户信息失败"); a non-JSON body
                // gives -1 with that same message.
                int errCode = json == null ? -1 : json.optInt("code", -1);
                String msg = json == null ? "" : json.optString("msg");
                callback.onFailed(errCode == 0 ? -1 : errCode, TextUtils.isEmpty(msg) || errCode == 0 ? "获取微信用户信息失败" : msg);
            }

            @Override
            public void requestFailure(int requestCode, String errData) {
                callback.onFailed(requestCode, errData);
            }

            @Override
            public void requestNoConnect(String getUrl, String errTip, String errData) {
                // With no connection the error code is always -1 and the message is the tip text.
                callback.onFailed(-1, errTip);
            }
        });
    }

    /**
     * 请求构建器：设置动作与参数后 build 发起
     */
    public static class Builder {
        private final Context context;
        private final boolean wx;
        private int action;
        /**
         * Link and image shares write to the same title, description and url fields, so the setter
         * called last wins.
         */
        private String miniProgramId, miniProgramPath, title, description, url, appName, imageUrl;
        private Bitmap image;
        /**
         * With neither shareToSession nor shareToTimeline called, WeChat shares go to a chat
         * session.
         */
        private int scene = SendMessageToWX.Req.WXSceneSession;
        private boolean toQzone;

        Builder(Context context, boolean wx) {
            this.context = context;
            this.wx = wx;
        }

        public Builder setAction(int action) {
            this.action = action;
            return this;
        }

        public Builder openMiniProgramId(String miniProgramId) {
            this.miniProgramId = miniProgramId;
            return this;
        }

        public Builder openMiniProgramPath(String miniProgramPath) {
            this.miniProgramPath = miniProgramPath;
            return this;
        }

        public Builder shareLinkTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder shareLinkImage(Bitmap image) {
            this.image = image;
            return this;
        }

        public Builder shareLinkDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder shareLinkUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder shareToSession() {
            scene = SendMessageToWX.Req.WXSceneSession;
            return this;
        }

        public Builder shareToTimeline() {
            scene = SendMessageToWX.Req.WXSceneTimeline;
            return this;
        }

        public Builder shareToQzone(boolean toQzone) {
            this.toQzone = toQzone;
            return this;
        }

        public Builder shareAppName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * Writes the same field as shareLinkTitle.
         */
        public Builder shareImageTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder shareImageDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder shareImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * Sets the same url field that shareLinkUrl sets.
         */
        public Builder shareImageTargetUrl(String targetUrl) {
            this.url = targetUrl;
            return this;
        }

        /**
         * 发起请求，结果经 callback 返回
         */
        public void build(AuthCallback callback) {
            if (wx) {
                buildWX(callback);
            } else {
                buildQQ(callback);
            }
        }

        private void buildWX(AuthCallback callback) {
            BaseReq req;
            if (action == ACTION_LOGIN) {
                SendAuth.Req auth = new SendAuth.Req();
                auth.scope = "snsapi_userinfo";
                req = auth;
            } else if (action == ACTION_WX_SHARE) {
                WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
                msg.title = title;
                msg.description = description;
                if (image != null) {
                    // The thumbnail is scaled to 150 by 150 px; with no image the message carries
                    // no thumbnail.
                    msg.setThumbImage(Bitmap.createScaledBitmap(image, 150, 150, true));
                }
                SendMessageToWX.Req share = new SendMessageToWX.Req();
                share.message = msg;
                share.scene = scene;
                req = share;
            } else if (action == ACTION_WX_MINI_PROGRAM) {
                WXLaunchMiniProgram.Req mini = new WXLaunchMiniProgram.Req();
                mini.userName = miniProgramId;
                mini.path = miniProgramPath;
                mini.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                req = mini;
            } else {
                callback.onFailed(-1, "不支持的微信操作：" + action);
                return;
            }
            // The same configured app id is used to create the API and to register it.
            String appId = SDKConfigHelper.getInstance().getSDKConfigValue("wx_app_id");
            IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
            // When WeChat is missing, the failure is reported at once and no callback is stored.
            if (!api.isWXAppInstalled()) {
                callback.onFailed(BaseResp.ErrCode.ERR_UNSUPPORT, "未安装微信");
                return;
            }
            api.registerApp(appId);
            // Stored before sendReq so the reply can find it. A new WeChat request replaces any
            // pending callback, which then never fires.
            wxCallback = callback;
            wxReqType = req.getType();
            // When the send fails, the pending callback is cleared so a stray reply cannot reach
            // it.
            if (!api.sendReq(req)) {
                wxCallback = null;
                callback.onFailed(BaseResp.ErrCode.ERR_SENT_FAILED, "微信请求发送失败");
            }
        }

        private void buildQQ(final AuthCallback callback) {
            final Tencent tencent = Tencent.createInstance(SDKConfigHelper.getInstance().getSDKConfigValue("qq_app_id"), context);
            // QQ needs an Activity: the given context when it is one, otherwise the SDK's current
            // activity.
            Activity activity = context instanceof Activity ? (Activity) context : JYSDK.getInstance().getContextActivity();
            if (action == ACTION_LOGIN) {
                tencent.login(activity, "all", new QQListener(callback) {
                    @Override
                    public void onComplete(Object response) {
                        JSONObject login = (JSONObject) response;
                        final String openid = login.optString("openid");
                        final String unionid = login.optString("unionid", "");
                        // An empty openid stops the flow before the profile request. unionid
                        // defaults to an empty string and is not checked.
                        if (openid.isEmpty()) {
                            callback.onFailed(-1, "QQ登录失败：未返回openid");
                            return;
                        }
                        // The profile request uses the token the login just stored in tencent.
                        // openid and unionid are captured from the login reply because the profile
                        // response is parsed separately.
                        new UserInfo(context, tencent.getQQToken()).getUserInfo(new QQListener(callback) {
                            @Override
                            public void onComplete(Object response) {
                                UserInfoForThird userInfo = null;
                                try {
                                    userInfo = new UserInfoForThird().initForQQ((JSONObject) response, openid, unionid);
                                } catch (Exception ignored) {
                                }
                                if (userInfo != null) {
                                    callback.onSuccessForLogin(userInfo);
                                } else {
                                    // When initForQQ throws or returns null, the failure uses the
                                    // response's ret and msg fields, or -1 and a generic message
                                    // when they are absent.
                                    JSONObject json = (JSONObject) response;
                                    callback.onFailed(json.optInt("ret", -1), json.optString("msg", "获取QQ用户信息失败"));
                                }
                            }
                        });
                    }
                });
            } else if (action == ACTION_QQ_SHARE) {
                Bundle params = new Bundle();
                params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
                QQListener listener = new QQListener(callback) {
                    @Override
                    public void onComplete(Object response) {
                        callback.onSuccessForShare();
                    }
                };
                // Qzone takes a list of image URLs, here holding just imageUrl; a QQ share takes
                // one image URL plus the app name.
                if (toQzone) {
                    params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
                    params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, new ArrayList<>(Collections.singletonList(imageUrl)));
                    tencent.shareToQzone(activity, params, listener);
                } else {
                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
                    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
                    tencent.shareToQQ(activity, params, listener);
                }
            } else {
                callback.onFailed(-1, "不支持的QQ操作：" + action);
            }
        }
    }

    /**
     * QQ 结果监听：出错、取消交给回调
     */
    private abstract static class QQListener implements IUiListener {
        final AuthCallback callback;

        QQListener(AuthCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(UiError error) {
            callback.onFailed(error.errorCode, error.errorMessage);
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }
    }
}
