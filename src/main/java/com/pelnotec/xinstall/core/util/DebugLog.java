/*
 * Writes debug and error lines to the Android log under one tag.
 */
package com.pelnotec.xinstall.core.util;

import android.util.Log;

import com.pelnotec.xinstall.AppConfig;

/**
 * 调试日志
 */
public final class DebugLog {

    private static final String TAG = "Xinstall";

    /**
     * 是否输出错误日志，随调试模式
     */
    public static boolean enabled = AppConfig.debugMode;

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
