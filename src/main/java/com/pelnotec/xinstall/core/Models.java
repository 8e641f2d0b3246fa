/*
 * Holds plain data classes: ApiResult turns a server JSON reply into a status, code and message,
 * and ErrorReport carries the fields that Reporting writes out.
 */
package com.pelnotec.xinstall.core;

import com.pelnotec.xinstall.http.ResponseStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据模型
 */
public final class Models {

    /**
     * 请求结果
     */
    public static class ApiResult {
        public ResponseStatus status;
        public String code;
        public String message;

        /**
         * 解析服务端返回的 {"code":"…","message":"…"}，code 为 "0" 时成功
         */
        public static ApiResult parse(String json) throws JSONException {
            JSONObject object = new JSONObject(json);
            ApiResult apiResult = new ApiResult();
            apiResult.code = object.optString("code");
            apiResult.message = object.optString("message");
            // Only the exact string "0" succeeds; a missing code reads as "" through optString and
            // so yields FAIL, while text that is not JSON throws JSONException.
            apiResult.status = "0".equals(apiResult.code) ? ResponseStatus.SUCCESS : ResponseStatus.FAIL;
            return apiResult;
        }
    }

    /**
     * 错误报告
     */
    public static class ErrorReport {
        public String code;
        public String message;
        public String time;
        public String method;
        public boolean dnsError;
    }

    /**
     * 安装数据
     */
    public static class InstallData {
    }
}
