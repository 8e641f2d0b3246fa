package com.pelnotec.xinstall;

/**
 * 全局配置
 */
public final class AppConfig {

    /**
     * 调试模式
     */
    public static boolean debugMode = false;

    /**
     * 输出详细日志
     */
    public static boolean verboseLog = false;
}
