/*
 * Wraps a private SharedPreferences file chosen by name; each getInstance call makes a new
 * wrapper, but wrappers of one name share the same underlying file.
 */
package com.pelnotec.xinstall.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值存储：每个名字一份 SharedPreferences
 */
public final class KeyValueStore {

    private final SharedPreferences preferences;

    private KeyValueStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static KeyValueStore getInstance(Context context, String name) {
        return new KeyValueStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * 取值，不存在时为 null
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * 记录请求、返回与错误日志；同一毫秒的记录接在一起，互不覆盖
     */
    public void putRecord(String key, String value) {
        // With "a" under key 5, putRecord(5, "b") stores "ab".
        putString(key, preferences.getString(key, "") + value);
    }
}
