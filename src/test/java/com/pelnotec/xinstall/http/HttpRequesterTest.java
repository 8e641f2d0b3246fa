/*
 * Tests HttpRequester end to end against an HttpServer on a free local port. The server handler
 * appends each request's raw query, content-type and body to requests as one space-joined string,
 * then answers with the fields status and answer, which a test changes before sending to steer the
 * outcome. Tests then check the returned ApiResult, how many requests reached the server, and the
 * records left in the "Xinstall" preferences.
 */
package com.pelnotec.xinstall.http;

import static com.pelnotec.xinstall.http.ResponseStatus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnotec.xinstall.core.Models.ApiResult;
import com.pelnotec.xinstall.core.util.AesCipher;
import com.pelnotec.xinstall.core.util.AppContext;
import com.pelnotec.xinstall.core.util.Digest;
import com.pelnotec.xinstall.core.util.KeyValueStore;
import com.pelnotec.xinstall.core.util.TimeUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Robolectric supplies the Application, the shadowed ConnectivityManager and the preferences used
 * here.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    /**
     * Written on the server's handler thread and read on the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;
    private int status = 200;
    private String answer = "{\"code\":\"0\",\"message\":\"ok\"}";

    @Before
    public void setUp() throws IOException {
        AppContext.context = RuntimeEnvironment.getApplication();
        setConnected(true);
        // Port 0 lets the system pick a free port, read back below to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request without a query records "null" in first place, since getRawQuery returns
            // null then.
            requests.add(exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("content-type")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The "/" context matches by prefix, so /api reaches the handler.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Robolectric 默认的网络未连接：设置当前网络
     */
    public static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private ApiResult sendUnsigned() {
        // The space and & check URL encoding of the form body.
        return HttpRequester.sendUnsigned(url, new HashMap<>(), Map.of("name", "a b&c"));
    }

    private String records() {
        // Joins every value in the "Xinstall" file, so request, answer and error records can be
        // searched as one string.
        return AppContext.context.getSharedPreferences("Xinstall", Context.MODE_PRIVATE).getAll().values().toString();
    }

    @Test
    public void sendPostsSignedJsonAndParsesAnswer() {
        ApiResult result = HttpRequester.send(url, new HashMap<>(), "{\"a\":\"b\\/c\"}", "1700000000000");
        assertEquals(SUCCESS, result.status);
        assertEquals("ok", result.message);
        String request = requests.get(0);
        // The timestamp goes in the query and the body is sent as UTF-8 JSON.
        assertTrue(request, request.startsWith("timestamp=1700000000000 application/json;charset=utf-8 {\""));

        // HTTP 200 with a code other than "0" still yields FAIL through ApiResult.parse.
        answer = "{\"code\":\"2\",\"message\":\"bad sign\"}";
        result = HttpRequester.send(url, new HashMap<>(), "{}", "1700000000001");
        assertEquals(FAIL, result.status);
        assertEquals("2", result.code);
    }

    @Test
    public void sendUnsignedPostsEncodedParams() {
        assertEquals(SUCCESS, sendUnsigned().status);
        assertTrue(requests.get(0), requests.get(0).endsWith(" name=a+b%26c"));
    }

    @Test
    public void offlineSendsNothing() {
        setConnected(false);
        assertEquals(RESPUNCONNECT, sendUnsigned().status);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void status588IsRemembered() {
        status = 588;
        assertEquals(RESP588, sendUnsigned().status);
        assertEquals(RESP588, sendUnsigned().status);
        // The second call sent nothing, so the 588 result is kept between calls.
        assertEquals(1, requests.size());
    }

    @Test
    public void serviceDownHoldsRequestsForCoolDown() {
        status = 503;
        assertEquals(SERVICEDOWN, sendUnsigned().status);
        assertEquals(SERVICEDOWN, sendUnsigned().status);
        assertEquals(1, requests.size());

        // Backdating serviceUnenable by the cool-down plus one second makes TimeUtils.isExpired
        // true, which lets the next request through.
        Date past = new Date(System.currentTimeMillis() - TimeUtils.COOL_DOWN_MILLIS - 1000);
        KeyValueStore.getInstance(AppContext.context, "Xinstall")
                .putString("serviceUnenable", TimeUtils.format(past, "yyyy-MM-dd HH:mm:ss"));
        status = 200;
        assertEquals(SUCCESS, sendUnsigned().status);
        assertEquals(2, requests.size());
    }

    @Test
    public void otherStatusAndUnknownHostAreReported() {
        status = 404;
        answer = "no route";
        ApiResult result = sendUnsigned();
        assertEquals(FAIL, result.status);
        // An unexpected status becomes FAIL with status and body joined by " : ", and the same
        // pair is stored as an error report.
        assertEquals("404 : no route", result.message);
        assertTrue(records(), records().contains("{\"code\":\"404\",\"message\":\"no route\""));

        // The .invalid top-level domain never resolves, so this exercises the DNS failure path,
        // reported as code 53 with dnsError true.
        result = HttpRequester.sendUnsigned("http://nohost.invalid/api", new HashMap<>(), Map.of());
        assertEquals(FAIL, result.status);
        assertTrue(records(), records().matches("(?s).*\\{\"code\":\"53\",[^}]*\"dnsError\":\"true\"}.*"));
    }

    @Test
    public void requestAndAnswerAreRecorded() {
        sendUnsigned();
        String records = records();
        // Records hold the url followed by a newline and the encoded params between newlines,
        // besides the answer text.
        assertTrue(records, records.contains(url + "\n") && records.contains("\nname=a+b%26c\n") && records.contains(answer));
    }

    /**
     * 摘要为小写十六进制，密文为不换行的 Base64 并能解回原文，无法解析的时间视为过期，非调试模式取正式地址
     */
    @Test
    public void digestCipherAndExpiryRules() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Digest.hash("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Digest.digest("abc"));

        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        // Decrypting with the JDK's standard Base64 decoder shows the Android NO_WRAP output is
        // plain standard Base64.
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(AesCipher.encrypt("内容 content", key, iv)));
        assertEquals("内容 content", new String(plain, StandardCharsets.UTF_8));

        assertTrue(TimeUtils.isExpired("not a time"));
        assertEquals("https://host-two.example", ApiConfig.getBaseUrl());
    }
}
