package com.sc.lk.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The account service "user" of aas: SMS codes, registration, login and the profile. */
public class AccountService {
    private final StubServer server;
    private final Random random = new Random();
    /** The users by uiId, seeded with the data file's teachers. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone (the stand-in's SMS gateway). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private int nextId = 1000;

    AccountService(StubServer server) {
        this.server = server;
        JSONArray teachers = server.seed.getJSONArray("users");
        for (int i = 0; i < teachers.size(); i++) {
            JSONObject user = teachers.getJSONObject(i);
            users.put(user.getString("uiId"), user);
        }
        server.handle("aas", "user", "sendAuthCode", this::sendAuthCode);
        server.handle("aas", "user", "regist", this::regist);
        server.handle("aas", "user", "login", this::login);
        server.handle("aas", "user", "saveOrUpdate", this::saveOrUpdate);
    }

    public JSONObject byPhone(String phone) {
        for (JSONObject user : users.values()) {
            if (user.getString("phone").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private Object sendAuthCode(JSONObject params) throws StubServer.Failure {
        String phone = params.getString("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new StubServer.Failure("1001", "手机号错误");
        }
        if (byPhone(phone) != null) {
            throw new StubServer.Failure("1002", "该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // No SMS is sent here: the code is only printed to standard output and kept in smsCodes
        // for regist to compare, whereas the real service texts it to the phone.
        System.out.println("SMS code for " + phone + ": " + code);
        return "ok";
    }

    private synchronized Object regist(JSONObject params) throws StubServer.Failure {
        String phone = params.getString("phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(params.getString("authCode"))) {
            throw new StubServer.Failure("1003", "验证码错误");
        }
        if (byPhone(phone) != null) {
            throw new StubServer.Failure("1002", "该手机号已注册");
        }
        smsCodes.remove(phone);
        JSONObject user = new JSONObject();
        user.put("uiId", String.valueOf(nextId++));
        user.put("niId", server.seed.getJSONObject("organization").getString("niId"));
        user.put("phone", phone);
        user.put("userPwd", params.getString("userPwd"));
        user.put("nickName", phone);
        user.put("role", "2");
        users.put(user.getString("uiId"), user);
        return user;
    }

    /** The user with a new ticket and this machine's servers; older sessions of the account are told. */
    private Object login(JSONObject params) throws StubServer.Failure {
        JSONObject user = byPhone(params.getString("phone"));
        if (user == null || !user.getString("userPwd").equals(params.getString("userPwd"))) {
            throw new StubServer.Failure("1004", "手机号或密码错误");
        }
        JSONObject reply = (JSONObject) user.clone();
        reply.put("ticketId", UUID.randomUUID().toString());
        reply.put("sso_server_ip", "127.0.0.1");
        reply.put("sso_server_port", String.valueOf(StubServer.SOCKET_PORT));
        reply.put("fdfs_server", "127.0.0.1:" + StubServer.HTTP_PORT);
        server.singleLogin.loggedIn(user.getString("uiId"), reply.getString("ticketId"));
        return reply;
    }

    /** flag 2: the user changes their own nickname. */
    private Object saveOrUpdate(JSONObject params) throws StubServer.Failure {
        JSONObject user = users.get(params.getString("uiId"));
        if (!"2".equals(params.getString("flag")) || user == null) {
            throw new StubServer.Failure("1005", "用户不存在");
        }
        String nickName = params.getString("nickName");
        if (nickName == null || nickName.trim().isEmpty()) {
            throw new StubServer.Failure("1006", "请输入昵称");
        }
        user.put("nickName", nickName);
        return user;
    }
}
