/*
 * Gathers device, app and game fields into a shared static parameter map, then sends them in
 * signed GET requests for activation, event logs and ad-tracking. initAppInfo and setGameInfo fill
 * paramMap, and buildCommonParams copies it and adds a timestamp and an MD5 sign for each report.
 * So the pid must be set before any report or config fetch that reads it. A report that fails for
 * lack of connection is passed to reuploadData, which encrypts its URL and queues it in a cache
 * database. Remote feature-switch and online-parameter configs are fetched and cached in static
 * maps. Switches and game notices are checked against status, area, date and time windows, app
 * version, uuid lists and show limits, and the player's area is queried by IP when a check needs
 * it.
 */
package com.synono.sdk.openapi.union;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.synono.sdk.openapi.base.open.bean.GameNotice;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.openapi.base.open.listener.FuncStatusListener;
import com.synono.sdk.openapi.base.open.listener.GameNoticeListener;
import com.synono.sdk.openapi.base.open.listener.OnlineConfigListener;
import com.synono.sdk.openapi.base.open.model.RequestURLEntity;
import com.synono.sdk.openapi.base.open.utils.AESUtils;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.DeviceInfoUtils;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.MD5Utils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.ToolUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 后台上报工具类
 */
public abstract class BiReportManager {

    /**
     * Held weakly so the SDK does not keep the host Context alive; getContext returns null once it
     * is cleared or before it is set, and every SharedPreferences and device lookup below goes
     * through that call.
     */
    public static WeakReference<Context> contextRef;  // 程序上下文

    /**
     * 公用属性
     */
    public static long startTime = TimeUtils.getTimeStamp();
    public static long lastRequestTime = 0L;
    public static long lastPingTime = TimeUtils.getTimeStamp();// ping请求时间
    public static long sessionStartTime = TimeUtils.getTimeStamp();
    public static long pendingCount = 0L;
    public static long lastDebugTime = TimeUtils.getTimeStamp();
    public static long retryCount = 0L;

    /**
     * Source of the common request fields copied by buildCommonParams; a ConcurrentHashMap rejects
     * null keys and values, which is why putParam turns a null or empty value into "" and drops
     * empty keys.
     */
    public static final Map<String, String> paramMap = new ConcurrentHashMap<>();  // 上报的部分属性
    public static AreaInfo areaInfo = null;// 所在地区信息表
    /**
     * Replaced as a whole by FuncSwitchCallback on each successful fetch; it stays null until the
     * first one.
     */
    public static Map<String, String> funcSwitchMap = null;// 后台功能开关配置
    /**
     * Replaced as a whole by OnlineConfigCallback on each successful fetch; it stays null until
     * the first one.
     */
    public static Map<String, String> onlineConfigMap = null;// 后台在线参数配置
    /**
     * Read by requestOnlineConfig and requestVersions when they build the URL, to choose the dev
     * config file instead of the production one.
     */
    public static boolean isTestEnvironment;// 是否是测试环境
    /**
     * Compared by exact string equality, so values such as "TRUE" or " true" do not count as on.
     */
    public static final List<String> openValues = new ArrayList<>(
            Arrays.asList("true", "True", "1", "open", "Open", "开"));// 开关打开标识定义
    public static Map<String, Boolean> flagCache = new ConcurrentHashMap<>();// 标志缓存表

    public static boolean initialized = false;

    /**
     * Replaces the shared area used by the area checks in evaluateFuncSwitch and filterNotices,
     * and returns the same object that was passed in.
     */
    public static AreaInfo setAreaInfo(AreaInfo areaInfo) {
        BiReportManager.areaInfo = areaInfo;
        return areaInfo;
    }

    public static List getOpenValues() {
        return openValues;
    }

    public static AreaInfo getAreaInfo() {
        return areaInfo;
    }

    public static boolean isEmptyStr(String input) {
        return TextUtils.isEmpty(input);
    }

    public static boolean isNotEmptyStr(String input) {
        return !isEmptyStr(input);
    }

    /**
     * Returns null when no reference was set or when the referent has been collected.
     */
    public static Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    /**
     * 设置指定key的param值
     */
    public static void putParam(String key, String value) {
        // An empty or null key is ignored, and a null or empty value is stored as "". Readers
        // therefore never see null for a key that was put.
        if (isNotEmptyStr(key)) {
            paramMap.put(key, isNotEmptyStr(value) ? value : "");
        }
    }

    /**
     * 获取param列表
     */
    public static Map<String, String> getParams() {
        return paramMap;
    }

    /**
     * 获取指定key的param值
     */
    public static String getParam(String key) {
        // Returns "" both for an absent key and for a key stored as "", so callers cannot tell the
        // two apart.
        if (paramMap != null && isNotEmptyStr(key) && isNotEmptyStr(paramMap.get(key))) {
            return paramMap.get(key);
        }
        return "";
    }

    /**
     * 更新游戏相关信息
     */
    public static boolean setGameInfo(JYGameInfo gameInfo) {
        // Each check logs and returns false before anything is stored, so a rejected gameInfo
        // leaves paramMap and BiGameCallbacks unchanged.
        if (gameInfo == null) {
            LogUtils.e("游戏相关信息实体不能为null，请检查！");
            return false;
        }
        if (gameInfo.getUser_level() < 0) {
            LogUtils.e("user level必须大于等于0，请检查游戏相关信息");
            return false;
        }
        if (gameInfo.getRole_level() < 0) {
            LogUtils.e("role level必须大于等于0，请检查游戏相关信息");
            return false;
        }
        // A create time must be 0 or exactly 10 digits (seconds). A 13-digit millisecond value
        // fails the length test and is rejected; 0 is accepted and filled in below.
        if (gameInfo.getUser_create_time() < 0 || (gameInfo.getUser_create_time() > 0 && String.valueOf(gameInfo.getUser_create_time()).length() != 10)) {
            LogUtils.e("user create time必须是时间戳格式(单位为秒)，请检查游戏相关信息");
            return false;
        }
        if (gameInfo.getRole_create_time() < 0 || (gameInfo.getRole_create_time() > 0 && String.valueOf(gameInfo.getRole_create_time()).length() != 10)) {
            LogUtils.e("role create time必须是时间戳格式(单位为秒)，请检查游戏相关信息");
            return false;
        }
        if (gameInfo.getVip_level() < 0) {
            LogUtils.e("vip level必须大于等于0，请检查游戏相关信息");
            return false;
        }
        // TimeUtils.getTimeStamp returns milliseconds, so dividing by 1000 gives the 10-digit
        // seconds value that the checks above require.
        long currentTime = TimeUtils.getTimeStamp() / 1000;// 当前时间(10位)
        // A zero time is replaced by now and also saved under a key built from the user id, so the
        // value is kept on the device.
        if (gameInfo.getUser_create_time() == 0) {
            gameInfo.setUser_create_time(currentTime);
            SPUtils.getInstance(getContext()).putLong(String.format("jy_sdk_user_create_time_for_%s", gameInfo.getUser_id()), currentTime);// 进行本地存储
        }
        if (gameInfo.getRole_create_time() == 0) {
            gameInfo.setRole_create_time(currentTime);
            // Saved under a key built from the role id, separate from the user entry.
            SPUtils.getInstance(getContext()).putLong(String.format("jy_sdk_role_create_time_for_%s", gameInfo.getRole_id()), currentTime);// 进行本地存储
        }
        // Runs after the defaults are filled in, so the callbacks object sees the same create
        // times that go into paramMap.
        BiGameCallbacks.getInstance().setGameInfo(gameInfo);// 同步游戏信息
        // 统一更新param属性
        putParam("user_id", gameInfo.getUser_id());
        putParam("user_name", gameInfo.getUser_name());
        putParam("user_level", String.valueOf(gameInfo.getUser_level()));
        putParam("user_create_time", String.valueOf(gameInfo.getUser_create_time()));
        putParam("server_id", gameInfo.getServer_id());
        putParam("server_name", gameInfo.getServer_name());
        putParam("role_id", gameInfo.getRole_id());
        putParam("role_name", gameInfo.getRole_name());
        putParam("role_level", String.valueOf(gameInfo.getRole_level()));
        putParam("role_create_time", String.valueOf(gameInfo.getRole_create_time()));
        putParam("vip_level", String.valueOf(gameInfo.getVip_level()));
        return true;
    }

