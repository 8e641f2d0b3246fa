/*
 * Serializes string maps for requests, as JSON in a given key order or as a URL-encoded key=value
 * string, and reads a whole input stream as UTF-8 text.
 */
package com.pelnotec.xinstall.core.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 请求参数与返回内容处理
 */
public final class RequestUtils {

    /**
     * 按 keys 的顺序把 map 写成 JSON 对象
     */
    public static String toJson(Map<String, String> map, List<String> keys) {
        StringBuilder sb = new StringBuilder("{");
        for (String key : keys) {
            // sb starts as "{" with length 1, so every entry but the first gets a leading comma;
            // only keys in the list are written.
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(JSONObject.quote(key)).append(':').append(JSONObject.quote(map.get(key)));
        }
        return sb.append('}').toString();
    }

    /**
     * 拼接 URL 编码的 key=value 参数串
     */
    public static String buildQuery(Map<String, String> params, String timestamp) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // For one entry name="a b&c" this yields name=a+b%26c, as URLEncoder turns spaces into
            // + and & into %26; entries follow the map's iteration order.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * 以 UTF-8 读出全部内容
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Decoding once after all chunks are read keeps a multi-byte character split across two
        // reads intact; the stream is not closed here.
        return out.toString("UTF-8");
    }

    /**
     * 读出服务端返回的内容
     */
    public static String readResponse(InputStream in, String timestamp) throws IOException {
        return readString(in);
    }
}
