/*
 * Flattens the top level of a JSON object into an ordered string map.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON 解析工具
 */
public class JsonUtils {

    /**
     * 将 JSON 对象的第一层转为 Map：嵌套对象/数组保留为 JSON 文本，null 为""；
     * 解析失败时返回空 Map，从不返回 null
     */
    public static Map<String, String> getKeyMap(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(json)) return map;
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // E.g. {"a":1,"b":null,"c":{"x":true}} gives a="1", b="" and c="{"x":true}".
                map.put(key, object.isNull(key) ? "" : String.valueOf(object.get(key)));
            }
        } catch (JSONException e) {
            // Clearing drops keys added before the failure, so the caller gets all or nothing; a
            // JSON array or plain text also ends up here.
            map.clear();
        }
        return map;
    }

}
