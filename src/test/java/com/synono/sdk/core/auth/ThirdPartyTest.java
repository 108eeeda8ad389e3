/*
 * Exercises the WeChat and QQ paths for login, account binding, sharing and mini-program launch
 * without either app. setUp installs a WeChat package, wxRequest reads the intent the SDK starts
 * WeChat with, and wxReply builds WeChat's reply and passes it through WXEntryHandler. QQ login
 * and share replies go in through JYSDK.onActivityResult. Every listener registered here appends
 * to the one results list: a UserInfo on success and a string on cancel or failure. Tests
 * therefore assert the order of outcomes by index or by results.toString(). A WeChat request must
 * be taken with wxRequest before its reply is sent, because wxReply reads the next started
 * activity.
 */
package com.synono.sdk.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.base.auth.base.WXEntryHandler;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WeChat and QQ login, binding, share and mini program. The WeChat and QQ apps
 * are played by the test: it reads the request the SDK hands them and sends back their reply.
 */
public class ThirdPartyTest extends SdkTestBase {

    /**
     * Shared outcome log for every listener in this class: UserInfo objects for login and binding
     * success, strings for all other outcomes.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Robolectric's package manager reports an app only once it is installed, so WeChat is
        // added before each test; tests that need the not-installed path remove it again.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        // Turns the real-name rule off, so these logins reach the game callbacks without a
        // real-name form.
        config("realname_submit_rule", "0");
    }

    /** WeChat icon → WeChat authorises → code exchanged → account_login → game's onLoginSuccess. */
    @Test
    public void weChatLoginFromLoginDialog() {
        Dialog dialog = openLoginDialog();
        tap(dialog, "jy_sdk_login_nav_view_wxIv");
        // Rebuilds the SendAuth request from the extras the SDK put into WeChat's intent; the SDK
        // must ask for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", new SendAuth.Req(wxRequest()).scope);
        // The code comes from server.wxCode for oWeChatUser1, and the assertions below expect the
        // SDK to turn it into a login as that WeChat user.
        wxReply(authResp(server.wxCode("oWeChatUser1"), BaseResp.ErrCode.ERR_OK));
        waitFor(() -> !results.isEmpty());
        UserInfo user = (UserInfo) results.get(0);
        assertEquals("oWeChatUser1", user.getWXOpenId());
        assertTrue(user.nickname.startsWith("微信用户"));
        // This WeChat login stores local login type 2; the QQ test expects 3.
        assertEquals(2, user.getLocalLoginType());
        assertFalse(dialog.isShowing());
    }

    /** Third-party login over QQ's SDK (the WeChat icon off by config): the QQ app's login reply is read with initForQQ. */
    @Test
    public void qqLoginFromLoginDialog() {
        // With WeChat login off in config, the WeChat icon is gone and QQ is the third-party
        // choice left.
        config("open_wx_login", "false");
        Dialog dialog = openLoginDialog();
        assertEquals(View.GONE, view(dialog, "jy_sdk_login_nav_view_wxIv").getVisibility());
        tap(dialog, "jy_sdk_login_nav_view_qqIv");
        // No intent is read for QQ; the reply goes straight into JYSDK.onActivityResult, as the
        // game would forward it.
        qqLoginReply("qqOpen1", "qqUnion1");
        waitFor(() -> !results.isEmpty());
        UserInfo user = (UserInfo) results.get(0);
        assertEquals("qqOpen1", user.getQQOpenId());
        // The nickname matches the one qqLoginReply puts into QQ's response.
        assertEquals("小Q", user.nickname);
        assertEquals(3, user.getLocalLoginType());
    }

