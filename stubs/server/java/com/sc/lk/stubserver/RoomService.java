package com.sc.lk.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The classroom's calls: courseJoinUser/saveOrUpdate (rms) keeps each user's mute, kick, trophies and grant per lesson. */
public class RoomService {
    private final StubServer server;
    /** Per lesson (cpiId), per user (uiId): isShutup, isBlack, awardTotal, isGrant. */
    public final Map<String, Map<String, JSONObject>> joinUsers = new ConcurrentHashMap<>();

    RoomService(StubServer server) {
        this.server = server;
        server.handle("rms", "courseJoinUser", "saveOrUpdate", this::saveOrUpdate);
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
}
