/*
 * Sends one signed JSON request and one unsigned form request to a running server and prints each
 * result's status, code and message; Robolectric provides the Android classes.
 */
package com.pelnotec.xinstall;

import com.pelnotec.xinstall.core.Models.ApiResult;
import com.pelnotec.xinstall.core.util.AppContext;
import com.pelnotec.xinstall.http.ApiConfig;
import com.pelnotec.xinstall.http.HttpRequester;
import com.pelnotec.xinstall.http.HttpRequesterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * 示例：做 app 的那部分，向 stubs/ApiServer.java 各发一次加密签名请求和不加密请求并打印结果。
 * 运行：mvn -B test -Dtest=Example [-Dapi.url=http://127.0.0.1:8080]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        // setConnected reads this context, so it must be set before.
        AppContext.context = RuntimeEnvironment.getApplication();
        HttpRequesterTest.setConnected(true);
        ApiConfig.baseUrl = System.getProperty("api.url", "http://127.0.0.1:8080");

        // One millisecond string used as the signed request's timestamp.
        String timestamp = String.valueOf(System.currentTimeMillis());
        print(HttpRequester.send(ApiConfig.baseUrl + "/", new HashMap<>(), "{\"hello\":\"world\"}", timestamp));
        print(HttpRequester.sendUnsigned(ApiConfig.baseUrl + "/", new HashMap<>(), Map.of("hello", "world")));
    }

    private static void print(ApiResult result) {
        System.out.println(result.status + " " + result.code + " " + result.message);
    }
}