    /**
     * 初始化APP信息
     */
    public static void initAppInfo(Bundle bundle) {
        // The bundle must not be null. Each field goes through putParam, so a missing entry is
        // stored as "" and not dropped.
        LogUtils.d("初始化APP信息");
        /*
        APP基础属性（公用）
         */
        String pid = bundle.getString("pid");// 游戏信息
        String ver = bundle.getString("ver", "1.0");
        String channel = bundle.getString("channel", "");
        String trace_id = bundle.getString("trace_id");
        String ad_channel = bundle.getString("ad_channel");
        // Falls back to "" when no Context is set; the version and device lookups below get a null
        // Context in that case.
        String packageName = getContext() != null ? getContext().getPackageName() : "";// 游戏包名
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String system_version = Build.VERSION.RELEASE;
        String system = "android";// 设备系统
        String versionCode = String.valueOf(AppUtils.getVersionCode(getContext()));// 游戏安装版本号
        String versionName = AppUtils.getVersionName(getContext());// 游戏安装版本名称
        String oaid = DeviceInfoUtils.getOAID();
        // Index 0 holds the access type and index 1 the subtype. A null array gives "" for both.
        String[] networkAccess = DeviceInfoUtils.getNetworkAccessMode(getContext());// 接入网络
        String net_access = networkAccess != null ? networkAccess[0] : "";
        String net_access_subtype = networkAccess != null ? networkAccess[1] : "";
        String screen = DeviceInfoUtils.getDisplayResolution(getContext());// 手机分辨率
        screen = isNotEmptyStr(screen) ? screen : "";
        String netCarrier = DeviceInfoUtils.getNetworkOperatorName(getContext());// 运营商
        netCarrier = isNotEmptyStr(netCarrier) ? netCarrier : "";
        /*
        本地存储的广告追踪信息
         */
        String adx_aid = SPUtils.getInstance(getContext()).getString("jy_sdk_bi_ad_tracker_of_aid");
        String adx_cid = SPUtils.getInstance(getContext()).getString("jy_sdk_bi_ad_tracker_of_cid");
        String adx_ad_pos = SPUtils.getInstance(getContext()).getString("jy_sdk_bi_ad_tracker_of_ad_pos");
        String adx_campaign_id = SPUtils.getInstance(getContext()).getString("jy_sdk_bi_ad_tracker_of_campaign_id");
        String adx_device_id = SPUtils.getInstance(getContext()).getString("jy_sdk_bi_ad_tracker_of_device_id");
        // 进行基础数据动态更新
        putParam("pid", pid);
        putParam("ver", ver);
        putParam("channel_code", channel);
        putParam("trace_id", trace_id);
        // These identifiers are always sent as empty strings. reportActivation later copies them
        // into BiGameCallbacks as "".
        putParam("uuid", "");
        putParam("android_id", "");
        putParam("imei", "");
        putParam("mac", "");
        putParam("package_name", packageName);
        putParam("brand", brand);
        putParam("model", model);
        putParam("system_version", system_version);
        putParam("system", system);
        putParam("version_code", versionCode);
        putParam("version_name", versionName);
        putParam("oaid", isNotEmptyStr(oaid) ? oaid : "");
        putParam("net_access", net_access);
        putParam("net_access_subtype", net_access_subtype);
        putParam("net_carrier", netCarrier);
        putParam("screen", screen);
        // 广告追踪
        putParam("adx_aid", adx_aid);
        putParam("adx_cid", adx_cid);
        putParam("adx_ad_pos", adx_ad_pos);
        putParam("adx_campaign_id", adx_campaign_id);
        putParam("adx_user_unique_id", "");
        putParam("adx_device_id", adx_device_id);
        putParam("ad_channel", isNotEmptyStr(ad_channel) ? ad_channel : "");
        LogUtils.d("APP设备信息: " + getParams().toString());
    }

    /**
     * 初始化日志在线开关
     */
    public static void initDebugSwitch() {
        // The switch can only turn debug logging on. A missing, empty or non-matching value leaves
        // the current state alone, and a failed fetch is only logged.
        LogUtils.d("初始化在线日志开关");
        requestOnlineConfig(new OnlineConfigCallback(new OnlineConfigListener() {
            @Override
            public void onSuccess(Map<String, String> result) {
                String logSwitch = result.get("jysdk_debug_enabled");
                if (isEmptyStr(logSwitch)) return;
                LogUtils.d("获取在线日志开关成功：" + logSwitch);
                if (getOpenValues().contains(logSwitch)) {
                    LogUtils.openDebug(true);// 开启在线日志调试
                }
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.d("获取在线日志开关失败，该错误可忽略！");
            }
        }));
    }

    /**
     * 设置游戏环境（测试：true；正式：false）
     */
    public static void setEnvironment(boolean isTest) {
        LogUtils.d("当前游戏环境：" + (isTest ? "测试环境" : "正式环境"));
        // Set before the fetches so that requestVersions and requestOnlineConfig choose the dev
        // config files.
        isTestEnvironment = isTest;
        if (isTest) {
            // With a null key and listener, FuncSwitchCallback only caches the config into
            // funcSwitchMap, because checkFuncSwitch returns at once on an empty key.
            // OnlineConfigCallback(null) likewise only caches onlineConfigMap.
            requestVersions(new FuncSwitchCallback(null, null));// 拉取功能开关配置
            requestOnlineConfig(new OnlineConfigCallback(null));// 拉取在线参数配置
        }
    }

