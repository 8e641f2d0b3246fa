/*
 * Sends POST requests to the API and turns every outcome into an ApiResult instead of throwing.
 * send encrypts the content with AES, signs the encrypted fields, and posts them as JSON.
 * sendUnsigned posts a plain parameter string instead. Both go through doRequest, which first
 * checks flags kept in the "Xinstall" KeyValueStore: a stored 588 ban, no connected network, or a
 * service-down time that has not expired. It then posts the body, stores request and response
 * records, and maps the HTTP status to a ResponseStatus, persisting the 588 and 5xx markers that
 * later calls check. Other failures are passed to ErrorReporter.
 */
package com.pelnotec.xinstall.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.pelnotec.xinstall.AppConfig;
import com.pelnotec.xinstall.core.Models.ApiResult;
import com.pelnotec.xinstall.core.Models.ErrorReport;
import com.pelnotec.xinstall.core.Reporting.ErrorReporter;
import com.pelnotec.xinstall.core.util.AesCipher;
import com.pelnotec.xinstall.core.util.AppContext;
import com.pelnotec.xinstall.core.util.Digest;
import com.pelnotec.xinstall.core.util.DebugLog;
import com.pelnotec.xinstall.core.util.KeyValueStore;
import com.pelnotec.xinstall.core.util.RequestUtils;
import com.pelnotec.xinstall.core.util.TimeUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求者
 */
public final class HttpRequester {

    private HttpRequester(boolean isJsonContent) {

    }

    public static HttpRequester create(boolean isJsonContent) {
        return new HttpRequester(isJsonContent);
    }

