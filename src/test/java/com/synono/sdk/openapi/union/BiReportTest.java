/*
 * Covers BiReportManager: the common parameters every report carries, the checks on game info,
 * activation counting, event delivery with an encrypted offline cache, the online config and the
 * debug switch, feature switches, area lookup by IP, and notice filtering. Requests go to
 * SdkTestBase's server field, whose recorded events are maps keyed by path and by query names;
 * since() reads them from a start index. An outage is made by pointing server_url at a closed
 * port. BiReportManager's static caches are reset before each flow so that results do not carry
 * over.
 */
package com.synono.sdk.openapi.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;

import com.synono.sdk.SdkTestBase;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.GameNotice;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.listener.FuncStatusListener;
import com.synono.sdk.openapi.base.open.listener.OnlineConfigListener;
import com.synono.sdk.openapi.base.open.utils.AESUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.MD5Utils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.ToolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BiReportTest extends SdkTestBase {

    /**
     * These fields are static and live as long as the JVM. Without this reset, one flow's area,
     * switches, online config or cached database would leak into the next.
     */
    @Before
    public void resetReport() {
        BiReportManager.areaInfo = null;
        BiReportManager.funcSwitchMap = null;
        BiReportManager.onlineConfigMap = null;
        BiReportManager.isTestEnvironment = false;
        CacheDatabase.instance = null;
        LogUtils.openDebug(false);
    }

    /**
     * paramMap is cleared afterwards because the values put by initAppInfo and setGameInfo would
     * otherwise be seen by the next flow.
     */
    @After
    public void clearParams() {
        BiReportManager.paramMap.clear();
        LogUtils.openDebug(false);
    }

    /** JYSDK's start and initAppInfo fill the common params that every report carries. */
    @Test
    public void appInfoFillsTheCommonParams() {
        // pid and ver are already present before initAppInfo; the bundle's ver 2.0 then replaces
        // 1.0.
        assertEquals("10001", BiReportManager.getParam("pid"));
        assertEquals("1.0", BiReportManager.getParam("ver"));
        // The ad tracker aid is written to preferences before initAppInfo runs, so initAppInfo can
        // read it into adx_aid.
        SPUtils.getInstance(activity).putString("jy_sdk_bi_ad_tracker_of_aid", "123456");
        BiReportManager.initAppInfo(bundle("tr-1"));
        Map<String, String> p = BiReportManager.buildCommonParams();
        assertEquals("2.0", p.get("ver"));
        assertEquals("ch-9", p.get("channel_code"));
        assertEquals("tr-1", p.get("trace_id"));
        assertEquals("toutiao", p.get("ad_channel"));
        assertEquals(activity.getPackageName(), p.get("package_name"));
        assertEquals(JYSDK.getInstance().getOAID(), p.get("oaid"));
        assertEquals(36, p.get("oaid").length());
        assertTrue(p.get("screen").matches("\\d+x\\d+"));
        assertEquals("123456", p.get("adx_aid"));
        // Joining the four ids and comparing the result with "" shows that each is empty and none
        // is null, since a null would add the text "null".
        assertEquals("", p.get("uuid") + p.get("android_id") + p.get("imei") + p.get("mac"));
        // The sign is the MD5 of pid, a fixed salt and the report's t, so it changes whenever t
        // does.
        assertEquals(MD5Utils.getMD5Str("10001YOUR_SIGN_SALT" + p.get("t")), p.get("sign"));
    }

    /** Game info is taken into the params; negative levels and non-second create times are refused. */
    @Test
    public void gameInfoIsAcceptedOrRefused() {
        // Level 5 with a user create time of 0 is accepted. The 0 is replaced by the current time
        // in seconds, written back into info, hence the five-second tolerance and the preferences
        // check against info.
        JYGameInfo info = gameInfo(5, 0, 1700000000L);
        assertTrue(BiReportManager.setGameInfo(info));
        long now = System.currentTimeMillis() / 1000;
        assertEquals("5", BiReportManager.getParam("user_level"));
        assertEquals("1700000000", BiReportManager.getParam("role_create_time"));
        assertTrue(Math.abs(now - Long.parseLong(BiReportManager.getParam("user_create_time"))) < 5);
        // The create time is stored in preferences under a key that ends with the user id, u1
        // here.
        assertEquals(info.getUser_create_time(), SPUtils.getInstance(activity).getLong("jy_sdk_user_create_time_for_u1", 0));
        assertSame(info, BiGameCallbacks.getInstance().gameInfo);

        assertFalse(BiReportManager.setGameInfo(null));
        // Each refused input leaves the earlier state in place: a negative level, a 13-digit user
        // create time in milliseconds, and a 9-digit role create time that is too short to be
        // seconds.
        assertFalse(BiReportManager.setGameInfo(gameInfo(-1, 0, 0)));
        assertFalse(BiReportManager.setGameInfo(gameInfo(7, 1700000000000L, 0)));
        assertFalse(BiReportManager.setGameInfo(gameInfo(7, 0, 170000000L)));
        assertEquals("5", BiReportManager.getParam("user_level"));
        assertSame(info, BiGameCallbacks.getInstance().gameInfo);
    }

    /** The first activation stores the server's count and ad info and sends the active log; the next counts locally. */
    @Test
    public void activationStoresCountAndAdInfoThenCountsLocally() {
        BiReportManager.initAppInfo(bundle("tr-42"));
        int start = server.events().size();
        BiReportManager.reportActivation(false);
        // Both the ad track event and the active log are awaited; by then the activate API has
        // been called exactly once.
        waitFor(() -> since(start, "/api/v2/ad_track/event").size() == 1 && since(start, "/d.html").size() == 1);
        assertEquals(1, since(start, "/api/v1/android/users/activate").size());
        assertEquals("active", since(start, "/d.html").get(0).get("dtype"));
        assertEquals("adx_tracker_active", since(start, "/api/v2/ad_track/event").get(0).get("event"));
        SPUtils sp = SPUtils.getInstance(activity);
        // The active count comes from the server's answer, so only a lower bound is known;
        // login_times and create_time must match what was stored.
        int times = sp.getInt("jy_sdk_bi_active_num", 0);
        assertTrue(times >= 1);
        assertEquals(String.valueOf(times), BiReportManager.getParam("login_times"));
        assertEquals(String.valueOf(sp.getLong("jy_sdk_bi_active_create_time", 0)), BiReportManager.getParam("create_time"));
        assertEquals("1", BiReportManager.getParam("utag"));
        String aid = sp.getString("jy_sdk_bi_ad_tracker_of_aid");
        // The aid has six digits. ad_pos takes the bundle's ad_channel, and campaign_id takes its
        // channel.
        assertTrue(aid.matches("\\d{6}"));
        assertEquals(aid, BiReportManager.getParam("adx_aid"));
        assertEquals("toutiao", sp.getString("jy_sdk_bi_ad_tracker_of_ad_pos"));
        assertEquals("ch-9", sp.getString("jy_sdk_bi_ad_tracker_of_campaign_id"));

        // 再次启动：广告信息从本地读回，激活次数本地自增，只发活跃日志
        BiReportManager.paramMap.clear();
        BiReportManager.initAppInfo(bundle("tr-42"));
        assertEquals(aid, BiReportManager.getParam("adx_aid"));
        int second = server.events().size();
        // This second activation skips the activate API and raises the stored count by one, for
        // example from 3 to 4. The active log carries the new count.
        BiReportManager.reportActivation(false);
        waitFor(() -> since(second, "/api/v2/ad_track/event").size() == 1 && since(second, "/d.html").size() == 1);
        assertEquals(0, since(second, "/api/v1/android/users/activate").size());
        assertEquals(times + 1, sp.getInt("jy_sdk_bi_active_num", 0));
        assertEquals(String.valueOf(times + 1), since(second, "/d.html").get(0).get("login_times"));
    }

    /** Each event reaches its endpoint signed; with the server down the report is cached encrypted. */
    @Test
    public void eventsReachTheirEndpointsAndAreCachedWhenTheServerIsDown() throws Exception {
        int start = server.events().size();
        Map<String, String> extra = new HashMap<>();
        extra.put("level", "3");
        // level_up and ping go to /d.html and show_tj goes to the ad log path. The empty ad track
        // event sends nothing, so exactly three requests arrive.
        BiReportManager.reportEvent(extra, "level_up");
        BiReportManager.reportEvent(new HashMap<>(), "ping");
        BiReportManager.reportEvent(new HashMap<>(), "show_tj");
        BiReportManager.sendAdTrackEvent("");
        waitFor(() -> server.events().size() - start == 3);
        Map<String, String> log = since(start, "/d.html").stream().filter(e -> "level_up".equals(e.get("dtype"))).findFirst().get();
        assertEquals("3", log.get("level"));
        assertEquals("10001", log.get("pid"));
        // client_time has 13 digits, which makes it a time in milliseconds.
        assertEquals(13, log.get("client_time").length());
        assertEquals("ping", since(start, "/d.html").stream().filter(e -> !"level_up".equals(e.get("dtype"))).findFirst().get().get("dtype"));
        assertEquals("show_tj", since(start, "/api/v1/android/ad/log").get(0).get("dtype"));

        // During the outage pay cannot be delivered, so its request is written as a row in
        // request_url_cache.
        withServerDown(() -> {
            BiReportManager.reportEvent(extra, "pay");
            waitFor(() -> cachedRows().size() == 1);
        });
        // Both the URL and the cache time are stored AES-encrypted and Base64-encoded; decrypt
        // reverses both steps.
        String[] row = cachedRows().get(0);
        String time = decrypt(row[1]);
        String url = decrypt(row[0]);
        assertTrue(url, url.startsWith("https://glog.app.gamesdk.example/d.html?"));
        Map<String, String> query = ToolUtils.getQueryParams(url);
        assertEquals("pay", query.get("dtype"));
        assertEquals("3", query.get("level"));
        // The cached URL is marked for reupload and carries its cache time, and its sign still
        // matches its own t.
        assertEquals("reupload", query.get("requestFlag"));
        assertEquals(time, query.get("reuploadCreateTime"));
        assertEquals(MD5Utils.getMD5Str("10001YOUR_SIGN_SALT" + query.get("t")), query.get("sign"));
        // No request reached the server during the outage: the count is still the three from
        // before.
        assertEquals(start + 3, server.events().size());
    }

    /** The online config reaches the listener; the debug switch opens logging only where the config says so. */
    @Test
    public void onlineConfigReachesTheListenerAndOpensDebug() {
        List<Map<String, String>> got = new ArrayList<>();
        BiReportManager.requestOnlineConfig(new BiReportManager.OnlineConfigCallback(new OnlineConfigListener() {
            @Override
            public void onSuccess(Map<String, String> config) {
                got.add(config);
            }

            @Override
            public void onFailure(int code, String msg) {
                got.add(null);
            }
        }));
        waitFor(() -> got.size() == 1);
        assertEquals("800000000", got.get(0).get("jysdk_kefu_qq"));
        assertSame(got.get(0), BiReportManager.onlineConfigMap);

        // In the production environment initDebugSwitch fetches the config again, replacing the
        // map.
        BiReportManager.initDebugSwitch();// 正式环境：false
        waitFor(() -> BiReportManager.onlineConfigMap != got.get(0));
        assertFalse(LogUtils.isDebug);

        BiReportManager.setEnvironment(true);// 测试环境：预取 _dev 配置
        // The test environment loads the dev config and the switches. There jysdk_debug_enabled is
        // "true" and jysdk_share has status 1.
        waitFor(() -> BiReportManager.funcSwitchMap != null && "true".equals(BiReportManager.onlineConfigMap.get("jysdk_debug_enabled")));
        assertTrue(BiReportManager.funcSwitchMap.get("jysdk_share").contains("\"status\":\"1\""));
        BiReportManager.initDebugSwitch();
        // Only now does initDebugSwitch turn logging on, because the dev config allows it.
        waitFor(() -> LogUtils.isDebug);
    }

    /** A switch is on only when status, area, date window and version all allow it; a failed area lookup skips the area. */
    @Test
    public void funcSwitchFollowsStatusAreaDateAndVersion() throws Exception {
        // The version name is set before initAppInfo so that version_name, which the version rule
        // is checked against, reads 1.0.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0";
        BiReportManager.initAppInfo(bundle(""));
        assertEquals("1.0", BiReportManager.getParam("version_name"));
        // ConcurrentHashMap refuses null keys and values, hence String.valueOf on a failure key.
        // Each key gets its own FuncSwitchCallback.
        Map<String, String> results = new ConcurrentHashMap<>();
        FuncStatusListener l = new FuncStatusListener() {
            @Override
            public void onSuccess(String key, boolean isOn) {
                results.put(key, String.valueOf(isOn));
            }

            @Override
            public void onFailure(String key, int code, String msg) {
                results.put(String.valueOf(key), code + " " + msg);
            }
        };
        String[] keys = {"jysdk_float_view", "jysdk_share", "jysdk_game_notice", "jysdk_old_event", "jysdk_new_feature", "jysdk_none", ""};
        for (String key : keys) BiReportManager.requestVersions(new BiReportManager.FuncSwitchCallback(key, l));
        // The wait ends once there is one answer per key, failures included.
        waitFor(() -> results.size() == keys.length);
        assertEquals("true", results.get("jysdk_float_view"));// 北京除外，本机在广东
        assertEquals("false", results.get("jysdk_share"));// status 0
        assertEquals("false", results.get("jysdk_game_notice"));// 广东除外
        assertEquals("false", results.get("jysdk_old_event"));// 有效期已过
        assertEquals("false", results.get("jysdk_new_feature"));// 仅 9.9 版本
        assertEquals("-1 没找到jysdk_none所对应的功能开关", results.get("jysdk_none"));
        assertEquals("-1 功能开关检索key不能为空", results.get(""));
        // Checking the switches resolved the device's area as a side effect: province 440000.
        assertEquals("440000", BiReportManager.getAreaInfo().getProvinceCode());

        // 查询地区失败时不做地区判断
        BiReportManager.areaInfo = null;
        results.clear();
        withServerDown(() -> {
            // checkFuncSwitch reuses the switches already fetched, so during the outage only the
            // area lookup fails. The notice switch then comes out on and no area is kept.
            BiReportManager.checkFuncSwitch(BiReportManager.funcSwitchMap, "jysdk_game_notice", l);
            waitFor(() -> results.size() == 1);
        });
        assertEquals("true", results.get("jysdk_game_notice"));
        assertNull(BiReportManager.getAreaInfo());
    }

    /** The area found by IP reaches the listener and is kept; a lookup that cannot connect fails with -1. */
    @Test
    public void areaByIpReachesTheListener() throws Exception {
        List<Object> got = new ArrayList<>();
        BiReportManager.AreaQueryListener l = new BiReportManager.AreaQueryListener() {
            @Override
            public void onResult(AreaInfo info) {
                got.add(info);
            }

            @Override
            public void onFailure(int code, String message) {
                got.add(code + " " + message);
            }
        };
        // A successful lookup both answers the listener and becomes the stored area.
        BiReportManager.queryAreaByIp(l);
        waitFor(() -> got.size() == 1);
        AreaInfo area = (AreaInfo) got.get(0);
        assertSame(area, BiReportManager.getAreaInfo());
        assertEquals("440000 广东省 440300 深圳市", area.getProvinceCode() + " " + area.provinceName + " " + area.getCityCode() + " " + area.cityName);

        withServerDown(() -> {
            BiReportManager.queryAreaByIp(l);
            waitFor(() -> got.size() == 2);
        });
        assertEquals("-1 查询所在地区失败：网络连接错误", got.get(1));
        // A failed lookup keeps the area found before.
        assertSame(area, BiReportManager.getAreaInfo());
    }

    /** Notices pass by status, area, date and time window and user type, up to the count asked. */
    @Test
    public void noticesAreFilteredByStatusWindowUserTypeAndCount() {
        long now = System.currentTimeMillis() / 1000;
        Calendar c = Calendar.getInstance();
        // later and laterStill bound a one-hour daily window starting two hours ahead, wrapped by
        // % 24. At 10:xx the window is "12:00" to "13:00", so notice 5 is not on yet.
        String later = String.format("%02d:00", (c.get(Calendar.HOUR_OF_DAY) + 2) % 24);
        String laterStill = String.format("%02d:00", (c.get(Calendar.HOUR_OF_DAY) + 3) % 24);
        List<GameNoticeBean> beans = new ArrayList<>();
        beans.add(notice("1", "1", "", "", ""));
        beans.add(notice("2", "0", "", "", ""));// 已关闭
        beans.add(notice("3", "1", "{\"province\":{\"440000\":\"广东省\"}}", "", ""));// 广东除外
        beans.add(notice("4", "1", "", "", "1"));// 仅当天激活的新用户
        GameNoticeBean notYet = notice("5", "1", "", later, "");// 每日时段未到
        notYet.enabledTo = laterStill;
        beans.add(notYet);
        GameNoticeBean expired = notice("6", "1", "", "", "");
        expired.effectTo = String.valueOf(now - 60);// 有效期已过
        beans.add(expired);
        beans.add(notice("7", "1", "", "", "0"));// 老用户
        beans.add(notice("8", "1", "", "", "2"));
        List<String> ids = new ArrayList<>();
        // GameNotice.id is numeric while the bean's id is a string, so filterNotices converts the
        // id; two notices are asked for here.
        BiReportManager.filterNotices(2, true, beans, notices -> {
            for (GameNotice n : notices) ids.add(n.id + n.name);
        });
        // The callback may come after filterNotices returns, hence the wait; the area is known
        // afterwards.
        waitFor(() -> !ids.isEmpty());
        assertEquals("[1公告1, 7公告7]", ids.toString());
        assertEquals("440000", BiReportManager.getAreaInfo().getProvinceCode());

        // 当天激活的新用户：类型 1 可见、类型 0 不可见；不限条数
        SPUtils.getInstance(activity).putLong("jy_sdk_bi_active_create_time", now);
        ids.clear();
        // This result is read without waiting: with the area already known, the callback has run
        // before filterNotices returns.
        BiReportManager.filterNotices(0, true, beans, notices -> {
            for (GameNotice n : notices) ids.add(String.valueOf(n.id));
        });
        assertEquals("[1, 4, 8]", ids.toString());
    }

    /** The daily and total show limits stop a notice, and counters of notices no longer configured are cleared, also when fewer are asked for. */
    @Test
    public void noticeLimitsAndStaleCountersAreApplied() {
        Calendar c = Calendar.getInstance();
        // Today's stamp is the year, month and day joined without zero padding, so month 3 day 5
        // ends in "35". Daily counters are stored as the stamp, a dash, then the count.
        String today = String.format("%d%d%d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
        SPUtils sp = SPUtils.getInstance(activity);
        // Notice 1 has been shown twice today, which reaches its daily limit of 2. Notice 3 has
        // reached its total limit of 4. Notice 9 is no longer configured.
        sp.putString("jy_sdk_bi_show_notice_time_daily_by_1", today + "-2");
        sp.putString("jy_sdk_bi_show_notice_time_daily_by_2", "19990101-5");// 往日记录不计
        sp.putInt("jy_sdk_bi_show_notice_time_total_by_3", 4);
        sp.putInt("jy_sdk_bi_show_notice_time_total_by_9", 1);
        sp.putString("jy_sdk_bi_game_noticeId_total_num", "1,2,3,9");
        List<GameNoticeBean> beans = new ArrayList<>();
        for (String id : new String[]{"1", "2", "3"}) {
            GameNoticeBean b = notice(id, "1", "", "", "");
            b.dailyLimit = "2";
            b.totalLimit = "4";
            beans.add(b);
        }
        List<Integer> ids = new ArrayList<>();
        BiReportManager.filterNotices(0, false, beans, notices -> {
            for (GameNotice n : notices) ids.add(n.id);
        });
        // Only notice 2 passes. The id list is rewritten to the configured ids, which zeroes
        // notice 9's total while notice 3 keeps its 4.
        assertEquals("[2]", ids.toString());
        assertEquals("1,2,3", sp.getString("jy_sdk_bi_game_noticeId_total_num"));
        assertEquals(0, sp.getInt("jy_sdk_bi_show_notice_time_total_by_9", 0));
        assertEquals(4, sp.getInt("jy_sdk_bi_show_notice_time_total_by_3", 0));

        // 只取一条时，排在后面未取的公告仍算作已配置，计数不清
        ids.clear();
        BiReportManager.filterNotices(1, false, beans, notices -> {
            for (GameNotice n : notices) ids.add(n.id);
        });
        assertEquals("[2]", ids.toString());
        assertEquals("1,2,3", sp.getString("jy_sdk_bi_game_noticeId_total_num"));
        assertEquals(4, sp.getInt("jy_sdk_bi_show_notice_time_total_by_3", 0));
    }

    /**
     * Builds the app-info bundle that initAppInfo reads: channel ends up as channel_code and
     * campaign_id, and ad_channel as ad_channel and ad_pos.
     */
    private static Bundle bundle(String traceId) {
        Bundle b = new Bundle();
        b.putString("pid", "10001");
        b.putString("ver", "2.0");
        b.putString("channel", "ch-9");
        b.putString("trace_id", traceId);
        b.putString("ad_channel", "toutiao");
        return b;
    }

    /**
     * Builds game info for user u1 on server s1; only the user level and the two create times vary
     * between calls.
     */
    private static JYGameInfo gameInfo(int userLevel, long userCreate, long roleCreate) {
        JYGameInfo info = new JYGameInfo();
        info.user_id = "u1";
        info.user_name = "玩家";
        info.user_level = userLevel;
        info.user_create_time = userCreate;
        info.server_id = "s1";
        info.role_id = "r1";
        info.role_level = 3;
        info.role_create_time = roleCreate;
        return info;
    }

    /**
     * With these defaults a notice passes every rule, as notice 1 shows; each flow changes only
     * the fields it checks.
     */
    private static GameNoticeBean notice(String id, String status, String area, String enabledFrom, String userType) {
        GameNoticeBean b = new GameNoticeBean();
        b.id = id;
        b.name = "公告" + id;
        b.status = status;
        b.area = area;
        b.areaType = "0";
        b.effectFrom = "1577836800";
        b.effectTo = "4102444800";// 2100 年，超出 int
        b.enabledFrom = enabledFrom;
        b.enabledTo = "";
        b.versions = "";
        b.dailyLimit = "0";
        b.totalLimit = "0";
        b.userType = userType;
        return b;
    }

    /** Reports the stand-in received after index start on the given path. */
    private static List<Map<String, String>> since(int start, String path) {
        // Only entries at index start and later are scanned, so the result holds what arrived
        // after the count was taken.
        List<Map<String, String>> all = server.events();
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> e : all.subList(start, all.size())) if (path.equals(e.get("path"))) out.add(e);
        return out;
    }

    /** Runs r with the config's server_url on a closed local port, then restores it. */
    private static void withServerDown(Runnable r) throws Exception {
        String serverUrl = SDKConfigHelper.getInstance().configMap.get("server_url");
        // Binding port 0 gets a free port from the OS. Closing the socket leaves nothing listening
        // there, so connections to it are refused.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        SDKConfigHelper.getInstance().configMap.put("server_url", "http://127.0.0.1:" + port);
        // finally restores server_url even when r throws, so a failing assertion inside does not
        // leave later steps offline.
        try {
            r.run();
        } finally {
            SDKConfigHelper.getInstance().configMap.put("server_url", serverUrl);
        }
    }

    private static List<String[]> cachedRows() {
        List<String[]> rows = new ArrayList<>();
        // Reads every cached request from request_url_cache as pairs of an encrypted URL and an
        // encrypted cache time.
        try (Cursor cursor = CacheDatabase.getInstance().getReadableDatabase().rawQuery("SELECT request_url, cache_time FROM request_url_cache", null)) {
            while (cursor.moveToNext()) rows.add(new String[]{cursor.getString(0), cursor.getString(1)});
        }
        return rows;
    }

    private static String decrypt(String text) throws Exception {
        // Reverses the cache's encoding: Base64 decoding without line breaks, then AES/CBC with
        // PKCS5 padding, using the key and IV held by AESUtils.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(constant("KEY"), "AES"), new IvParameterSpec(constant("IV")));
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] constant(String name) throws Exception {
        // Reads a private static String field of AESUtils by reflection and returns its UTF-8
        // bytes.
        Field f = AESUtils.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((String) f.get(null)).getBytes(StandardCharsets.UTF_8);
    }
}
