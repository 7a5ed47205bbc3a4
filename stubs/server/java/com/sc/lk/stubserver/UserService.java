package com.sc.lk.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The profile's calls: the change (aas user/modifyUser), the file server's upload (fms/upload) and the files it
 * stores (served under their names, where fdfs_server points). The me page's organisation calls are CourseService's.
 */
public class UserService {
    private final StubServer server;
    /** The uploaded files by the name the upload answered with. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    UserService(StubServer server) throws IOException {
        this.server = server;
        // The organisation's default picture (the app's DEFAULT_NIID_IMG_URL), a plain placeholder.
        files.put("group1/M00/00/05/default_niid.png", Files.readAllBytes(Paths.get("stubs/server/default_niid.png")));
        server.handle("aas", "user", "modifyUser", this::modifyUser);
        // The app posts to "host//fms/upload", whose path java.net.URI reads as "/upload" after an authority "fms".
        server.context("/upload", this::upload);
        server.context("/group1/", this::file);
    }

    /** type 0 the head image (a stored file), 1 the password (6-20), 3 the nickname (1-10); the user comes back. */
    private Object modifyUser(JSONObject params) throws StubServer.Failure {
        JSONObject user = server.accounts.users.get(params.getString("uiId"));
        if (user == null) {
            throw new StubServer.Failure("1005", "用户不存在");
        }
        String type = params.getString("type");
        if ("0".equals(type)) {
            String headimg = params.getString("headimg");
            if (headimg == null || !files.containsKey(headimg)) {
                throw new StubServer.Failure("1007", "头像文件不存在");
            }
            user.put("headimg", headimg);
        } else if ("1".equals(type)) {
            String pwd = params.getString("userPwd");
            if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
                throw new StubServer.Failure("1008", "请输入6-20位密码");
            }
            user.put("userPwd", pwd);
        } else if ("3".equals(type)) {
            String nickName = params.getString("nickName");
            if (nickName == null || nickName.trim().isEmpty() || nickName.length() > 10) {
                throw new StubServer.Failure("1006", "请输入昵称");
            }
            user.put("nickName", nickName);
        } else {
            throw new StubServer.Failure("1009", "修改类型错误");
        }
        JSONObject reply = new JSONObject(new HashMap<>(user));
        reply.put("headImg", user.getString("headimg"));
        return reply;
    }

    /** POST .../fms/upload stores the multipart's file and answers its name. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = StubServer.readAll(exchange.getRequestBody());
        byte[] file = at < 0 ? null : filePart(body, ("--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1));
        JSONObject reply = new JSONObject();
        if (file == null) {
            reply.put("errcode", "1012");
            reply.put("msg", "没有文件");
        } else {
            String name = "group1/M00/" + UUID.randomUUID() + ".jpg";
            files.put(name, file);
            reply.put("filename", name);
        }
        StubServer.reply(exchange, 200, "application/json", reply.toJSONString());
    }

    /** GET /name: a stored file, where fdfs_server points. */
    private void file(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath().substring(1));
        if (file == null) {
            StubServer.reply(exchange, 404, "text/plain", "not found");
        } else {
            StubServer.reply(exchange, 200, "image/jpeg", file);
        }
    }

    /** The content of the first part that carries a filename. */
    private static byte[] filePart(byte[] body, byte[] boundary) {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                return content;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