    /**
     * （设备分类）发送活跃日志
     */
    public static void sendActiveLog() {
        LogUtils.d("发送APP活跃日志");
        // Sends the common parameters with dtype "active" through reportEvent, then an ad-track
        // event named "adx_tracker_active".
        reportEvent(new HashMap<>(), "active");/* 发送活跃日志 */
        sendAdTrackEvent("adx_tracker_active");
    }

    /**
     * 汇报激活信息
     *
     * @param isForce 是否强制上传
     */
    public static void reportActivation(boolean isForce) {
        // Resetting here means a ping later on the same day does not send the active log again
        // through reportEvent.
        lastPingTime = TimeUtils.getTimeStamp();// 活跃更新
        int dayNum = SPUtils.getInstance(getContext()).getInt("jy_sdk_bi_active_num", 0);// 打开次数
        long createTime = SPUtils.getInstance(getContext()).getLong("jy_sdk_bi_active_create_time", 0);
        LogUtils.d("打开次数：" + dayNum);
        LogUtils.d("激活时间：" + createTime);
        // With no stored open count or creation time, the server request is forced, so the first
        // launch always asks the server.
        if (dayNum == 0 || createTime == 0) {
            LogUtils.d("本地没有激活记录");
            isForce = true;
        }
        if (isForce) {// 强制上传
            Map<String, String> requestParams = buildCommonParams();
            String activateUrl = "https://sdk.gamesdk.example/api/v1/android/users/activate";
            BaseHttp.get(activateUrl, requestParams, null, new BaseHttp.DataCallBack() {
                @Override
                public void requestSuccess(String data) {
                    // The response's "data" field is itself JSON, so it is parsed a second time
                    // before reading activate_times and create_time.
                    Map<String, String> allResultMap = JsonUtils.getKeyMap(data);
                    String result = allResultMap.get("data");
                    LogUtils.d("激活信息发送成功:" + result);
                    if (isNotEmptyStr(result)) {
                        Map<String, String> map = JsonUtils.getKeyMap(result);
                        String activateTimes = map.get("activate_times");// 激活次数
                        LogUtils.d("activate_times:" + activateTimes);// 激活次数
                        // activate_times and create_time must be numeric, because parseInt and
                        // parseLong throw inside this callback when either is missing or not a
                        // number.
                        SPUtils.getInstance(getContext()).putInt("jy_sdk_bi_active_num", Integer.parseInt(activateTimes));
                        String createTimeTemp = map.get("create_time");// 创建时间
                        LogUtils.d("create_time:" + createTimeTemp);
                        SPUtils.getInstance(getContext()).putLong("jy_sdk_bi_active_create_time", Long.parseLong(createTimeTemp));
                        putParam("create_time", createTimeTemp);
                        putParam("login_times", activateTimes);
                        String ad_info = map.get("ad_info");
                        // Ad info is optional. When present it updates both paramMap and
                        // SharedPreferences, so initAppInfo loads these values on later launches.
                        if (isNotEmptyStr(ad_info)) {// 视配置而定
                            Map<String, String> adMap = JsonUtils.getKeyMap(ad_info);
                            String aid = adMap.get("aid");
                            String cid = adMap.get("cid");
                            String ad_pos = adMap.get("ad_pos");
                            String campaign_id = adMap.get("campaign_id");
                            putParam("adx_aid", aid != null ? aid : "");
                            putParam("adx_cid", cid != null ? cid : "");
                            putParam("adx_ad_pos", ad_pos != null ? ad_pos : "");
                            putParam("adx_campaign_id", campaign_id != null ? campaign_id : "");
                            SPUtils.getInstance(getContext()).putString("jy_sdk_bi_ad_tracker_of_aid", aid == null ? "" : aid);
                            SPUtils.getInstance(getContext()).putString("jy_sdk_bi_ad_tracker_of_cid", cid == null ? "" : cid);
                            SPUtils.getInstance(getContext()).putString("jy_sdk_bi_ad_tracker_of_ad_pos", ad_pos == null ? "" : ad_pos);
                            SPUtils.getInstance(getContext()).putString("jy_sdk_bi_ad_tracker_of_campaign_id",
                                    campaign_id == null ? "" : campaign_id);
                        }
                        // utag is "1" when the server's creation time falls on today, which marks
                        // a device activated today.
                        if (TimeUtils.isSameDay(Long.parseLong(createTimeTemp))) {
                            putParam("utag", "1");
                        } else {
                            putParam("utag", "0");
                        }
                        // The active log is sent only after a response with non-empty data. A
                        // failed request sends no active log.
                        sendActiveLog();// 发送活跃日志
                    }
                }

                @Override
                public void requestFailure(int requestCode, String errData) {
                    LogUtils.e("激活信息发送失败");
                }

                @Override
                public void requestNoConnect(String getUrl, String errTip, String errData) {
                    LogUtils.e("激活信息发送出现网络错误");
                    // Only a connection failure is queued for re-upload; an HTTP failure is just
                    // logged.
                    reuploadData(getUrl);// 进行数据补传
                }
            });
        } else {// 已经记录了激活信息, 后续统一使用本地的激活信息计算
            LogUtils.d("已经记录激活信息, 将不再提交激活信息");
            // Counts this launch locally without a request. For example, a stored 4 becomes 5,
            // which is saved and sent as login_times.
            dayNum += 1;
            SPUtils.getInstance(getContext()).putInt("jy_sdk_bi_active_num", dayNum);// 自增值
            putParam("create_time", String.valueOf(createTime));
            putParam("login_times", String.valueOf(dayNum));
            if (TimeUtils.isSameDay(createTime)) {
                putParam("utag", "1");
            } else {
                putParam("utag", "0");
            }
            sendActiveLog();// 发送活跃日志
        }
        // 更新设备信息
        BiGameCallbacks.getInstance().setImei(getParam("imei"));
        BiGameCallbacks.getInstance().setUuid(getParam("uuid"));
        BiGameCallbacks.getInstance().setAndroidId(getParam("android_id"));
    }

