/*
 * Exposes WeChat and QQ login, WeChat mini program launch, and WeChat and QQ sharing through one
 * shared instance. Every method follows the same path: log a line, start a builder from
 * Auth.withWX or Auth.withQQ, set an action code and the request fields, then call build with an
 * anonymous AuthCallback. That callback translates the result into the caller's listener. Listener
 * arguments may be null, in which case the request still runs but its outcome is not delivered to
 * the caller. The class holds no state beyond its static instance, so its methods need no
 * particular call order.
 */
package com.synono.sdk.core.base.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.synono.sdk.core.base.auth.base.Auth;
import com.synono.sdk.core.base.auth.base.AuthCallback;
import com.synono.sdk.core.base.auth.base.UserInfoForThird;
import com.synono.sdk.core.base.auth.listener.ThirdLoginListener;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * Stateless facade: the only per-call data lives in the anonymous callbacks, each of which
 * captures the listener passed to the method that created it.
 */
public class AuthProxy {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking; because the field is
     * public and not final, getInstance returns whatever instance the field holds at the moment of
     * the call.
     */
    public static volatile AuthProxy authProxy = new AuthProxy();

    public static AuthProxy getInstance() {
        return authProxy;
    }

    /**
     * 微信登陆
     */
    public void loginWX(Context context, final ThirdLoginListener loginListener) {
        // Logged unconditionally; nothing in this method checks any stored login state before
        // starting the third-party flow.
        LogUtils.d("本地信息解析失败，或者为空，触发第三方授权登录");
        // Both login methods pass action code 121, and no other builder setters are called, so the
        // request carries only the action and the callback.
        Auth.withWX(context)
                .setAction(121)
                .build(new AuthCallback() {
                    // Flattens the third-party profile into a Bundle under eight string keys,
                    // openid through headimgurl; the raw userInfo is only logged, never copied, so
                    // the listener sees just these keys.
                    @Override
                    public void onSuccessForLogin(UserInfoForThird userInfoForThird) {
                        LogUtils.d("微信登录成功：" + userInfoForThird.userInfo);
                        Bundle bundle = new Bundle();
                        bundle.putString("openid", userInfoForThird.openid);
                        bundle.putString("unionid", userInfoForThird.unionid);
                        bundle.putString("nickname", userInfoForThird.nickname);
                        bundle.putString("sex", userInfoForThird.sex);
                        bundle.putString("country", userInfoForThird.country);
                        bundle.putString("province", userInfoForThird.province);
                        bundle.putString("city", userInfoForThird.city);
                        bundle.putString("headimgurl", userInfoForThird.headimgurl);
                        // The success path calls onSuccess alone and never onFinish, so a listener
                        // that releases resources in onFinish must also do so in onSuccess.
                        if (loginListener != null) {
                            loginListener.onSuccess(bundle);
                        }
                    }

                    // Failure and cancel both call their specific callback first and onFinish
                    // second, so onFinish can rely on the outcome having already been reported.
                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        if (loginListener != null) {
                            loginListener.onFailure(errorCode, errorMessage);
                            loginListener.onFinish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (loginListener != null) {
                            loginListener.onCancel();
                            loginListener.onFinish();
                        }
                    }
                });
    }

