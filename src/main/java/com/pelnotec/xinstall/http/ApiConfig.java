/*
 * Holds the API base URL, choosing one of two hosts from the debug-mode flag when the class loads.
 */
package com.pelnotec.xinstall.http;

import com.pelnotec.xinstall.AppConfig;

/**
 * API 地址配置
 */
public final class ApiConfig {

    public static String baseUrl = AppConfig.debugMode ? "https://host-one.example" : "https://host-two.example";

    public static String getBaseUrl() {
        return baseUrl;
    }
}
