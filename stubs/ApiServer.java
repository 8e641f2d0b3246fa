/**
 * API 服务端的替身（stand-in），只听 127.0.0.1：每个 POST 回答 code "0"，message 写明收到的 timestamp 与请求体。
 * 运行：java stubs/ApiServer.java [port]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Any request on the loopback port gets HTTP 200 and JSON code "0" echoing the last timestamp
 * query value and the body, with backslashes and quotes escaped.
 */
public class ApiServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String timestamp = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("timestamp=")) {
                    timestamp = URLDecoder.decode(pair.substring(10), StandardCharsets.UTF_8);
                }
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String message = ("timestamp " + timestamp + ", body " + body).replace("\\", "\\\\").replace("\"", "\\\"");
            byte[] answer = ("{\"code\":\"0\",\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + port);
    }
}
