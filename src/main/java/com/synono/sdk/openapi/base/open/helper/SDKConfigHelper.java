package com.synono.sdk.openapi.base.open.helper;

import android.content.Context;

import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.io.IOException;
import java.util.Map;

/**
 * SDK静态配置（assets/jy_sdk_config.json）读取工具
 */
public class SDKConfigHelper {

    public volatile static SDKConfigHelper instance;

    /**
     * 已读取的配置（读取成功后缓存）
     */
    public Map<String, String> configMap;

    public static SDKConfigHelper getInstance() {
        if (instance == null) {
            synchronized (SDKConfigHelper.class) {
                if (instance == null) {
                    instance = new SDKConfigHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取配置值
     *
     * @param key 配置key
     * @return 配置值，不存在时返回""
     */
    public synchronized String getSDKConfigValue(String key) {
        if (configMap == null) {
            configMap = readConfig();
        }
        String value = configMap != null ? configMap.get(key) : null;
        return value != null ? value : "";
    }

    private Map<String, String> readConfig() {
        Context context = AppUtils.getContext();
        if (context == null) {
            return null;
        }
        try {
            return JsonUtils.getKeyMap(BaseHttp.readBody(context.getAssets().open("jy_sdk_config.json")));
        } catch (IOException e) {
            LogUtils.e("读取SDK配置文件失败：" + e.getMessage());
            return null;
        }
    }
}
