/*
 * Keeps the grants of seeded cloud files in memory and answers the calls that list a teacher's
 * students and lessons against one file and change its grants. A lesson belongs to a teacher when
 * the teacher is its course's teacher or principal. The lists read the course service's maps
 * directly.
 */
package com.sc.lk.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A teacher's cloud files and who may use them: the students of the teacher's lessons and the lessons, each with
 * whether it is granted the file, and the grants and the download switch stored.
 */
public class FileService {
    private final StubServer server;
    /** The files by nfrId: "students" and "lessons" granted, "enableDownload" 0/1. */
    public final Map<String, JSONObject> files = new ConcurrentHashMap<>();

    FileService(StubServer server) {
        this.server = server;
        JSONArray seeded = server.seed.getJSONArray("files");
        for (int i = 0; seeded != null && i < seeded.size(); i++) {
            JSONObject file = new JSONObject(seeded.getJSONObject(i));
            file.put("students", new TreeSet<String>());
            file.put("lessons", new TreeSet<String>());
            // Every seeded file starts with no grants and download off, whatever the seed holds.
            file.put("enableDownload", 0);
            files.put(file.getString("nfrId"), file);
        }
        server.handle("rms", "peroidBehavior", "queryStuListByTeachId", this::students);
        server.handle("fms", "networkFile", "authorizeSourceToUser", this::authorize);
    }

    /** The students of the teacher's lessons, each with whether it may use the file. */
    private Object students(JSONObject p) throws StubServer.Failure {
        Set<String> granted = grants(p.getString("nfrId"), "students");
        Set<Integer> ids = new TreeSet<>();
        for (JSONObject lesson : teacherLessons(p.getString("tiId"))) {
            ids.addAll(CourseService.students(lesson));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Integer id : ids) {
            JSONObject user = server.accounts.users.get(String.valueOf(id));
            JSONObject row = new JSONObject();
            row.put("uiId", String.valueOf(id));
            row.put("realName", user == null ? "" : user.getString("nickName"));
            row.put("isAuthorized", granted.contains(String.valueOf(id)) ? 1 : 0);
            rows.add(row);
        }
        return counted(p, rows);
    }

    /** coursePeroid/queryList flag 1: the teacher's lessons, each with whether it may use the file. */
    Object lessons(JSONObject p) throws StubServer.Failure {
        Set<String> granted = grants(p.getString("nfrId"), "lessons");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject lesson : teacherLessons(p.getString("uiId"))) {
            JSONObject row = new JSONObject();
            row.put("cpiId", lesson.getString("cpiId"));
            row.put("cpiName", lesson.getString("cpiName"));
            row.put("isAuthorized", granted.contains(lesson.getString("cpiId")) ? 1 : 0);
            rows.add(row);
        }
        return counted(p, rows);
    }

    /** flag 3: the download switch; flag 1: grants (type 1 students, 2 lessons) added and withdrawn, and the switch. */
    private synchronized Object authorize(JSONObject p) throws StubServer.Failure {
        JSONObject file = file(p.getString("nfrId"));
        if ("1".equals(p.getString("flag"))) {
            boolean students = "1".equals(p.getString("authorizationType"));
            Set<String> granted = grants(p.getString("nfrId"), students ? "students" : "lessons");
            granted.addAll(split(p.getString(students ? "authorizedUiIds" : "cpiIds")));
            granted.removeAll(split(p.getString(students ? "deauthorizedUiIds" : "deauthorizedCpiIds")));
        } else if (!"3".equals(p.getString("flag"))) {
            throw new StubServer.Failure("3001", "不支持的操作");
        }
        file.put("enableDownload", p.getIntValue("enableDownload"));
        // Both accepted flags set the download switch from enableDownload, which counts as 0 when
        // it is absent.
        return "成功";
    }

    private List<JSONObject> teacherLessons(String uiId) {
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject lesson : server.courses.lessons.values()) {
            JSONObject course = server.courses.courses.get(lesson.getString("ciId"));
            if (uiId.equals(course.getString("tiId")) || uiId.equals(course.getString("principalId"))) {
                own.add(lesson);
            }
        }
        own.sort(Comparator.comparingLong(l -> l.getLongValue("begin")));
        return own;
    }

    /** One page of the rows, with totalCount the rows granted among all. */
    private static JSONObject counted(JSONObject p, List<JSONObject> rows) {
        int granted = 0;
        for (JSONObject row : rows) {
            granted += row.getIntValue("isAuthorized");
        }
        JSONObject body = CourseService.page(p, rows);
        body.put("totalCount", granted);
        return body;
    }

    private JSONObject file(String nfrId) throws StubServer.Failure {
        JSONObject file = nfrId == null ? null : files.get(nfrId);
        if (file == null) {
            throw new StubServer.Failure("3404", "文件不存在");
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    private Set<String> grants(String nfrId, String kind) throws StubServer.Failure {
        return (Set<String>) file(nfrId).get(kind);
    }

    private static Set<String> split(String ids) {
        Set<String> set = new LinkedHashSet<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            if (!id.trim().isEmpty()) {
                set.add(id.trim());
            }
        }
        return set;
    }
}