    /** A cancel ends in onLoginCancel, an error or a missing WeChat in onLoginFailure; the loading goes each time. */
    @Test
    public void thirdLoginCancelAndFailures() {
        LoginDialog dialog = (LoginDialog) openLoginDialog();
        tap(dialog, "jy_sdk_login_nav_view_wxIv");
        // Takes the request intent off the started-activity queue; otherwise wxReply would pick up
        // this request instead of the reply.
        wxRequest();
        wxReply(authResp(null, BaseResp.ErrCode.ERR_USER_CANCEL));
        idle();
        assertEquals("[cancel]", results.toString());
        // The cancel must also clear loadingDialog; each later branch checks this again.
        assertNull(dialog.loadingDialog);

        tap(dialog, "jy_sdk_login_nav_view_qqIv");
        // A QQ result with error code -6 and a message must reach onLoginFailure with both, and
        // the message is also toasted.
        JYSDK.getInstance().onActivityResult(activity, Tencent.REQUEST_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra("key_error_code", -6).putExtra("key_error_msg", "QQ授权失败"));
        idle();
        assertEquals("[cancel, failure -6 QQ授权失败]", results.toString());
        assertEquals("QQ授权失败", lastToast());
        assertNull(dialog.loadingDialog);

        // With WeChat removed, the next tap must fail with ERR_UNSUPPORT and 未安装微信 as the third
        // entry in results.
        shadowOf(activity.getPackageManager()).removePackage("com.tencent.mm");
        tap(dialog, "jy_sdk_login_nav_view_wxIv");
        idle();
        assertEquals("failure " + BaseResp.ErrCode.ERR_UNSUPPORT + " 未安装微信", results.get(2));
        assertEquals("未安装微信", lastToast());
        assertNull(dialog.loadingDialog);
    }

    /** Slide menu → bind others → WeChat authorises a WeChat user not yet bound → wechat_binding. */
    @Test
    public void bindWeChatFromSlideMenu() {
        // Starts logged in with QQ, with the binding listener registered, so results[0] is the
        // login user and results[1] is the first binding outcome.
        loginByQQ("qqOpen2", "qqUnion2");
        openBindOthers();
        assertEquals(string("jy_sdk_not_binding"), menuText("jy_sdk_binding_others_fragment_wxStatusTipTv"));
        menuView("jy_sdk_binding_others_fragment_wxIv").performClick();
        wxRequest();
        wxReply(authResp(server.wxCode("oWeChatUser2"), BaseResp.ErrCode.ERR_OK));
        // results grows past one entry only when the binding listener reports.
        waitFor(() -> results.size() > 1);
        assertEquals(string("jy_sdk_binding_success"), lastToast());
        UserInfo user = UserHelper.getInstance().getCurrentUserInfo();
        assertEquals("oWeChatUser2", user.getWXOpenId());
        // Binding adds the WeChat openid to the current user and keeps its QQ openid; the
        // listener's user must equal that current user.
        assertEquals("qqOpen2", user.getQQOpenId());
        assertEquals(user, results.get(1));
        // After binding, the menu is back on the page with the bind-others row.
        assertTrue(menuView("jy_sdk_slide_menu_account_setting_binding_othersLl").isShown());
    }

    /** Binding branches: the same QQ again → already-bound toast; no WeChat → binding failure; another QQ → replace confirm → qq_binding. */
    @Test
    public void bindQQAlreadyBoundAndReplace() {
        loginByQQ("qqOpen3", "qqUnion3");
        openBindOthers();
        // The QQ status already reads as bound, because the login itself was with QQ.
        assertEquals(string("jy_sdk_has_binding"), menuText("jy_sdk_binding_others_fragment_qqStatusTipTv"));
        menuView("jy_sdk_binding_others_fragment_qqIv").performClick();
        // Replying with the logged-in account's own QQ ids ends in the already-bound toast without
        // any listener call.
        qqLoginReply("qqOpen3", "qqUnion3");
        idle();
        assertEquals(String.format(string("jy_sdk_account_has_binding"), string("jy_sdk_qq")), lastToast());

        shadowOf(activity.getPackageManager()).removePackage("com.tencent.mm");
        menuView("jy_sdk_binding_others_fragment_wxIv").performClick();
        idle();
        assertEquals(String.format(string("jy_sdk_binding_fail"), "未安装微信"), lastToast());
        // Index 1 shows that the already-bound QQ attempt added nothing to results.
        assertEquals("binding failure " + BaseResp.ErrCode.ERR_UNSUPPORT, results.get(1));

        menuView("jy_sdk_binding_others_fragment_qqIv").performClick();
        // A different QQ account brings up a replace confirm, taken as the latest dialog; the
        // binding completes after it is confirmed.
        qqLoginReply("qqOpen4", "qqUnion4");
        idle();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(string("jy_sdk_exchange_binding_tip"), confirm.titleTv.getText().toString());
        confirm.confirmBtn.performClick();
        waitForToast("jy_sdk_binding_success");
        assertEquals("qqOpen4", UserHelper.getInstance().getCurrentUserInfo().getQQOpenId());
    }

