package com.sc.lk.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The classroom's calls (rms): courseJoinUser/saveOrUpdate keeps each user's mute, kick, trophies and grant per
 * lesson; workbench keeps the tools' states and the boards' contents per room (by type and notation level);
 * GET /room/files/{name} serves the documents shared in the rooms.
 */
public class RoomService {
    private final StubServer server;
    /** Per lesson (cpiId), per user (uiId): isShutup, isBlack, awardTotal, isGrant. */
    public final Map<String, Map<String, JSONObject>> joinUsers = new ConcurrentHashMap<>();
    /** Per room, per "type/notationlevel": the last record {type, info, notationlevel, intime}. */
    public final Map<String, Map<String, JSONObject>> workbench = new ConcurrentHashMap<>();
    /** Per change log (the room id followed by the board's type and id): records {info, intime}. */
    public final Map<String, List<JSONObject>> changes = new ConcurrentHashMap<>();
    /** The documents by file name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    RoomService(StubServer server) {
        this.server = server;
        server.handle("rms", "courseJoinUser", "saveOrUpdate", this::saveOrUpdate);
        server.handle("rms", "workbench", "addFullInfo", this::addFullInfo);
        server.handle("rms", "workbench", "queryFullInfo", this::queryFullInfo);
        server.handle("rms", "workbench", "queryChangeInfo", this::queryChangeInfo);
        server.context("/room/files/", this::serveFile);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] bytes = files.get(exchange.getRequestURI().getPath().substring("/room/files/".length()));
        if (bytes == null) {
            StubServer.reply(exchange, 404, "text/plain", "no such file");
        } else {
            StubServer.reply(exchange, 200, "application/pdf", bytes);
        }
    }

    private static String required(JSONObject params, String key) throws StubServer.Failure {
        String value = params.getString(key);
        if (value == null || value.isEmpty()) {
            throw new StubServer.Failure("1001", "缺少参数" + key);
        }
        return value;
    }

    private Map<String, JSONObject> room(String roomId) {
        return workbench.computeIfAbsent(roomId, k -> new ConcurrentHashMap<>());
    }

    /** Keeps a record in place of the room's last one of this type and notation level. */
    private synchronized Object addFullInfo(JSONObject params) throws StubServer.Failure {
        String roomId = required(params, "roomId");
        JSONObject record = new JSONObject();
        record.put("type", Integer.parseInt(required(params, "type")));
        record.put("info", required(params, "info"));
        record.put("notationlevel", params.getString("notationlevel"));
        record.put("intime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        room(roomId).put(record.get("type") + "/" + record.getString("notationlevel"), record);
        return record;
    }

    /** type: the record of that type (and notation level), or null; typeStr: the records of those types. */
    private Object queryFullInfo(JSONObject params) throws StubServer.Failure {
        Map<String, JSONObject> room = room(required(params, "roomId"));
        String level = params.getString("notationlevel");
        if (params.containsKey("typeStr")) {
            List<String> types = Arrays.asList(params.getString("typeStr").split(","));
            JSONArray records = new JSONArray();
            for (JSONObject record : room.values()) {
                if (types.contains(record.getString("type")) && (level == null || level.equals(record.getString("notationlevel")))) {
                    records.add(record);
                }
            }
            return records;
        }
        return room.get(Integer.parseInt(required(params, "type")) + "/" + level);
    }

    public JSONObject joinUser(String cpiId, String uiId) {
        return joinUsers.computeIfAbsent(cpiId, k -> new ConcurrentHashMap<>()).computeIfAbsent(uiId, k -> {
            JSONObject row = new JSONObject();
            row.put("cpiId", cpiId);
            row.put("uiId", uiId);
            row.put("isShutup", "0");
            row.put("isBlack", "0");
            row.put("isGrant", "0");
            row.put("awardTotal", 0);
            return row;
        });
    }

    /** flag 5: the room's operations on one user; awardTotal adds to the count, the rest replace. */
    private synchronized Object saveOrUpdate(JSONObject params) throws StubServer.Failure {
        String cpiId = params.getString("cpiId");
        String uiId = params.getString("uiId");
        if (cpiId == null || cpiId.isEmpty() || !"5".equals(params.getString("flag"))) {
            throw new StubServer.Failure("1001", "参数错误");
        }
        if (!server.accounts.users.containsKey(uiId)) {
            throw new StubServer.Failure("1004", "用户不存在");
        }
        JSONObject row = joinUser(cpiId, uiId);
        for (String key : new String[]{"isShutup", "isBlack", "isGrant"}) {
            if (params.containsKey(key)) {
                row.put(key, params.getString(key));
            }
        }
        if (params.containsKey("awardTotal")) {
            row.put("awardTotal", row.getIntValue("awardTotal") + params.getIntValue("awardTotal"));
        }
        return row;
    }

    /** The changes of a board's log since dateLine ("yyyy-MM-dd HH:mm:ss"); the clients here send whole contents, so logs stay empty. */
    private Object queryChangeInfo(JSONObject params) throws StubServer.Failure {
        String dateLine = required(params, "dateLine");
        JSONArray records = new JSONArray();
        for (JSONObject record : changes.getOrDefault(required(params, "roomId"), new java.util.ArrayList<>())) {
            if (record.getString("intime").compareTo(dateLine) > 0) {
                records.add(record);
            }
        }
        return records;
    }
}
