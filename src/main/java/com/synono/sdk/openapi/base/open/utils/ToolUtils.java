/*
 * Splits, parses and builds URL query strings with UTF-8 percent-encoding. getQueryParams takes
 * the query part from splitURLAndQueryParams and passes each key and value through decode;
 * buildQuery is its encoding counterpart.
 */
package com.synono.sdk.openapi.base.open.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL 参数工具
 */
public class ToolUtils {

    /**
     * 拆分 URL 为 [地址, 参数串]，无参数时参数串为""
     */
    public static String[] splitURLAndQueryParams(String url) {
        int index = url.indexOf('?');
        // Only the first '?' splits, so "a?b=1?c" gives ["a", "b=1?c"].
        return index < 0 ? new String[]{url, ""} : new String[]{url.substring(0, index), url.substring(index + 1)};
    }

    /**
     * 解析 URL 中的参数（已解码，可修改）
     */
    public static Map<String, String> getQueryParams(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : splitURLAndQueryParams(url)[1].split("&")) {
            // Empty pieces from "&&" or a trailing '&' are skipped.
            if (pair.isEmpty()) continue;
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            // A piece with no '=' maps its key to "", so "x?a=1&b" gives a→"1" and b→"".
            String value = index < 0 ? "" : pair.substring(index + 1);
            // A repeated key keeps its first position in the map but takes the last value; the
            // decoder also turns '+' into a space.
            params.put(decode(key), decode(value));
        }
        return params;
    }

    /**
     * 拼接参数串 k=v&k2=v2（UTF-8 编码）
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) return "";
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null value are left out entirely rather than written as an empty
                // value.
                if (entry.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Java, so this checked exception is only rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