    /** Each share hands its values to WeChat / QQ in their own fields, and the app's reply reaches the game. */
    @Test
    public void shareToWeChatAndQQ() {
        // A 300×300 thumbnail; the WeChat request must carry thumb data built from it.
        Bitmap thumb = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // shareWX must target the chat scene; the timeline share below must target moments.
        JYSDK.getInstance().shareWX(activity, "标题", thumb, "https://game.example/a", "描述", shareListener());
        SendMessageToWX.Req chat = new SendMessageToWX.Req(wxRequest());
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals("标题", chat.message.title);
        assertEquals("描述", chat.message.description);
        assertEquals("https://game.example/a", ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        assertNotNull(chat.message.thumbData);
        // Each reply reaches the listener created for that share, so the four shares add success,
        // cancel, success and failure in that order.
        wxReply(shareResp(BaseResp.ErrCode.ERR_OK));

        // A null thumbnail is accepted for the timeline share.
        JYSDK.getInstance().shareWXTimeLine(activity, "标题", null, "https://game.example/b", "描述", shareListener());
        SendMessageToWX.Req moments = new SendMessageToWX.Req(wxRequest());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("https://game.example/b", ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
        wxReply(shareResp(BaseResp.ErrCode.ERR_USER_CANCEL));

        JYSDK.getInstance().shareQQ(activity, "标题", "https://game.example/c", "摘要", "https://game.example/i.png", "游戏", shareListener());
        // Reads the parameters the SDK handed to QQ for this share, before the QQ result is sent
        // back.
        Bundle friend = Tencent.waitingParams();
        assertEquals("标题", friend.getString("title"));
        assertEquals("摘要", friend.getString("summary"));
        assertEquals("https://game.example/c", friend.getString("targetUrl"));
        assertEquals("https://game.example/i.png", friend.getString("imageUrl"));
        assertEquals("游戏", friend.getString("appName"));
        // A key_response with ret 0 counts as a successful share.
        JYSDK.getInstance().onActivityResult(activity, Tencent.REQUEST_QQ_SHARE, Activity.RESULT_OK,
                new Intent().putExtra("key_response", "{\"ret\":0}"));

        JYSDK.getInstance().shareQQZone(activity, "标题", "https://game.example/d", "摘要", "https://game.example/i.png", "游戏", shareListener());
        Bundle zone = Tencent.waitingParams();
        assertEquals("标题", zone.getString("title"));
        assertEquals("摘要", zone.getString("summary"));
        assertEquals("https://game.example/d", zone.getString("targetUrl"));
        // For QZone the image goes under imageUrl as a one-item list, not as the single string
        // used for a friend share.
        assertEquals("[https://game.example/i.png]", String.valueOf(zone.getStringArrayList("imageUrl")));
        JYSDK.getInstance().onActivityResult(activity, Tencent.REQUEST_QZONE_SHARE, Activity.RESULT_OK,
                new Intent().putExtra("key_error_code", -1).putExtra("key_error_msg", "分享失败"));
        idle();
        // The order in results matches the order the four shares were made.
        assertEquals("[success, cancel, success, failure -1 分享失败]", results.toString());
    }

    /** The mini program's extMsg reaches OpenMiniProgramListener.onSuccess. */
    @Test
    public void openMiniProgram() {
        // Registers WeChatProvider under the authority the OpenSDK queries to launch a mini
        // program, so the launch request lands in WeChatProvider.query.
        Robolectric.buildContentProvider(WeChatProvider.class).create("com.tencent.mm.sdk.comm.provider");
        JYSDK.getInstance().openWXMiniProgram(activity, "gh_0123456789ab", "pages/index?x=1", new OpenMiniProgramListener() {
            @Override
            public void onSuccess(String extMsg) {
                results.add(extMsg);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("failure " + code);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        });
        // The query carries the mini program id and path exactly as passed to openWXMiniProgram.
        assertEquals("/launchWXMiniprogram [wx0000000000000000, gh_0123456789ab, pages/index?x=1, 0, ]", WeChatProvider.query);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"score\":9}";
        // The reply's extMsg must reach onSuccess unchanged.
        wxReply(resp);
        assertEquals("[{\"score\":9}]", results.toString());
    }

    // ---------------------------------------------------------------- the game and the apps

    /** Plays WeChat's provider, through which the OpenSDK asks WeChat to open a mini program. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Last query seen, stored as the URI path and the argument array; it is static because
         * Robolectric creates the provider instance.
         */
        static String query;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            query = uri.getPath() + " " + Arrays.toString(args);
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Dialog openLoginDialog() {
        // Every login outcome goes into results: the UserInfo on success, "failure <code> <msg>",
        // or "cancel".
        return gameLogin(new LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                results.add(userInfo);
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                results.add("failure " + code + " " + msg);
            }

            @Override
            public void onLoginCancel() {
                results.add("cancel");
            }
        });
    }

    private void loginByQQ(String openId, String unionId) {
        tap(openLoginDialog(), "jy_sdk_login_nav_view_qqIv");
        qqLoginReply(openId, unionId);
        // Waits for the login to land before the binding listener is set, so that results[0] is
        // always the login user.
        waitFor(() -> results.size() == 1);
        JYSDK.getInstance().setBindingListener(new BindingListener() {
            @Override
            public void onBindingSuccess(UserInfo userInfo) {
                results.add(userInfo);
            }

            @Override
            public void onBindingFailure(int code, String msg) {
                results.add("binding failure " + code);
            }

            // Finish records nothing, so only binding success and failure appear in results.
            @Override
            public void onBindingFinish(UserInfo userInfo) {
            }
        });
    }

    /** Taps the floating ball, then the slide menu's bind-others row. */
    private void openBindOthers() {
        openMenu();
        menuView("jy_sdk_slide_menu_account_setting_binding_othersLl").performClick();
        idle();
    }

    private ShareListener shareListener() {
        return new ShareListener() {
            @Override
            public void onShareSuccess() {
                results.add("success");
            }

            @Override
            public void onShareFailure(int code, String msg) {
                results.add("failure " + code + " " + msg);
            }

            @Override
            public void onShareCancel() {
                results.add("cancel");
            }
        };
    }

    /** Plays the QQ app: a login reply with openid, unionid and token, as QQ hands it back. */
    private void qqLoginReply(String openId, String unionId) {
        // Builds QQ's key_response JSON by concatenation from the given ids plus a fixed token and
        // the nickname 小Q; the ids are inserted as they are, so they must hold no quotes.
        JYSDK.getInstance().onActivityResult(activity, Tencent.REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"openid\":\"" + openId + "\",\"unionid\":\"" + unionId + "\",\"access_token\":\"t\",\"nickname\":\"小Q\"}"));
    }

    /** Plays WeChat: the request the SDK started WeChat with. */
    private Bundle wxRequest() {
        // Robolectric records started activities instead of launching them; this pops the next one
        // and requires it to target WeChat.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    /**
     * code is null for the cancel case; errCode picks the outcome.
     */
    private static SendAuth.Resp authResp(String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        return resp;
    }

    private static SendMessageToWX.Resp shareResp(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    /**
     * Plays WeChat's reply: WeChat starts the game's wxapi.WXEntryActivity, which hands the intent
     * to IWXAPI.handleIntent with the SDK's WXEntryHandler.
     */
    private void wxReply(BaseResp resp) {
        // Serialises the response into a bundle as WeChat sends it, with the token key added.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(activity, args));
        Intent reply = shadowOf(activity.getApplication()).getNextStartedActivity();
        String appId = SDKConfigHelper.getInstance().getSDKConfigValue("wx_app_id");
        // handleIntent gets the configured wx_app_id and must return true, meaning the reply was
        // accepted and dispatched to WXEntryHandler.
        assertTrue(WXAPIFactory.createWXAPI(activity, appId, false).handleIntent(reply, new WXEntryHandler()));
        // Lets the callbacks posted by the handler run before the caller asserts.
        idle();
    }
}
