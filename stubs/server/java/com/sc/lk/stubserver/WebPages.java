package com.sc.lk.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The platform's web pages the app opens in its WebView (/eduH5User/...): small plain pages showing
 * their title and the query they were opened with. The lesson page (liveDetail) shares itself through
 * the app's JavaScript bridge, test.hello(link).
 */
public class WebPages {
    static final Map<String, String> TITLES = new HashMap<>();

    static {
        TITLES.put("index.html", "首页");
        TITLES.put("page/helpCenter.html", "帮助中心");
        TITLES.put("page/aboutUs.html", "关于我们");
        TITLES.put("page/authenticate.html", "机构认证");
        TITLES.put("page/information.html", "机构信息");
        TITLES.put("page/recharge.html", "充值服务");
        TITLES.put("page/liveDetail.html", "课程详情");
    }

    WebPages(StubServer server) {
        server.context("/eduH5User/", this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/eduH5User/".length());
        String title = TITLES.get(name);
        if (title == null) {
            StubServer.reply(exchange, 404, "text/plain", "not found: " + name);
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        if (query != null) {
            html.append("<p>").append(query.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        }
        if (name.equals("page/liveDetail.html")) {
            html.append("<button onclick=\"test.hello(location.href)\">分享</button>");
        }
        StubServer.reply(exchange, 200, "text/html", html.append("</body></html>").toString());
    }
}
