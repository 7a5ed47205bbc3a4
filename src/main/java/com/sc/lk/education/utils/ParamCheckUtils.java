package com.sc.lk.education.utils;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;

/** Signs request parameters: MD5 over the parameters sorted by key, then the system's name. */
public class ParamCheckUtils {

    /**
     * @param jsonParams the parameters as JSON, without "sign"
     * @param system     the backend system: FMS, RMS, AAS, MBS or CS
     */
    public static String getSign(String jsonParams, String system) {
        TreeMap<String, Object> sorted = new TreeMap<>(JSONObject.parseObject(jsonParams));
        StringBuilder text = new StringBuilder();
        for (java.util.Map.Entry<String, Object> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("system=").append(system);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
