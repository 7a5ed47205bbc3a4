/*
 * Serves the course calls from in-memory state: the constructor copies the organisation and
 * notices from the seed and registers one handler per call. The handlers share the course and
 * lesson maps and one id counter, and the save handlers are synchronized on the service. Lesson
 * state (not started, in progress, finished) is never stored; it is worked out from the clock on
 * each call. All changes live only in these maps and go when the stub server stops.
 */
package com.sc.lk.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Courses, lessons and their students: the organisation's detail and certification, the price list, the
 * notices, course and lesson creation and editing, the lists of the course home, picking and inviting students.
 */
public class CourseService {
    private static final byte[] AES_KEY = "courses-stub-key".getBytes(StandardCharsets.UTF_8);
    private final StubServer server;
    /** The organisation: niStatus 1 certified; proxyUiId is the most students a course or lesson may have. */
    public final JSONObject organization;
    public final List<JSONObject> notices = new ArrayList<>();
    public final Map<String, JSONObject> courses = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> lessons = new ConcurrentHashMap<>();
    private int nextId = 100;

    CourseService(StubServer server) {
        this.server = server;
        organization = new JSONObject(server.seed.getJSONObject("organization"));
        organization.put("niStatus", "1".equals(organization.getString("certified")) ? 1 : 0);
        // The student limit is fixed at 30 in this stub, whatever the seed holds, and every course
        // and lesson check reads it from here.
        organization.put("proxyUiId", 30);
        JSONArray seeded = server.seed.getJSONArray("notices");
        for (int i = 0; seeded != null && i < seeded.size(); i++) {
            notices.add(seeded.getJSONObject(i));
        }
        server.handle("aas", "organization", "queryDetail", p -> organization);
        server.handle("aas", "system", "getContentByAes", this::encrypt);
        server.handle("rms", "systemInform", "queryList", this::notices);
        server.handle("mbs", "systemCharge", "queryList", p -> priceList());
        server.handle("rms", "course", "saveOrUpdate", this::saveCourse);
        server.handle("rms", "course", "findCourseDetailById", this::courseDetail);
        server.handle("rms", "course", "queryList", this::courseList);
        server.handle("rms", "coursePeroid", "saveOrUpdate", this::saveLesson);
        server.handle("rms", "coursePeroid", "findCoursePeroidDetailById", this::lessonDetail);
        server.handle("rms", "coursePeroid", "queryList", this::lessonList);
        server.handle("aas", "ujnInfo", "queryUserList", this::userList);
        StubServer.Method[] account = new StubServer.Method[1];
        // Only flag 1 (inviting a student) is answered by this service; any other flag goes to the
        // handler kept in account[0].
        account[0] = server.handle("aas", "user", "saveOrUpdate", p -> "1".equals(p.getString("flag")) ? invite(p) : account[0].call(p));
    }

