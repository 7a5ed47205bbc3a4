/*
 * Parses a response string and sorts it into a success that carries the body string, or a failure
 * that carries a message.
 */
package com.sc.lk.room.utils;

import com.alibaba.fastjson.JSONObject;

/** Opens the backend's envelope: a body on success, an error code and message otherwise. */
public class JsonChecker {
    public enum JsonType {HTTP}

    public static class CheckResult {
        public boolean isSuccess;
        public String body;
        public String errorMsg;
    }

    /**
     * A parse failure or null result gives the format error; an errcode that is present, non-empty
     * and not the text "null" gives the msg field; anything else, say a missing or empty errcode,
     * is a success with "body".
     */
    public static CheckResult check(JsonType type, String json) {
        CheckResult result = new CheckResult();
        JSONObject object;
        try {
            object = JSONObject.parseObject(json);
        } catch (RuntimeException e) {
            object = null;
        }
        if (object == null) {
            result.errorMsg = "数据格式错误";
            return result;
        }
        String errcode = object.getString("errcode");
        if (errcode != null && !errcode.isEmpty() && !"null".equals(errcode)) {
            result.errorMsg = object.getString("msg");
            return result;
        }
        result.isSuccess = true;
        result.body = object.getString("body");
        return result;
    }
}