    /**
     * 网络状态判断
     */
    public static boolean isNetworkAvailable() {
        // AppContext.context must already be set before any request, because this check runs on
        // every doRequest call.
        ConnectivityManager manager = (ConnectivityManager) AppContext.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * 请求公共参数设置：加密内容并签名后以 JSON 发送
     */
    public static ApiResult send(String url, Map<String,String> headers, String content, String timestamp) {
        ApiResult apiResult = new ApiResult();
        try {
                // Turns JSON-escaped slashes back into plain ones before encryption, so "a\/b" is
                // encrypted as "a/b".
                content = content.replace("\\/", "/");
                String key = Digest.hash("");
                // The key and the IV are each cut to their first 16 characters. A digest that is
                // already 16 characters or shorter is kept whole.
                if (key.length()>16) key = key.substring(0, 16);
                // The IV comes from the timestamp, so the same content encrypts differently under
                // different timestamps. doRequest also sends this same timestamp and uses it when
                // reading the response.
                String iv = Digest.hash(timestamp);
                iv = iv.length()>16? iv.substring(0, 16):iv;
                content = AesCipher.encrypt(content,key,iv).replace("","");
                Map<String,String> reqParams =new HashMap<String, String>();
                reqParams.put("", content);
                reqParams.put("", timestamp);
                reqParams.put("", "android");
                // orderedKeys fixes the field order of the JSON, which a HashMap alone does not
                // define, so the signed text can be rebuilt the same way.
                List<String> orderedKeys = new ArrayList<>();
                orderedKeys.add("");
                orderedKeys.add("");
                orderedKeys.add("");
                // At this point orderedKeys holds only three keys, so the signature covers the
                // encrypted content, timestamp and platform tag. The signature's own key is added
                // afterward, making it the fourth field of the final body.
                reqParams.put("", Digest.hash(Digest.digest(RequestUtils.toJson(reqParams, orderedKeys)+"")));
                orderedKeys.add("");
                String requestBody = RequestUtils.toJson(reqParams, orderedKeys);
                // Passing true makes doRequest send explicit JSON content-type and content-length
                // headers.
                apiResult = doRequest(url, headers, requestBody, timestamp, true);
        } catch (Exception e) {
            // Any exception thrown while hashing, encrypting or building the JSON becomes FAIL
            // with code 1001 and the exception text.
            apiResult.status = ResponseStatus.FAIL;
            apiResult.code = "1001";
            apiResult.message = e.toString();
        }

        return apiResult;
    }

    /**
     * 发送 POST 请求并解析返回结果
     */
    private static ApiResult doRequest(String url, Map<String,String> headers, String content, String timestamp, boolean isJsonContent) {
        URL u = null;
        HttpURLConnection con = null;
        OutputStream os = null;
        BufferedOutputStream stream = null;
        InputStream istream = null;
        KeyValueStore keyValueStore = KeyValueStore.getInstance(AppContext.context,"Xinstall");
        ApiResult apiResult = new ApiResult();
        String http588 = keyValueStore.getString("http588");
        // Once "588" has been stored, every later call returns RESP588 without touching the
        // network. Nothing in this class clears that value.
        if (http588!=null && http588.equals("588")) {
            apiResult.status = ResponseStatus.RESP588;
            apiResult.code = "1001";
            apiResult.message = "您的账号已被永久封禁";
            return apiResult;
        }
        if (!isNetworkAvailable()) {
            apiResult.status = ResponseStatus.RESPUNCONNECT;
            apiResult.code = "1001";
            apiResult.message = "";
            return apiResult;
        }
        // serviceUnenable holds the time of the last 5xx response, written below. While
        // TimeUtils.isExpired reports that time as not expired, requests are skipped with
        // SERVICEDOWN.
        String serviceDown = keyValueStore.getString("serviceUnenable");
        if (serviceDown != null && !TimeUtils.isExpired(serviceDown)) {
            apiResult.status = ResponseStatus.SERVICEDOWN;
            apiResult.code = "1001";
            apiResult.message = "";
            return apiResult;
        }
        // Writes into the caller's map, so it must be mutable. A null map throws here, outside the
        // try, and send or sendUnsigned turns that into FAIL.
        headers.put("timestamp", timestamp);
        try {
            //log:请求记录
            DebugLog.log(url);
            // The header map, timestamp included, goes into the URL query string rather than into
            // HTTP request headers.
            String urlParam = RequestUtils.buildQuery(headers, timestamp);
            if (AppConfig.debugMode || AppConfig.verboseLog) {
                DebugLog.log(urlParam);
                DebugLog.log(content);
            }
            String requestTimeMillis = String.valueOf(System.currentTimeMillis());
            String debugLog = url + "\n" + urlParam + "\n" + content + "\n\n";
            // Every request is stored as a record keyed by its millisecond time, whether or not
            // debug logging is on.
            keyValueStore.putRecord(requestTimeMillis, debugLog);
            //log：请求记录
            String queryUrl = url + "?" + urlParam;
            u = new URL(queryUrl);
            con = (HttpURLConnection) u.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(6000);
            // A connect or read that takes longer than six seconds throws into the catch below and
            // ends as FAIL.
            con.setReadTimeout(6000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            int contentLength = bytes.length;
            // Fixed-length streaming needs the exact byte count, and it must be set before
            // connect. That count is the UTF-8 length, not the character count: "中" is one
            // character but three bytes.
            con.setFixedLengthStreamingMode(contentLength);
            // sendUnsigned passes false, so its query-string body goes out without an explicit
            // content type.
            if (isJsonContent) {
                con.setRequestProperty("content-type", "application/json;charset=utf-8");
                con.setRequestProperty("content-length", String.valueOf(contentLength));
            }
            con.connect();
            // An empty body is never written, which matches a declared length of 0.
            if (!TextUtils.isEmpty(content)) {
                os = con.getOutputStream();
                stream = new BufferedOutputStream(os);
                stream.write(bytes);
                stream.flush();
            }
            int resCode = con.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                istream = con.getInputStream();
                // The response is read using the same timestamp that produced the request IV.
                String result = RequestUtils.readResponse(istream, timestamp);
                if (AppConfig.debugMode || AppConfig.verboseLog) {
                    DebugLog.log(result);
                }
                //log：返回记录
                String curTimeMillis = String.valueOf(System.currentTimeMillis());
                // The response is stored under its own time key, separate from the request record.
                keyValueStore.putRecord(curTimeMillis, result);
                //log：返回记录
                apiResult = ApiResult.parse(result);

            } else if (resCode == 588) {
                apiResult.status = ResponseStatus.RESP588;
                apiResult.code = "1001";
                apiResult.message = "您的账号已被永久封禁";
                // Storing "588" makes the first check in this method reject every later request.
                keyValueStore.putString("http588", String.valueOf(resCode));
            } else if (resCode >= 500 && resCode < 600) {
                apiResult.status = ResponseStatus.SERVICEDOWN;
                apiResult.code = "1001";
                apiResult.message = "";
                String ts = TimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
                // The current time starts the service-down window that the check above enforces.
                keyValueStore.putString("serviceUnenable", ts);
            } else {
                istream = con.getErrorStream();
                // Any other status, such as 404, reads the error stream. The message becomes, for
                // example, "404 : " followed by the body.
                String jsonString = RequestUtils.readString(istream);
                if (DebugLog.enabled) {
                    DebugLog.error(jsonString);
                }
                apiResult.status = ResponseStatus.FAIL;
                apiResult.code = "1001";
                apiResult.message = resCode + " : " + jsonString;
                ErrorReport errorReport = new ErrorReport();
                errorReport.code = String.valueOf(resCode);
                errorReport.message = jsonString;
                errorReport.time = TimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
                errorReport.method = con.getRequestMethod();
                // This is not a DNS error, because the server did answer with a status code.
                errorReport.dnsError = false;
                ErrorReporter.report(errorReport);
            }
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.error(e.getMessage());
            }
            apiResult.status = ResponseStatus.FAIL;
            apiResult.code = "1001";
            apiResult.message = e.toString();
                // Errors are reported only while a network is still connected, so failures while
                // offline are not sent.
                if (isNetworkAvailable()) {
                    ErrorReport errorReport = new ErrorReport();
                    errorReport.message = e.toString();
                    errorReport.time = TimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
                    // con is still null if the failure happened before openConnection, for example
                    // when the URL is malformed.
                    errorReport.method = con != null ? con.getRequestMethod() : null;
                    if (e instanceof UnknownHostException) {
                        // An unknown host is reported with code "53" and flagged as a DNS error.
                        errorReport.code = "53";
                        errorReport.dnsError = true;
                    } else {
                        errorReport.code = "error";
                        errorReport.dnsError = false;
                    }
                    ErrorReporter.report(errorReport);
                }
        } finally {
            // Close failures are ignored so that disconnect still runs and the result is still
            // returned.
            try {
                if (stream != null) {
                    stream.close();
                }
                if (os != null) {
                    os.close();
                }
                if (istream != null) {
                    istream.close();
                }
            } catch (IOException e) {
                // 关闭失败时忽略
            }
            if (con != null) {
                con.disconnect();
            }
        }

        return apiResult;
    }

    /**
     * 不加密，直接以参数串作为请求内容发送
     */
    public static ApiResult sendUnsigned(String url, Map<String,String> headers, Map<String,String> params) {
        ApiResult apiResult = new ApiResult();
        try {
            // A fresh millisecond timestamp is used both for the body's query string and in the
            // header parameters doRequest adds.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String content = RequestUtils.buildQuery(params, timestamp);
            // The query string itself is the POST body, with no encryption or signature. Passing
            // false leaves out the JSON headers.
            apiResult = doRequest(url, headers, content, timestamp, false);
        } catch (Exception e) {
            // Only failures thrown before doRequest returns reach this catch, such as building the
            // query or a null header map.
            apiResult.status = ResponseStatus.FAIL;
            apiResult.code = "1001";
            apiResult.message = e.toString();
        }
        return apiResult;
    }
}
