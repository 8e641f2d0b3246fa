/*
 * Static Context that Reporting and the tests use to open preferences and system services.
 */
package com.pelnotec.xinstall.core.util;

import android.content.Context;

/**
 * 应用上下文，由调用方在第一次请求前设置
 */
public final class AppContext {

    public static Context context;
}
