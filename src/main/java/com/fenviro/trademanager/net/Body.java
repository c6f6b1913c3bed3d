/*
 * Collects form fields in the order they are added and encodes them as URL-encoded form text.
 * Adding a key a second time replaces its value but keeps the key in its first position, because
 * the map keeps insertion order.
 */
package com.fenviro.trademanager.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单请求体，字段按加入顺序发送
 */
public class Body {
    private final Map<String, String> mFields = new LinkedHashMap<>();

    /**
     * null值按空字符串发送
     */
    public Body add(String key, Object value) {
        // Any object is sent as its String.valueOf text; for example, 28 becomes "28".
        mFields.put(key, value != null ? String.valueOf(value) : "");
        return this;
    }

    /**
     * 以UTF-8编码为 key1=value1&key2=value2
     */
    public String toUrlString() {
        // Example: add("a","x y").add("b",null) gives "a=x+y&b=", because URLEncoder encodes a
        // space as '+'.
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mFields.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen and is
            // rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