    /**
     * 发送广告转化分析日志
     *
     * @param event 转化事件
     */
    public static void sendAdTrackEvent(String event) {
        LogUtils.d("发送广告转化分析日志：event：" + event);
        // Rejects empty or null events before any request is built.
        if (isEmptyStr(event)) {
            LogUtils.e("请检查广告转化分析相关事件是否有传入！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        // The event is merged over the common parameters by reportAdTrack.
        reportAdTrack("https://sdk.gamesdk.example/api/v2/ad_track/event", params);
    }

    /**
     * 拉取在线参数配置
     *
     * @param callBack 响应回调
     */
    public static void requestOnlineConfig(BaseHttp.DataCallBack callBack) {
        // The timestamp query value changes the URL on every call, and the pid comes from
        // paramMap, so initAppInfo must have run first.
        String configUrl = String.format("%s%s%s%s", "https://dlog.sdk.gamesdk.example/game/", getParam("pid"),
                "/config/online_params.json?t=", TimeUtils.getTimeStamp());
        // The production URL is always built, but isTestEnvironment picks the dev file name
        // instead.
        BaseHttp.get(isTestEnvironment ? String.format("%s%s%s%s", "https://dlog.sdk.gamesdk.example/game/", getParam("pid"),
                "/config/online_params_dev.json?t=", TimeUtils.getTimeStamp()) : configUrl, null, null, callBack);
    }

    /**
     * 请求所在地区信息
     */
    public static void queryAreaByIp(AreaQueryListener listener) {
        LogUtils.d("查询所在地区");
        Map<String, String> params = new HashMap<>();
        String pid = getParam("pid");
        // Seconds here, unlike buildCommonParams, which signs a millisecond timestamp.
        String t = String.valueOf(TimeUtils.getTimeStamp() / 1000);// 当前时间
        params.put("pid", pid);
        params.put("time", t);
        // The sign is the MD5 of pid, a fixed salt and the same time value sent as "time", so the
        // server can check all three together.
        params.put("sign", MD5Utils.getMD5Str(pid + "YOUR_SIGN_SALT" + t));
        BaseHttp.get("https://sdk.gamesdk.example/api/v1/area/query_by_ip", params, null, new BaseHttp.DataCallBack() {
            @Override
            public void requestSuccess(String data) {
                LogUtils.d("查询所在地区成功：result：" + data);
                Map<String, String> resultMap = JsonUtils.getKeyMap(data);
                // Success needs code "0" and a non-empty data field. Anything else reports -1
                // without touching the stored area.
                if (!resultMap.containsKey("code") || !resultMap.containsKey("data") || !resultMap.get("code").equals("0") || !isNotEmptyStr(resultMap.get("data"))) {
                    LogUtils.e("获取所在地区失败：无数据");
                    if (listener != null) {
                        listener.onFailure(-1, "获取所在地区失败：无数据");
                    }
                    return;
                }
                Map<String, String> dataMap = JsonUtils.getKeyMap(resultMap.get("data"));
                String provinceCode = dataMap.get("provinceCode");
                String provinceName = dataMap.get("provinceName");
                String cityCode = dataMap.get("cityCode");
                String cityName = dataMap.get("cityName");
                // Missing fields become "", so an area with empty codes still counts as known and
                // never matches a filter entry with a real code.
                provinceCode = isEmptyStr(provinceCode) ? "" : provinceCode;
                provinceName = isEmptyStr(provinceName) ? "" : provinceName;
                cityCode = isEmptyStr(cityCode) ? "" : cityCode;
                cityName = isEmptyStr(cityName) ? "" : cityName;
                // A new AreaInfo replaces the shared one, so the area checks in evaluateFuncSwitch
                // and filterNotices use it from now on.
                setAreaInfo(new AreaInfo());
                getAreaInfo().setProvinceCode(provinceCode);
                getAreaInfo().setProvinceName(provinceName);
                getAreaInfo().setCityCode(cityCode);
                getAreaInfo().setCityName(cityName);
                if (listener != null) {
                    listener.onResult(getAreaInfo());
                }
            }

            @Override
            public void requestFailure(int requestCode, String errData) {
                LogUtils.e("查询所在地区失败：" + requestCode + " | " + errData);
                if (listener != null) {
                    listener.onFailure(-1, "查询所在地区失败");
                }
            }

            @Override
            public void requestNoConnect(String getUrl, String errTip, String errData) {
                LogUtils.e("查询所在地区失败：网络连接错误，msg：" + errTip + " | data：" + errData);
                if (listener != null) {
                    listener.onFailure(-1, "查询所在地区失败：网络连接错误");
                }
            }
        });
    }

    /**
     * 拉取功能开关配置
     *
     * @param callBack 响应回调
     */
    public static void requestVersions(BaseHttp.DataCallBack callBack) {
        String configUrl = String.format("%s%s%s%s", "https://dlog.sdk.gamesdk.example/game/", getParam("pid"),
                "/config/versions.json?t=", TimeUtils.getTimeStamp());
        BaseHttp.get(isTestEnvironment ? String.format("%s%s%s%s", "https://dlog.sdk.gamesdk.example/game/", getParam("pid"),
                "/config/versions_dev.json?t=", TimeUtils.getTimeStamp()) : configUrl, null, null, callBack);
    }

    /**
     * 检索查询功能开关
     *
     * @param config 配置源
     * @param key    检索key（功能开关后台设置的key）
     */
    public static void checkFuncSwitch(Map<String, String> config, String key, FuncStatusListener listener) {
        // checkFuncSwitch needs a non-null config. Each value in it is itself a JSON object string
        // that describes one switch.
        if (isEmptyStr(key)) {
            if (listener != null) {
                listener.onFailure(key, -1, "功能开关检索key不能为空");
            }
            return;
        }
        // A key that is missing from the fetched config is reported as a failure, not as a switch
        // that is off.
        if (isNotEmptyStr(key) && !config.containsKey(key)) {
            if (listener != null) {
                listener.onFailure(key, -1, String.format("%s%s%s", "没找到", key, "所对应的功能开关"));
            }
            return;
        }
        // Status and effect dates (as long) are parsed as numbers; bad or missing values end up
        // in onFailure with the exception message.
        try {
            FuncSwitchInfo funcSwitchInfo = parseFuncSwitch(JsonUtils.getKeyMap(config.get(key)));
            evaluateFuncSwitch(key, true, funcSwitchInfo, listener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure(key, -1, e.getMessage());
            }
        }
    }

    /**
     * Calls the listener with true only when status is 1 and the area, date range, time-of-day
     * window and app version all pass. Any other status, or a null info, gives false. The dates
     * are compared in seconds against effect_from and effect_to, and the time of day against
     * enabled_from and enabled_to using the millisecond timestamp.
     */
    public static void evaluateFuncSwitch(final String key, final boolean useArea, final FuncSwitchInfo funcSwitchInfo, final FuncStatusListener listener) {
        // 开关状态判断
        boolean isAllOn = false;
        if (funcSwitchInfo != null) {
            // status must be numeric; parseInt throws on a null or non-numeric value.
            int status = Integer.parseInt(funcSwitchInfo.getStatus());
            if (status == 1) {
                // 地区判断
                boolean isProvinceOn = true;
                boolean isCityOn = true;
                // Area filtering applies only when useArea is true and the switch has an area
                // config with optional province and city maps keyed by code.
                if (useArea && isNotEmptyStr(funcSwitchInfo.getArea())) {
                    AreaFilter areaFilter = new AreaFilter();
                    Map<String, String> areaMap = JsonUtils.getKeyMap(funcSwitchInfo.getArea());
                    String provinceConfig = areaMap.get("province");
                    String cityConfig = areaMap.get("city");
                    if (isNotEmptyStr(provinceConfig)) {
                        areaFilter.setProvinceMap(JsonUtils.getKeyMap(provinceConfig));
                    }
                    if (isNotEmptyStr(cityConfig)) {
                        areaFilter.setCityMap(JsonUtils.getKeyMap(cityConfig));
                    }
                    // With no area known yet, this call ends without answering. Once the IP query
                    // finishes, the check runs again: with area filtering if it succeeded, or
                    // without it if it failed.
                    if (areaInfo == null) {
                        LogUtils.d("无所在地区信息，开始查询所在地区");
                        queryAreaByIp(new AreaQueryListener() {
                            @Override
                            public void onResult(AreaInfo info) {
                                if (info != null) {// 成功
                                    evaluateFuncSwitch(key, true, funcSwitchInfo, listener);
                                } else {
                                    LogUtils.e("无相关所在地区信息，不进行地区判断");
                                    evaluateFuncSwitch(key, false, funcSwitchInfo, listener);
                                }
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                LogUtils.e("查询所在地区失败，不进行地区判断");
                                evaluateFuncSwitch(key, false, funcSwitchInfo, listener);
                            }
                        });
                        return;
                    }
                    // A province or city listed in the filter turns the switch off only when
                    // area_type is "0". With area_type "1" the listed codes have no effect.
                    if (areaFilter.getProvinceMap() != null && areaFilter.getProvinceMap().containsKey(areaInfo.getProvinceCode()) && !funcSwitchInfo.getAreaType().equals("1") && funcSwitchInfo.getAreaType().equals("0")) {
                        isProvinceOn = false;
                    }
                    if (areaFilter.getCityMap() != null && areaFilter.getCityMap().containsKey(areaInfo.getCityCode()) && !funcSwitchInfo.getAreaType().equals("1") && funcSwitchInfo.getAreaType().equals("0")) {
                        isCityOn = false;
                    }
                }
                // 有效期判断
                boolean isValidity = TimeUtils.isLimitDateInRange(TimeUtils.getTimeStamp() / 1000,
                        Long.parseLong(funcSwitchInfo.getEffectFrom()), Long.parseLong(funcSwitchInfo.getEffectTo()));
                // 生效时间判断时分秒
                boolean isValidityTime = TimeUtils.isLimitTimeInRange(TimeUtils.getTimeStamp(), funcSwitchInfo.getEnabledFrom(), funcSwitchInfo.getEnabledTo());
                // 计算
                boolean isAreaAndValidity = isProvinceOn && isCityOn && isValidity && isValidityTime;
                // 游戏版本判断
                boolean isAppVerOn = true;
                // When both the app version and the config list are non-empty, the switch passes
                // only if version_name exactly equals one comma-separated entry, with no trimming.
                // For example, "1.0,1.2" with app "1.2" passes, and "1.0, 1.2" does not.
                if (isNotEmptyStr(getParam("version_name"))) {
                    String configVersions = funcSwitchInfo.getVersions();
                    if (isNotEmptyStr(configVersions)) {
                        String[] verArray = configVersions.split(",");
                        for (String ver : verArray) {
                            if (getParam("version_name").equals(ver)) {
                                isAppVerOn = true;
                                break;
                            } else {
                                isAppVerOn = false;
                            }
                        }
                    }
                }
                // An empty version list, or an unknown app version, leaves isAppVerOn true.
                isAllOn = isAppVerOn && isAreaAndValidity;
            }
            if (listener != null) {
                listener.onSuccess(key, isAllOn);
            }
        } else {
            if (listener != null) {
                listener.onSuccess(key, false);
            }
        }
    }

    /**
     * Copies the raw strings without checking them; null comes back only for a null map, and
     * evaluateFuncSwitch treats that as off.
     */
    public static FuncSwitchInfo parseFuncSwitch(Map<String, String> objMap) {
        if (objMap != null) {
            FuncSwitchInfo info = new FuncSwitchInfo();
            info.setId(objMap.get("id"));
            info.setPid(objMap.get("pid"));
            info.setKey(objMap.get("key"));
            info.setDescription(objMap.get("description"));
            info.setStatus(objMap.get("status"));
            info.setVersions(objMap.get("versions"));
            info.setChance(objMap.get("chance"));
            info.setEffectFrom(objMap.get("effect_from"));
            info.setEffectTo(objMap.get("effect_to"));
            info.setEnabledFrom(objMap.get("enabled_from"));
            info.setEnabledTo(objMap.get("enabled_to"));
            info.setArea(objMap.get("area"));
            info.setAreaType(objMap.get("area_type"));
            return info;
        }
        return null;
    }

    /**
     * 公告筛选
     *
     * @param number         获取公告的条数（n > 0 有效）
     * @param useArea        是否进行地区判断
     * @param noticeBeanList 后台那边对应的所有公告
     * @param listener       筛选监听回调
     */
    public static void filterNotices(final int number, final boolean useArea, final List<GameNoticeBean> noticeBeanList, final GameNoticeListener listener) {
        // Builds the list of notices to show, in server order, and stops once it holds number
        // entries. Notices needing an IP area query restart the whole pass in the query's
        // callback, and only that later pass calls the listener.
        List<GameNotice> list = new ArrayList<>();/* 筛选完毕最终展示的公告 */
        List<Integer> totalId = new ArrayList<>();/* 后台配置的全部公告id（含不展示的）*/
        List<Integer> savedId = new ArrayList<>();/* sp中存储的全部曾经展示过的id */
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(new Date().getTime());/* 获取系统时间戳 */
        // Year, month and day joined as numbers without padding; it is compared with the prefix of
        // each notice's stored daily record.
        String todayTag = String.format("%d%d%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE));/* 获取查询当天的标识 */
        if (noticeBeanList != null) {
            for (final GameNoticeBean noticeBean : noticeBeanList) {
                GameNotice info = new GameNotice();
                // Notice ids, status and limits must be numeric strings, because parseInt throws
                // on anything else and stops the whole filter.
                info.setId(Integer.parseInt(noticeBean.getId()));// ID
                info.setName(noticeBean.getName());// 名称
                info.setContent(noticeBean.getContent());// 内容
                info.setWeb_url(noticeBean.getWebUrl());// 公告的跳转地址
                info.setExtra_info(noticeBean.getExtraInfo());// 其余参数
                // The status is replaced by the combined result below, so a notice with status 1
                // can end up as 0.
                int status = Integer.parseInt(noticeBean.getStatus());
                if (status == 1) {
                    // 地区判断
                    boolean isProvinceOn = true;
                    boolean isCityOn = true;
                    if (useArea && isNotEmptyStr(noticeBean.getArea())) {
                        AreaFilter areaFilter = new AreaFilter();
                        Map<String, String> areaMap = JsonUtils.getKeyMap(noticeBean.getArea());
                        String provinceConfig = areaMap.get("province");
                        String cityConfig = areaMap.get("city");
                        if (isNotEmptyStr(provinceConfig)) {
                            areaFilter.setProvinceMap(JsonUtils.getKeyMap(provinceConfig));
                        }
                        if (isNotEmptyStr(cityConfig)) {
                            areaFilter.setCityMap(JsonUtils.getKeyMap(cityConfig));
                        }
                        // Like evaluateFuncSwitch, this pass returns without calling the listener
                        // or cleaning SharedPreferences, and the listener is called by the rerun
                        // from the query callback.
                        if (areaInfo == null) {
                            LogUtils.d("无所在地区信息，开始查询所在地区");
                            queryAreaByIp(new AreaQueryListener() {
                                @Override
                                public void onResult(AreaInfo info) {
                                    if (info != null) {// 成功
                                        filterNotices(number, true, noticeBeanList, listener);
                                    } else {
                                        LogUtils.e("无相关所在地区信息，不进行地区判断");
                                        filterNotices(number, false, noticeBeanList, listener);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    LogUtils.e("查询所在地区失败，不进行地区判断");
                                    filterNotices(number, false, noticeBeanList, listener);
                                }
                            });
                            return;
                        }
                        // A listed province or city hides the notice only when area_type is "0".
                        if (areaFilter.getProvinceMap() != null && areaFilter.getProvinceMap().containsKey(areaInfo.getProvinceCode()) && !noticeBean.getAreaType().equals("1") && noticeBean.getAreaType().equals("0")) {
                            isProvinceOn = false;
                        }
                        if (areaFilter.getCityMap() != null && areaFilter.getCityMap().containsKey(areaInfo.getCityCode()) && !noticeBean.getAreaType().equals("1") && noticeBean.getAreaType().equals("0")) {
                            isCityOn = false;
                        }
                    }
                    // 有效期判断
                    boolean isValidity = TimeUtils.isLimitDateInRange(TimeUtils.getTimeStamp() / 1000,
                            Long.parseLong(noticeBean.getEffectFrom()), Long.parseLong(noticeBean.getEffectTo()));
                    // 生效时间判断时分秒
                    boolean isValidityTime = TimeUtils.isLimitTimeInRange(TimeUtils.getTimeStamp(), noticeBean.getEnabledFrom(), noticeBean.getEnabledTo());
                    // UUID黑白名单配置
                    boolean isGetNotice = true;
                    // The uuid lists are checked only when a uuid is set. Because initAppInfo
                    // stores it as "", they are skipped unless something else sets it.
                    if (isNotEmptyStr(getParam("uuid"))) {
                        //（黑名单）
                        String configStr = noticeBean.getUuidBlacklist();
                        if (isNotEmptyStr(configStr)) {
                            String[] filter = configStr.split(",");
                            for (String s : filter) {
                                if (getParam("uuid").equals(s)) {
                                    isGetNotice = false;
                                    break;
                                }
                            }
                        }
                        //（白名单）
                        String whiteConfigStr = noticeBean.getUuidWhitelist();
                        // A non-empty whitelist decides alone: isGetNotice ends true only when the
                        // uuid matches an entry, whatever the blacklist found.
                        if (isNotEmptyStr(whiteConfigStr)) {
                            String[] whiteFilter = whiteConfigStr.split(",");
                            for (String s : whiteFilter) {
                                if (getParam("uuid").equals(s)) {
                                    isGetNotice = true;
                                    break;
                                } else {
                                    isGetNotice = false;
                                }
                            }
                        }
                    }
                    // 游戏版本判断
                    boolean isAppVerOn = true;
                    // Same exact-match rule as the switch version check: with a non-empty list and
                    // a known version_name, only a listed version passes.
                    if (isNotEmptyStr(getParam("version_name"))) {
                        String configVersions = noticeBean.getVersions();
                        if (isNotEmptyStr(configVersions)) {
                            String[] verArray = configVersions.split(",");
                            for (String ver : verArray) {
                                if (getParam("version_name").equals(ver)) {
                                    isAppVerOn = true;
                                    break;
                                } else {
                                    isAppVerOn = false;
                                }
                            }
                        }
                    }
                    // 判断该id是否已经达到了最大获取的次数
                    String keyOfDaily = String.format("jy_sdk_bi_show_notice_time_daily_by_%s", noticeBean.getId());
                    String keyOfTotal = String.format("jy_sdk_bi_show_notice_time_total_by_%s", noticeBean.getId());
                    // The daily record has the form "<todayTag>-<count>". A count from another
                    // day, or a record that splits into other than two parts, counts as 0.
                    String currentNoticeGet = SPUtils.getInstance(getContext()).getString(keyOfDaily);
                    int totalGotNum = SPUtils.getInstance(getContext()).getInt(keyOfTotal, 0);// 总共获取
                    // A comma-separated list of notice ids saved from the last pass, used below to
                    // find counters that belong to removed notices.
                    String savedIdStr = SPUtils.getInstance(getContext()).getString("jy_sdk_bi_game_noticeId_total_num");
                    int currentNoticeGetCount = 0;
                    if (isNotEmptyStr(currentNoticeGet)) {
                        String[] checkGetRecordArr = currentNoticeGet.split("-");
                        if (checkGetRecordArr.length == 2) {// 正规日志保存
                            String lastGetRecordTime = checkGetRecordArr[0];
                            if (isNotEmptyStr(lastGetRecordTime) && todayTag.equals(lastGetRecordTime)) {// 一致时刻（代表前后登录在同一天）
                                currentNoticeGetCount = Integer.parseInt(checkGetRecordArr[1]);// 当天已获取次数
                            }
                        }
                    }
                    // 解析
                    if (isNotEmptyStr(savedIdStr)) {
                        // Every entry must parse as an integer. The list is read again for each
                        // qualifying notice, and the contains check keeps each id once.
                        String[] totalArr = savedIdStr.split(",");
                        if (totalArr.length > 0) {
                            for (String s : totalArr) {
                                if (!savedId.contains(Integer.parseInt(s))) {
                                    savedId.add(Integer.parseInt(s));
                                }
                            }
                        }
                    }
                    // A limit of 0 or less means no limit. For example, a daily limit of 3 with 3
                    // shows today hides the notice, and a total limit of 5 with 4 shows does not.
                    boolean isLimitReached = (Integer.parseInt(noticeBean.getDailyLimit()) > 0 && Integer.parseInt(noticeBean.getDailyLimit()) <= currentNoticeGetCount)
                            || (Integer.parseInt(noticeBean.getTotalLimit()) > 0 && Integer.parseInt(noticeBean.getTotalLimit()) <= totalGotNum);
                    boolean isUnderLimit = !isLimitReached;// 未到达可获取的限制次数

                    // 对应类型（2：不限；其余须与是否为当天激活的新用户一致）
                    boolean isTypeOfNewUser = TimeUtils.isSameDay(SPUtils.getInstance(getContext()).getLong("jy_sdk_bi_active_create_time", 0));
                    // userType 2, or an empty value, allows all users. Otherwise 1 needs an
                    // activation dated today and 0 needs an older one; with no stored activation
                    // time the result depends on how isSameDay treats 0.
                    int type = isNotEmptyStr(noticeBean.getUserType()) ? Integer.parseInt(noticeBean.getUserType()) : 2;
                    int newUserType = isTypeOfNewUser ? 1 : 0;
                    if (type != 2 && type != newUserType) {
                        isGetNotice = false;
                    }
                    status = (isProvinceOn && isCityOn && isValidity && isValidityTime && isAppVerOn && isGetNotice && isUnderLimit) ? 1 : 0;
                }
                // Every notice gets a status, but only those with status 1 are shown; totalId
                // records every notice id the server sent, shown or not.
                info.setStatus(status);
                if (status == 1) {
                    list.add(info);
                }
                if (!totalId.contains(Integer.parseInt(noticeBean.getId()))) {
                    totalId.add(Integer.parseInt(noticeBean.getId()));
                }
                // 数目截取
                if (number > 0 && list.size() >= number) {
                    // Stops once the list holds the requested number; 0 or less means no limit.
                    // The notices not reached still count as configured, so their counters
                    // survive the cleanup below.
                    for (GameNoticeBean rest : noticeBeanList) {
                        if (!totalId.contains(Integer.parseInt(rest.getId()))) {
                            totalId.add(Integer.parseInt(rest.getId()));
                        }
                    }
                    break;
                }
            }
            // 删除SP中无效（不存在后台配置的）的公告ID展示的时间数据值，对前后重新做一次公告展示id保存（可避免sp无效数据被累计过多的情况）
            String idTotal = "";
            // Counters for saved ids that the server no longer lists are deleted, and the saved id
            // list is rewritten to hold only the ids that are still listed. savedId is filled only
            // while a notice passes status 1, so with none the saved list is written as "".
            for (int id : savedId) {
                String daily = String.format("jy_sdk_bi_show_notice_time_daily_by_%s", id);
                String total = String.format("jy_sdk_bi_show_notice_time_total_by_%s", id);
                if (!totalId.contains(id)) {
                    LogUtils.d("清除存储中已不存在的公告id数据：" + id);
                    SPUtils.getInstance(getContext()).remove(daily);
                    SPUtils.getInstance(getContext()).remove(total);
                } else {
                    if (idTotal.length() > 0) {
                        idTotal = idTotal + "," + id;
                    } else {
                        idTotal = String.valueOf(id);
                    }
                }
            }
            LogUtils.d("重新存储所显示的全部公告ID：" + idTotal);
            SPUtils.getInstance(getContext()).putString("jy_sdk_bi_game_noticeId_total_num", idTotal);
        }
        // Called with an empty list when noticeBeanList is null.
        if (listener != null) {
            listener.onSuccess(list);
        }
    }

    /**
     * 上报广告转化分析日志
     *
     * @param url_api 上报对应的api
     * @param params  上报参数信息
     */
    public static void reportAdTrack(String url_api, Map<String, String> params) {
        // Same common parameters as reportEvent but with no dtype; the caller's params are added
        // last and replace any common key of the same name.
        Map<String, String> requestParams = buildCommonParams();
        requestParams.put("reg_time", String.valueOf(SPUtils.getInstance(getContext()).getLong("jy_sdk_bi_active_create_time", 0)));
        requestParams.put("client_time", String.valueOf(TimeUtils.getTimeStamp()));
        // params must not be null, since isEmpty is called on it directly.
        if (!params.isEmpty()) {
            for (String key : params.keySet()) {
                requestParams.put(key, params.get(key));
            }
        }
        sendReport(url_api, requestParams, false);
    }

    /**
     * 上报日志事件
     *
     * @param params 日志参数
     * @param event  事件类型
     */
    public static void reportEvent(Map<String, String> params, String event) {
        String url = "";
        // The event chooses the endpoint: "ping", "show_tj", or the general log endpoint for
        // everything else.
        if (event.equals("ping")) {
            // The day boundary is checked before lastPingTime is updated. The first ping after
            // midnight sends a new active log with utag "0", and the next pings that day do not.
            if (!TimeUtils.isSameDay(lastPingTime)) {// 跨天后重新发送活跃日志
                putParam("utag", "0");
                sendActiveLog();
            }
            lastPingTime = TimeUtils.getTimeStamp();// 活跃更新
            url = "https://dlog.sdk.gamesdk.example/d.html";
        } else if (event.equals("show_tj")) {
            url = "https://sdk.gamesdk.example/api/v1/android/ad/log";
        } else {
            url = "https://glog.app.gamesdk.example/d.html";
        }
        // Common parameters come first, then dtype, reg_time (stored activation time, 0 if none)
        // and client_time in milliseconds. The caller's params are put last, so they can replace
        // any of these.
        Map<String, String> requestParams = buildCommonParams();
        requestParams.put("dtype", event);
        requestParams.put("reg_time", String.valueOf(SPUtils.getInstance(getContext()).getLong("jy_sdk_bi_active_create_time", 0)));
        requestParams.put("client_time", String.valueOf(TimeUtils.getTimeStamp()));
        if (!params.isEmpty()) {
            for (String key : params.keySet()) {
                requestParams.put(key, params.get(key));
            }
        }
        sendReport(url, requestParams, false);
    }

    /**
     * 上传上报
     *
     * @param reportUrl 上报的url
     * @param params   上报参数
     * @param isReup   是否是补传
     */
    public static void sendReport(final String reportUrl, final Map<String, String> params, final boolean isReup) {
        // isReup only changes the log text. A connection failure is queued for re-upload even when
        // this call was already a re-upload.
        LogUtils.d(params != null ? params.toString() : "发送GET请求：无请求参数");
        BaseHttp.get(reportUrl, params, null, new BaseHttp.DataCallBack() {
            @Override
            public void requestSuccess(String data) {
                LogUtils.d(isReup ? "【补传】数据上报成功" : "数据上报成功");
            }

            @Override
            public void requestFailure(int requestCode, String errData) {
                LogUtils.e(isReup ? "【补传】数据上报失败" : "数据上报失败," + errData);
            }

            @Override
            public void requestNoConnect(String getUrl, String errTip, String errData) {
                // getUrl is the full request URL with query, as BaseHttp passes it, and
                // reuploadData rebuilds it from that.
                LogUtils.e(isReup ? "【补传】数据上报网络错误" : "数据上报网络错误");
                // 进行数据补传
                reuploadData(getUrl);
            }
        });
    }

    /**
     * 上传数据补传（加密后缓存到数据库）
     *
     * @param reportUrl 上报失败的url
     */
    public static void reuploadData(String reportUrl) {
        // The millisecond time is stored encrypted as the cache time and is also added to the URL
        // as reuploadCreateTime.
        String time = String.valueOf(TimeUtils.getTimeStamp());// 当前时间
        // 追加参数处理
        String[] splitUrl = ToolUtils.splitURLAndQueryParams(reportUrl);
        String urlEncrypt = "";
        // When the URL splits, its query is parsed and rebuilt with the re-upload markers added.
        // Otherwise the markers are appended with "&", which assumes a query already exists.
        if (splitUrl != null && splitUrl.length > 0) {
            Map<String, String> queryParams = ToolUtils.getQueryParams(reportUrl);
            queryParams.put("requestFlag", "reupload");
            queryParams.put("reuploadCreateTime", time);
            urlEncrypt = AESUtils.encrypt(splitUrl[0] + "?" + ToolUtils.buildQuery(queryParams));
        } else {
            urlEncrypt = AESUtils.encrypt(reportUrl + "&requestFlag=reupload&reuploadCreateTime=" + time);
        }
        String timeEncrypt = AESUtils.encrypt(time);
        // If either encryption returns empty, the entry is dropped without being cached.
        if (isEmptyStr(urlEncrypt) || isEmptyStr(timeEncrypt)) {
            return;
        }
        RequestURLEntity requestURL = new RequestURLEntity();
        requestURL.setRequestURL(urlEncrypt);
        requestURL.setCacheTime(timeEncrypt);
        // The insert runs on the schedulers from SchedulerHelper, and its outcome is only logged;
        // the caller gets no result.
        CacheDatabase.getInstance().insertRequestUrl(requestURL).compose(SchedulerHelper.applySchedulers()).subscribe(new ResultCallback2<RequestURLEntity>() {
            @Override
            public void onSuccess(RequestURLEntity requestURLEntity) {
                LogUtils.d("网络不稳定，数据上报发送失败！缓存数据到数据库成功");
            }

            @Override
            public void onFailure(Throwable e) {
                LogUtils.e("网络不稳定，数据上报发送失败！缓存数据到数据库失败：" + e.getMessage());
            }
        });
    }

    /**
     * 创建公用参数
     *
     * @return 公用参数
     */
    public static Map<String, String> buildCommonParams() {
        // A new map is returned, so callers can add keys without changing the shared paramMap.
        Map<String, String> result = new HashMap<>();
        if (paramMap != null && !paramMap.isEmpty()) {
            for (String k : paramMap.keySet()) {
                result.put(k, getParam(k));
            }
        }
        // 签名
        long time = TimeUtils.getTimeStamp();
        // The sign is the MD5 of pid, a fixed salt and the millisecond t sent alongside it. A new
        // t is made on each call, so each request has its own sign.
        String sign = MD5Utils.getMD5Str(getParam("pid") + "YOUR_SIGN_SALT" + time);
        result.put("t", String.valueOf(time));
        result.put("sign", sign);
        return result;
    }

    /**
     * 查询所在地回调
     */
    public interface AreaQueryListener {

        /**
         * queryAreaByIp calls this only with the new non-null area.
         */
        void onResult(AreaInfo info);

        /**
         * queryAreaByIp always passes -1 as the code; the message tells apart an empty response,
         * an HTTP failure and a connection error.
         */
        void onFailure(int code, String message);
    }

    /**
     * 功能开关检索回调
     */
    public static class FuncSwitchCallback implements BaseHttp.DataCallBack {

        /**
         * May be null, as in setEnvironment; checkFuncSwitch then returns at once, so the callback
         * only caches the config.
         */
        public String key;// 功能开关key

        public FuncStatusListener listener;

        public FuncSwitchCallback(String key, FuncStatusListener listener) {
            this.key = key;
            this.listener = listener;
        }

        @Override
        public void requestSuccess(String result) {
            LogUtils.d("获取功能开关成功：result：" + result);
            // An empty body is a failure and leaves any earlier funcSwitchMap in place.
            if (isEmptyStr(result)) {
                LogUtils.e("后台功能开关配置列表为空");
                if (listener != null) {
                    listener.onFailure(key, -1, "后台功能开关配置列表为空");
                }
                return;
            }
            Map<String, String> config = JsonUtils.getKeyMap(result);
            // The whole config is cached before the key is checked, so later checks can reuse it
            // without fetching again.
            funcSwitchMap = config;
            checkFuncSwitch(config, key, listener);
        }

        @Override
        public void requestFailure(int requestCode, String errData) {
            LogUtils.e("获取功能开关失败：" + requestCode + " | " + errData);
            if (listener != null) {
                // HTTP failures pass errData and connection failures pass errTip as the message,
                // both with code -1.
                listener.onFailure(key, -1, errData);
            }
        }

        @Override
        public void requestNoConnect(String getUrl, String errTip, String errData) {
            LogUtils.e("获取功能开关失败：网络连接错误，msg：" + errTip + " | data：" + errData);
            if (listener != null) {
                listener.onFailure(key, -1, errTip);
            }
        }
    }

    /**
     * 在线参数配置回调
     */
    public static class OnlineConfigCallback implements BaseHttp.DataCallBack {
        /**
         * May be null, as in setEnvironment; the callback then only updates onlineConfigMap.
         */
        public OnlineConfigListener listener;

        public OnlineConfigCallback(OnlineConfigListener listener) {
            this.listener = listener;
        }

        @Override
        public void requestSuccess(String result) {
            LogUtils.d("获取在线参数配置成功：result：" + result);
            // An empty body is a failure and leaves any earlier onlineConfigMap in place.
            if (isEmptyStr(result)) {
                LogUtils.e("后台在线参数配置列表为空");
                if (listener != null) {
                    listener.onFailure(-1, "后台在线参数配置列表为空");
                }
                return;
            }
            Map<String, String> data = JsonUtils.getKeyMap(result);
            // Cached before the listener runs, so the listener can already read onlineConfigMap.
            onlineConfigMap = data;
            if (listener != null) {
                listener.onSuccess(data);
            }
        }

        @Override
        public void requestFailure(int requestCode, String errData) {
            LogUtils.e("获取在线参数配置失败：" + requestCode + " | " + errData);
            if (listener != null) {
                listener.onFailure(-1, errData);
            }
        }

        @Override
        public void requestNoConnect(String getUrl, String errTip, String errData) {
            LogUtils.e("获取在线参数配置失败：网络连接错误，msg：" + errTip + " | data：" + errData);
            if (listener != null) {
                listener.onFailure(-1, errTip);
            }
        }
    }
}