    /**
     * QQ登陆
     */
    public void loginQQ(Context context, final ThirdLoginListener loginListener) {
        LogUtils.d("本地信息解析失败，或者为空，触发第三方授权登录");
        // Mirrors loginWX step for step, including action 121 and the same Bundle keys, so one
        // parser can read either provider's result; only the builder and the log text differ.
        Auth.withQQ(context)
                .setAction(121)
                .build(new AuthCallback() {
                    @Override
                    public void onSuccessForLogin(UserInfoForThird userInfoForThird) {
                        // The raw userInfo goes to the debug log only; the Bundle below repeats
                        // the WeChat key set exactly.
                        LogUtils.d("QQ登录成功：" + userInfoForThird.userInfo);
                        Bundle bundle = new Bundle();
                        bundle.putString("openid", userInfoForThird.openid);
                        bundle.putString("unionid", userInfoForThird.unionid);
                        bundle.putString("nickname", userInfoForThird.nickname);
                        bundle.putString("sex", userInfoForThird.sex);
                        bundle.putString("country", userInfoForThird.country);
                        bundle.putString("province", userInfoForThird.province);
                        bundle.putString("city", userInfoForThird.city);
                        bundle.putString("headimgurl", userInfoForThird.headimgurl);
                        if (loginListener != null) {
                            // As in loginWX, success does not call onFinish; only the two branches
                            // below do.
                            loginListener.onSuccess(bundle);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        if (loginListener != null) {
                            loginListener.onFailure(errorCode, errorMessage);
                            loginListener.onFinish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (loginListener != null) {
                            loginListener.onCancel();
                            loginListener.onFinish();
                        }
                    }
                });
    }

    /**
     * 微信小程序跳转
     *
     * @param context           应用上下文
     * @param miniProgramId     跳转的小程序的原始 ID
     * @param miniProgramPath   跳转到小程序的页面路径
     * @param openMiniProgramListener 状态回调
     */
    public void openWXMiniProgram(Context context, String miniProgramId, String miniProgramPath, final OpenMiniProgramListener openMiniProgramListener) {
        LogUtils.d("打开微信小程序");
        // Action 137 is used only by this method; the mini program id and page path reach the
        // builder as given, with no check for null or empty values here.
        Auth.withWX(context)
                .setAction(137)
                .openMiniProgramId(miniProgramId)
                .openMiniProgramPath(miniProgramPath)
                .build(new AuthCallback() {
                    @Override
                    public void onSuccessForOpenMiniProgram(WXLaunchMiniProgram.Resp resp) {
                        // extMsg from the WeChat OpenSDK launch response is forwarded unchanged as
                        // the listener's extraData, with no parsing.
                        String extraData = resp.extMsg;
                        LogUtils.d("打开微信小程序成功：" + "extraData：" + extraData);
                        // Unlike the login flow, none of these three callbacks calls an onFinish;
                        // each forwards to a single OpenMiniProgramListener method.
                        if (openMiniProgramListener != null) {
                            openMiniProgramListener.onSuccess(extraData);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is logged at error level, the same level as a real failure, so
                        // the log level alone cannot separate the two.
                        LogUtils.e("取消打开微信小程序");
                        if (openMiniProgramListener != null) {
                            openMiniProgramListener.onCancel();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        LogUtils.e("打开微信小程序失败：" + "code：" + errorCode + "  msg：" + errorMessage);
                        if (openMiniProgramListener != null) {
                            openMiniProgramListener.onFailure(errorCode, errorMessage);
                        }
                    }
                });
    }

    /**
     * 微信分享
     *
     * @param context          应用上下文
     * @param title            分享的标题
     * @param smallImage       分享的缩略图
     * @param description      分享的描述
     * @param url              分享打开的链接跳转
     * @param shareListener    状态回调
     */
    public void shareWX(Context context, String title, Bitmap smallImage, String description, String url, final ShareListener shareListener) {
        LogUtils.d("微信分享");
        // Action 132 combined with shareToSession sends the link to a chat; shareWXTimeLine builds
        // an identical request except that it calls shareToTimeline instead.
        Auth.withWX(context)
                .setAction(132)
                .shareLinkTitle(title)
                .shareLinkImage(smallImage)
                .shareLinkDescription(description)
                .shareLinkUrl(url)
                .shareToSession()
                .build(new AuthCallback() {
                    @Override
                    public void onSuccessForShare() {
                        LogUtils.d("微信分享成功");
                        // Share listeners get no finish callback on any path, so per-share cleanup
                        // has to happen in whichever of the three methods fires.
                        if (shareListener != null) {
                            shareListener.onShareSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        // Error code and message are logged before forwarding so the failure is
                        // recorded even when shareListener is null.
                        LogUtils.e("微信分享失败：" + "code：" + errorCode + " msg：" + errorMessage);
                        if (shareListener != null) {
                            shareListener.onShareFailure(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.e("微信分享取消");
                        if (shareListener != null) {
                            shareListener.onShareCancel();
                        }
                    }
                });
    }

    /**
     * 微信朋友圈分享
     *
     * @param context          应用上下文
     * @param title            分享的标题
     * @param smallImage       分享的缩略图
     * @param description      分享的描述
     * @param url              分享打开的链接跳转
     * @param shareListener    状态回调
     */
    public void shareWXTimeLine(Context context, String title, Bitmap smallImage, String description, String url, final ShareListener shareListener) {
        // Logs the same text as shareWX, so the log alone does not tell a chat share from a
        // timeline share.
        LogUtils.d("微信分享");
        Auth.withWX(context)
                .setAction(132)
                .shareLinkTitle(title)
                .shareLinkImage(smallImage)
                .shareLinkDescription(description)
                .shareLinkUrl(url)
                .shareToTimeline()
                .build(new AuthCallback() {
                    @Override
                    public void onSuccessForShare() {
                        LogUtils.d("微信分享成功");
                        // Same null-guarded forwarding as shareWX, since both methods pass the
                        // same ShareListener contract.
                        if (shareListener != null) {
                            shareListener.onShareSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        LogUtils.e("微信分享失败：" + "code：" + errorCode + " msg：" + errorMessage);
                        if (shareListener != null) {
                            shareListener.onShareFailure(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.e("微信分享取消");
                        if (shareListener != null) {
                            shareListener.onShareCancel();
                        }
                    }
                });
    }

    /**
     * QQ好友分享
     *
     * @param context          应用上下文
     * @param appName          分享的应用名称
     * @param imageTitle       分享的图片标题
     * @param imageDescription 分享的图片描述
     * @param imageUrl         分享的图片的 URL 地址
     * @param targetUrl        分享的跳转页面的 URL 地址
     * @param shareListener    状态回调
     */
    public void shareQQ(Context context, String appName, String imageTitle, String imageDescription, String imageUrl, String targetUrl, final ShareListener shareListener) {
        LogUtils.d("QQ分享");
        // Action 133 is shared by both QQ share methods; this request sets no shareToQzone flag,
        // which is the only thing separating it from shareQQZone.
        Auth.withQQ(context)
                .setAction(133)
                .shareAppName(appName)
                .shareImageTitle(imageTitle)
                .shareImageDescription(imageDescription)
                .shareImageUrl(imageUrl)
                .shareImageTargetUrl(targetUrl)
                .build(new AuthCallback() {
                    @Override
                    public void onSuccessForShare() {
                        LogUtils.d("QQ分享成功");
                        if (shareListener != null) {
                            shareListener.onShareSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        LogUtils.e("QQ分享失败：" + "code：" + errorCode + " msg：" + errorMessage);
                        // QQ failures are forwarded with the error code and message exactly as
                        // received from the Auth callback.
                        if (shareListener != null) {
                            shareListener.onShareFailure(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is logged at error level, matching the WeChat share cancel
                        // handling.
                        LogUtils.e("QQ分享取消");
                        if (shareListener != null) {
                            shareListener.onShareCancel();
                        }
                    }
                });
    }

    /**
     * QQ空间分享
     *
     * @param context          应用上下文
     * @param appName          分享的应用名称
     * @param imageTitle       分享的图片标题
     * @param imageDescription 分享的图片描述
     * @param imageUrl         分享的图片的 URL 地址
     * @param targetUrl        分享的跳转页面的 URL 地址
     * @param shareListener    状态回调
     */
    public void shareQQZone(Context context, String appName, String imageTitle, String imageDescription, String imageUrl, String targetUrl, final ShareListener shareListener) {
        // Same log text as shareQQ, so logs do not show which destination was requested.
        LogUtils.d("QQ分享");
        Auth.withQQ(context)
                .setAction(133)
                .shareToQzone(true)
                .shareAppName(appName)
                .shareImageTitle(imageTitle)
                .shareImageDescription(imageDescription)
                .shareImageUrl(imageUrl)
                .shareImageTargetUrl(targetUrl)
                .build(new AuthCallback() {
                    @Override
                    public void onSuccessForShare() {
                        LogUtils.d("QQ分享成功");
                        // Success, failure and cancel here behave exactly as in shareQQ, each
                        // forwarding to one ShareListener method when the listener is not null.
                        if (shareListener != null) {
                            shareListener.onShareSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        LogUtils.e("QQ分享失败：" + "code：" + errorCode + " msg：" + errorMessage);
                        if (shareListener != null) {
                            shareListener.onShareFailure(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.e("QQ分享取消");
                        if (shareListener != null) {
                            shareListener.onShareCancel();
                        }
                    }
                });
    }

}
