/*
 * Turns an ErrorReport into a JSON object with a fixed key order and appends it to the "Xinstall"
 * preferences under the current millisecond, also logging it when DebugLog.enabled is on.
 */
package com.pelnotec.xinstall.core;

import com.pelnotec.xinstall.core.Models.ErrorReport;
import com.pelnotec.xinstall.core.util.AppContext;
import com.pelnotec.xinstall.core.util.DebugLog;
import com.pelnotec.xinstall.core.util.KeyValueStore;
import com.pelnotec.xinstall.core.util.RequestUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 错误上报
 */
public final class Reporting {

    /**
     * 错误报告记录者：报告存入请求日志，不另发请求（失败的请求会再次上报自身）
     */
    public static final class ErrorReporter {

        public static void report(ErrorReport errorReport) {
            Map<String, String> fields = new HashMap<>();
            fields.put("code", errorReport.code);
            fields.put("message", errorReport.message);
            fields.put("time", errorReport.time);
            fields.put("method", errorReport.method);
            // Stored as the string "true" or "false", which the tests match as "dnsError":"true".
            fields.put("dnsError", String.valueOf(errorReport.dnsError));
            String json = RequestUtils.toJson(fields, Arrays.asList("code", "message", "time", "method", "dnsError"));
            // Needs AppContext.context set beforehand; two reports in one millisecond land in one
            // entry because putRecord appends.
            KeyValueStore.getInstance(AppContext.context, "Xinstall")
                    .putRecord(String.valueOf(System.currentTimeMillis()), json);
            if (DebugLog.enabled) {
                DebugLog.error(json);
            }
        }
    }
}