    private Object encrypt(JSONObject params) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
        JSONObject body = new JSONObject();
        body.put("content", Base64.getUrlEncoder().encodeToString(cipher.doFinal(params.getString("content").getBytes(StandardCharsets.UTF_8))));
        return body;
    }

    private Object notices(JSONObject params) {
        JSONArray rows = new JSONArray();
        for (JSONObject notice : notices) {
            if (notice.getString("niId").equals(params.getString("niId"))) {
                rows.add(notice);
            }
        }
        return rows("rows", rows);
    }

    private JSONArray priceList() {
        JSONArray rows = new JSONArray();
        JSONArray charges = server.seed.getJSONArray("charges");
        for (int i = 0; i < charges.size(); i++) {
            JSONObject charge = charges.getJSONObject(i);
            JSONObject row = new JSONObject();
            row.put("sccId", charge.getString("scId"));
            row.put("sccName", charge.getString("scNumber") + "人（" + charge.getString("scName") + "）");
            row.put("sccClassPrice", charge.getString("scPrice"));
            rows.add(row);
        }
        return rows;
    }

    // ---- courses and lessons ----

    private synchronized Object saveCourse(JSONObject p) throws StubServer.Failure {
        checkPrice(p.getString("stageNum"));
        if ("1".equals(p.getString("flag"))) {
            JSONObject course = new JSONObject();
            course.put("ciId", String.valueOf(nextId++));
            course.put("niId", p.getString("niId"));
            course.put("ciType", p.getString("ciType"));
            course.put("principalId", p.getString("uiId"));
            course.put("tiId", p.getString("tiId"));
            course.put("students", new LinkedHashSet<>(ids(p.getString("stuIds"))));
            setName(course, "ciName", p.getString("ciName"));
            course.put("stageNum", p.getString("stageNum"));
            checkLimit(course);
            JSONObject lesson = newLesson(course, course.getString("ciName") + "-1", p.getString("ciBeginDate"),
                    p.getString("ciBeginTime"), p.getIntValue("cpiLong"), p.getString("stageNum"), ids(p.getString("stuIds")));
            courses.put(course.getString("ciId"), course);
            lessons.put(lesson.getString("cpiId"), lesson);
            return course.getString("ciId");
        }
        JSONObject course = find(courses, p.getString("ciId"));
        Set<Integer> students = new LinkedHashSet<>(students(course));
        students.addAll(ids(p.getString("stuIds")));
        students.removeAll(ids(p.getString("delStuIds")));
        // The limit is checked on a copy, so a refused edit leaves the stored course as it was.
        JSONObject changed = new JSONObject(new java.util.HashMap<>(course));
        changed.put("students", students);
        checkLimit(changed);
        setName(course, "ciName", p.getString("ciName"));
        course.put("stageNum", p.getString("stageNum"));
        course.put("students", students);
        for (JSONObject lesson : lessons.values()) {
            if (lesson.getString("ciId").equals(course.getString("ciId")) && flag(lesson) != 3) {
                students(lesson).addAll(ids(p.getString("stuIds")));
                students(lesson).removeAll(ids(p.getString("delStuIds")));
            }
        }
        return course.getString("ciId");
    }

    private synchronized Object saveLesson(JSONObject p) throws StubServer.Failure {
        checkPrice(p.getString("stageNumber"));
        JSONObject course = find(courses, p.getString("ciId"));
        if ("1".equals(p.getString("flag"))) {
            JSONObject lesson = newLesson(course, p.getString("cpiName"), p.getString("cpiDate"), p.getString("cpiBeginTime"),
                    p.getIntValue("cpiLong"), p.getString("stageNumber"), ids(p.getString("stuIds")));
            lessons.put(lesson.getString("cpiId"), lesson);
            students(course).addAll(students(lesson));
            return lesson.getString("cpiId");
        }
        JSONObject lesson = find(lessons, p.getString("cpiId"));
        Set<Integer> students = new LinkedHashSet<>(students(lesson));
        students.addAll(ids(p.getString("stuIds")));
        students.removeAll(ids(p.getString("delStuIds")));
        if (students.size() > organization.getIntValue("proxyUiId")) {
            throw new StubServer.Failure("2004", "人数已达到课节上限，请扩容");
        }
        setName(lesson, "cpiName", p.getString("cpiName"));
        lesson.put("begin", begin(p.getString("cpiDate"), p.getString("cpiBeginTime")));
        lesson.put("cpiLong", p.getIntValue("cpiLong"));
        lesson.put("stageNumber", p.getString("stageNumber"));
        lesson.put("students", students);
        students(course).addAll(students);
        return lesson.getString("cpiId");
    }

    private JSONObject newLesson(JSONObject course, String name, String date, String time, int cpiLong, String stage,
                                 List<Integer> students) throws StubServer.Failure {
        if (students.size() > organization.getIntValue("proxyUiId")) {
            throw new StubServer.Failure("2004", "人数已达到课节上限，请扩容");
        }
        JSONObject lesson = new JSONObject();
        lesson.put("cpiId", String.valueOf(nextId++));
        lesson.put("ciId", course.getString("ciId"));
        setName(lesson, "cpiName", name);
        lesson.put("begin", begin(date, time));
        lesson.put("cpiLong", cpiLong);
        lesson.put("stageNumber", stage);
        lesson.put("students", new LinkedHashSet<>(students));
        return lesson;
    }

    /** An experience course (made by the platform, not the app): one lesson and its student login. */
    public synchronized String addExperienceCourse(String teacherId, String name, long begin, String account, String password) {
        JSONObject course = new JSONObject();
        course.put("ciId", String.valueOf(nextId++));
        course.put("niId", organization.getString("niId"));
        course.put("ciType", "2");
        course.put("principalId", teacherId);
        course.put("tiId", teacherId);
        course.put("ciName", name);
        // An experience course takes the first row of the seeded price list as its stage and is
        // given fixed values: type "2", one lesson of 45 minutes and no students. Unlike the app's
        // saves, it runs no price, name, start-time or limit check.
        course.put("stageNum", priceList().getJSONObject(0).getString("sccId"));
        course.put("students", new LinkedHashSet<Integer>());
        JSONObject lesson = new JSONObject();
        lesson.put("cpiId", String.valueOf(nextId++));
        lesson.put("ciId", course.getString("ciId"));
        lesson.put("cpiName", name + "-1");
        lesson.put("begin", begin);
        lesson.put("cpiLong", 45);
        lesson.put("stageNumber", course.getString("stageNum"));
        lesson.put("students", new LinkedHashSet<Integer>());
        lesson.put("account", account);
        lesson.put("password", password);
        courses.put(course.getString("ciId"), course);
        lessons.put(lesson.getString("cpiId"), lesson);
        return course.getString("ciId");
    }

    private Object courseDetail(JSONObject p) throws StubServer.Failure {
        JSONObject course = find(courses, p.getString("ciId"));
        JSONObject info = new JSONObject();
        info.put("allowMaxUser", organization.getIntValue("proxyUiId"));
        info.put("ciName", course.getString("ciName"));
        info.put("stageNum", course.getString("stageNum"));
        info.put("niId", course.getString("niId"));
        List<JSONObject> own = lessonsOf(course.getString("ciId"));
        info.put("hasCpiTotal", own.size());
        JSONObject body = new JSONObject();
        body.put("courseInfo", info);
        body.put("studentList", studentInfos(students(course)));
        Set<Integer> most = new LinkedHashSet<>();
        for (JSONObject lesson : own) {
            if (students(lesson).size() > most.size()) {
                most = students(lesson);
            }
        }
        StringBuilder ids = new StringBuilder();
        for (Integer id : most) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        body.put("stuIds", ids.toString());
        return body;
    }

    private Object lessonDetail(JSONObject p) throws StubServer.Failure {
        JSONObject lesson = find(lessons, p.getString("cpiId"));
        JSONObject body = new JSONObject();
        body.put("allowMaxUser", organization.getIntValue("proxyUiId"));
        body.put("cpiBeginTime", format(lesson.getLongValue("begin")));
        body.put("cpiLong", lesson.getIntValue("cpiLong"));
        body.put("cpiName", lesson.getString("cpiName"));
        body.put("niId", courses.get(lesson.getString("ciId")).getString("niId"));
        body.put("stageNumber", lesson.getString("stageNumber"));
        body.put("studentList", studentInfos(students(lesson)));
        return body;
    }

    /** flag 1: the file grants of the teacher's lessons; flag 2: the user's lessons of one day (cpiDate); flag 3: those not finished, the soonest first, by pages. */
    private Object lessonList(JSONObject p) throws StubServer.Failure {
        if ("1".equals(p.getString("flag"))) {
            return server.files.lessons(p);
        }
        String uiId = p.getString("uiId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject lesson : sortedLessons()) {
            String role = role(courses.get(lesson.getString("ciId")), lesson, uiId);
            if (role == null) {
                continue;
            }
            if ("2".equals(p.getString("flag")) ? format(lesson.getLongValue("begin")).startsWith(p.getString("cpiDate"))
                    : "3".equals(p.getString("flag")) && flag(lesson) != 3) {
                rows.add(lessonRow(lesson, role));
            }
        }
        return "2".equals(p.getString("flag")) ? rows("rows", rows) : page(p, rows);
    }

    private JSONObject lessonRow(JSONObject lesson, String role) {
        JSONObject course = courses.get(lesson.getString("ciId"));
        long begin = lesson.getLongValue("begin");
        long until = begin - System.currentTimeMillis();
        JSONObject row = new JSONObject();
        row.put("cpiId", lesson.getString("cpiId"));
        row.put("ciId", course.getString("ciId"));
        row.put("cpiName", lesson.getString("cpiName"));
        row.put("ciName", course.getString("ciName"));
        row.put("ciType", course.getString("ciType"));
        row.put("niId", course.getString("niId"));
        row.put("tiId", course.getString("tiId"));
        row.put("principalId", course.getString("principalId"));
        row.put("courseRole", role);
        row.put("teacherName", name(course.getString("tiId")));
        row.put("cpiBeginTime", format(begin));
        row.put("cpiEndTime", format(begin + lesson.getIntValue("cpiLong") * 60000L));
        row.put("cpiLong", String.valueOf(lesson.getIntValue("cpiLong")));
        row.put("cpiFlag", String.valueOf(flag(lesson)));
        // Fixed at "0" in this stub; no open records are kept.
        row.put("openRecordTotal", "0");
        row.put("stuNum", students(lesson).size());
        // Milliseconds left before the start, only when the lesson starts within the hour; a
        // lesson starting in 10 minutes gives 600000, one starting in two hours or already begun
        // gives 0.
        row.put("useTime", until > 0 && until < 3600000 ? until : 0);
        return row;
    }

    private Object courseList(JSONObject p) {
        String uiId = p.getString("uiId");
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> mine = new ArrayList<>(courses.values());
        mine.sort(Comparator.comparing(c -> Integer.valueOf(c.getString("ciId"))));
        for (JSONObject course : mine) {
            List<JSONObject> own = lessonsOf(course.getString("ciId"));
            boolean involved = role(course, null, uiId) != null;
            for (JSONObject lesson : own) {
                involved |= role(course, lesson, uiId) != null;
            }
            if (!involved) {
                continue;
            }
            int done = 0;
            JSONArray list = new JSONArray();
            for (JSONObject lesson : own) {
                done += flag(lesson) == 3 ? 1 : 0;
                JSONObject bean = new JSONObject();
                bean.put("ciId", course.getString("ciId"));
                bean.put("ciName", course.getString("ciName"));
                bean.put("ciType", course.getString("ciType"));
                bean.put("cpiId", lesson.getString("cpiId"));
                bean.put("cpiName", lesson.getString("cpiName"));
                bean.put("niId", course.getString("niId"));
                bean.put("tiId", course.getString("tiId"));
                bean.put("teacherName", name(course.getString("tiId")));
                bean.put("cpiBeginTime", format(lesson.getLongValue("begin")));
                bean.put("cpiLong", lesson.getIntValue("cpiLong"));
                bean.put("account", lesson.getString("account"));
                bean.put("password", lesson.getString("password"));
                bean.put("status", flag(lesson) - 1);
                // Unfinished lessons are inserted at the front and finished ones at the end, so a
                // course whose lessons A and B begin in that order and are both unfinished lists B
                // first.
                list.add(flag(lesson) == 3 ? list.size() : 0, bean);
            }
            JSONObject row = new JSONObject();
            row.put("ciId", course.getString("ciId"));
            row.put("ciName", course.getString("ciName"));
            row.put("ciType", course.getString("ciType"));
            row.put("niId", course.getString("niId"));
            row.put("tiId", course.getString("tiId"));
            row.put("cpiId", list.isEmpty() ? null : list.getJSONObject(0).getString("cpiId"));
            row.put("courseDoitStatus", !own.isEmpty() && done == own.size() ? "3" : "1");
            row.put("doCpiTotal", String.valueOf(done));
            row.put("hasCpiTotal", String.valueOf(own.size()));
            row.put("list", list);
            rows.add(row);
        }
        return page(p, rows);
    }

    // ---- students ----

    /** The organisation's students not yet in the course (ciId) or lesson (cpiId), by name or phone, by pages. */
    private Object userList(JSONObject p) {
        Set<Integer> taken = new LinkedHashSet<>();
        if (p.getString("cpiId") != null && lessons.containsKey(p.getString("cpiId"))) {
            taken = students(lessons.get(p.getString("cpiId")));
        } else if (p.getString("ciId") != null && courses.containsKey(p.getString("ciId"))) {
            taken = students(courses.get(p.getString("ciId")));
        }
        String search = p.getString("nickName") == null ? "" : p.getString("nickName");
        List<JSONObject> users = new ArrayList<>(server.accounts.users.values());
        users.sort(Comparator.comparing(u -> Integer.valueOf(u.getString("uiId"))));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : users) {
            if ("3".equals(user.getString("role")) && user.getString("niId").equals(p.getString("niId"))
                    && !taken.contains(user.getInteger("uiId"))
                    && (user.getString("nickName").contains(search) || user.getString("phone").contains(search))) {
                rows.add(studentInfo(user));
            }
        }
        return page(p, rows);
    }

    /** user/saveOrUpdate flag 1: a teacher invites a student (name and phone) into the organisation. */
    private synchronized Object invite(JSONObject p) throws StubServer.Failure {
        String phone = p.getString("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new StubServer.Failure("1001", "手机号错误");
        }
        if (server.accounts.byPhone(phone) != null) {
            throw new StubServer.Failure("1002", "该手机号已注册");
        }
        JSONObject user = new JSONObject();
        // Invited students share the course id counter, offset by 5000, so each invite also moves
        // on the next course or lesson id.
        user.put("uiId", String.valueOf(5000 + nextId++));
        user.put("niId", p.getString("niId"));
        user.put("phone", phone);
        user.put("nickName", p.getString("nickName"));
        // The password is the phone's last six digits: 13812345678 gives 345678.
        user.put("userPwd", phone.substring(5));
        user.put("role", "3");
        user.put("headimg", "");
        server.accounts.users.put(user.getString("uiId"), user);
        return studentInfo(user);
    }

    // ---- helpers ----

    private JSONObject studentInfo(JSONObject user) {
        JSONObject info = new JSONObject();
        info.put("uiId", user.getInteger("uiId"));
        info.put("nickName", user.getString("nickName"));
        info.put("phone", user.getString("phone"));
        info.put("headimg", user.getString("headimg"));
        return info;
    }

    private JSONArray studentInfos(Set<Integer> ids) {
        JSONArray list = new JSONArray();
        for (Integer id : ids) {
            JSONObject user = server.accounts.users.get(String.valueOf(id));
            if (user != null) {
                list.add(studentInfo(user));
            }
        }
        return list;
    }

    /** "1" principal, "2" teacher, "0" student of the lesson (or of the course when lesson is null), else null. */
    private static String role(JSONObject course, JSONObject lesson, String uiId) {
        if (uiId.equals(course.getString("principalId"))) {
            return "1";
        }
        if (uiId.equals(course.getString("tiId"))) {
            return "2";
        }
        return students(lesson == null ? course : lesson).contains(Integer.valueOf(uiId)) ? "0" : null;
    }

    /** 1 not started, 2 in progress, 3 finished. */
    private static int flag(JSONObject lesson) {
        long now = System.currentTimeMillis();
        long begin = lesson.getLongValue("begin");
        return now < begin ? 1 : now < begin + lesson.getIntValue("cpiLong") * 60000L ? 2 : 3;
    }

    @SuppressWarnings("unchecked")
    static Set<Integer> students(JSONObject owner) {
        return (Set<Integer>) owner.get("students");
    }

    private List<JSONObject> sortedLessons() {
        List<JSONObject> all = new ArrayList<>(lessons.values());
        all.sort(Comparator.comparingLong(l -> l.getLongValue("begin")));
        return all;
    }

    private List<JSONObject> lessonsOf(String ciId) {
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject lesson : sortedLessons()) {
            if (lesson.getString("ciId").equals(ciId)) {
                own.add(lesson);
            }
        }
        return own;
    }

    private String name(String uiId) {
        JSONObject user = server.accounts.users.get(uiId);
        return user == null ? "" : user.getString("nickName");
    }

    private void checkPrice(String sccId) throws StubServer.Failure {
        for (Object row : priceList()) {
            if (((JSONObject) row).getString("sccId").equals(sccId)) {
                return;
            }
        }
        throw new StubServer.Failure("2001", "请选择视频人数");
    }

    private void checkLimit(JSONObject course) throws StubServer.Failure {
        if (students(course).size() > organization.getIntValue("proxyUiId")) {
            throw new StubServer.Failure("2003", "人数已达到课程上限，请扩容");
        }
    }

    private static void setName(JSONObject owner, String key, String name) throws StubServer.Failure {
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.Failure("2002", "请输入课程名称");
        }
        owner.put(key, name);
    }

    private static JSONObject find(Map<String, JSONObject> map, String id) throws StubServer.Failure {
        JSONObject found = id == null ? null : map.get(id);
        if (found == null) {
            throw new StubServer.Failure("2404", "课程不存在");
        }
        return found;
    }

    private static long begin(String date, String time) throws StubServer.Failure {
        try {
            long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + time).getTime();
            if (begin < System.currentTimeMillis() - 60000) {
                throw new StubServer.Failure("2005", "所选时间不能小于当前时间");
            }
            return begin;
        } catch (ParseException e) {
            throw new StubServer.Failure("2006", "时间格式错误");
        }
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }

    private static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String id : (text == null ? "" : text).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.valueOf(id.trim()));
            }
        }
        return ids;
    }

    private static JSONObject rows(String key, List<?> rows) {
        JSONObject body = new JSONObject();
        body.put(key, rows);
        return body;
    }

    /** One page ("page" from 1, "rows" a page) of the rows, with their total. */
    static JSONObject page(JSONObject p, List<?> all) {
        int size = p.getIntValue("rows");
        // A page below 1 counts as page 1. With rows 10 and page 3 the page starts at row 20; a
        // start past the end gives an empty page, and rows 0 always gives an empty page, but the
        // total still counts every row.
        int from = Math.min(all.size(), (Math.max(1, p.getIntValue("page")) - 1) * size);
        JSONObject body = rows("rows", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        body.put("total", all.size());
        return body;
    }
}
