/*
 * Reads the seed JSON, then hands this server to the service objects, which register calls through
 * handle and extra path prefixes through context. start copies those prefixes into the HttpServer
 * once, so prefixes added afterwards are not served, and HttpServer's longest-prefix match sends
 * their paths past serve. serve takes the system from the first path segment, so a POST to
 * /aas/sys/execute looks up aas/service/method, and it answers 404 for other requests. execute
 * maps an unknown method to errcode 404, absent params or a mismatched sign to 401, a Failure to
 * its own code and any other exception to 500.
 */
package com.sc.lk.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the platform's backend, on this machine: POST {aas,rms,mbs,fms,cs}/sys/execute with the form
 * fields service, method and params (JSON; a sign the app adds is checked), answered in the envelope the app reads ({"body"} or
 * {"errcode","msg"}), and the single-login socket. State lives in memory, seeded from stubs/server/seed.json.
 */
public class StubServer {
    public static final int HTTP_PORT = 18093;
    public static final int SOCKET_PORT = 18094;

    /** One service method: the signed params in, the body out; a {@link Failure} answers with an error code. */
    public interface Method {
        Object call(JSONObject params) throws Exception;
    }

    /** A refusal the app shows: the error code and its message. */
    public static class Failure extends Exception {
        final String errcode;

        public Failure(String errcode, String msg) {
            super(msg);
            this.errcode = errcode;
        }
    }

    public final JSONObject seed;
    public final SingleLoginSocket singleLogin = new SingleLoginSocket();
    public final AccountService accounts;
    public final CourseService courses;
    public final RoomService rooms;
    public final UserService profile;
    public final FileService files;
    private final Map<String, Method> methods = new HashMap<>();
    private final Map<String, HttpHandler> contexts = new HashMap<>();
    private HttpServer http;

    public StubServer() throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        accounts = new AccountService(this);
        new WebPages(this);
        courses = new CourseService(this);
        rooms = new RoomService(this);
        profile = new UserService(this);
        files = new FileService(this);
    }

    /** Registers a method under its system ("aas"), service and method names; returns the one it replaces. */
    public Method handle(String system, String service, String method, Method body) {
        return methods.put(system + "/" + service + "/" + method, body);
    }

    /** Serves other paths (pages, files) under a prefix. */
    public void context(String prefix, HttpHandler handler) {
        contexts.put(prefix, handler);
    }

    public StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        contexts.forEach(http::createContext);
        http.start();
        singleLogin.start(SOCKET_PORT);
        return this;
    }

    public void stop() {
        http.stop(0);
        singleLogin.stop();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith("/sys/execute") && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                String system = path.substring(1, path.indexOf('/', 1));
                reply(exchange, 200, "application/json", execute(system, form.get("service"), form.get("method"), form.get("params")));
            } else {
                reply(exchange, 404, "text/plain", "not found: " + path);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Runs one call and wraps its answer in the envelope. */
    public String execute(String system, String service, String method, String paramsText) {
        JSONObject envelope = new JSONObject();
        Method body = methods.get(system + "/" + service + "/" + method);
        JSONObject params = paramsText == null ? null : JSON.parseObject(paramsText);
        if (body == null) {
            envelope.put("errcode", "404");
            envelope.put("msg", "no such method: " + system + "/" + service + "/" + method);
        } else if (params == null || params.containsKey("sign") && !sign(params, system.toUpperCase()).equals(params.getString("sign"))) {
            envelope.put("errcode", "401");
            envelope.put("msg", "签名错误");
        } else {
            try {
                envelope.put("body", body.call(params));
            } catch (Failure f) {
                envelope.put("errcode", f.errcode);
                envelope.put("msg", f.getMessage());
            } catch (Exception e) {
                envelope.put("errcode", "500");
                envelope.put("msg", String.valueOf(e));
            }
        }
        return envelope.toJSONString();
    }

    /** The app's sign: MD5 over the params but "sign", sorted by key, then the system's name. */
    static String sign(JSONObject params, String system) {
        TreeMap<String, Object> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("system=").append(system);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        new StubServer().start();
        System.out.println("stub server on http://127.0.0.1:" + HTTP_PORT + "/, single-login socket on " + SOCKET_PORT);
    }
}
