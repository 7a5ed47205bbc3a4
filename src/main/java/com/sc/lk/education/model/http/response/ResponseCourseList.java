/*
 * Maps the JSON of one page of the user's courses with Gson. Each course carries its lessons as
 * nested Bean objects. Most ids, types and counts are Strings, so callers must compare them as
 * text or parse them themselves. Fields missing from the reply stay null, or 0 for the int fields.
 */
package com.sc.lk.education.model.http.response;

import java.util.List;

/** The body of course/queryList: one page of the user's courses. */
public class ResponseCourseList {
    /**
     * Read from the reply as given and not derived from rows, so it can differ from rows.size().
     */
    private int total;
    /**
     * Only this page's courses; stays null rather than empty if the reply has no "rows" key.
     */
    private List<CourseListBean> rows;

    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public List<CourseListBean> getRows() { return rows; }
    public void setRows(List<CourseListBean> rows) { this.rows = rows; }

    /** A course; ciType 1 regular, 2 experience. list holds its lessons, the next one first. */
    public static class CourseListBean {
        private String ciId;
        private String ciName;
        /**
         * A String, so test it with "1".equals(ciType) or "2".equals(ciType); comparing it to the
         * int 1 never matches.
         */
        private String ciType;
        private String courseDoitStatus;
        private String cpiId;
        private String niId;
        private String tiId;
        private String headimg;
        /**
         * Both counts arrive as text, so any arithmetic on them needs a parse first, and a null or
         * non-numeric value fails there.
         */
        private String doCpiTotal;
        private String hasCpiTotal;
        /**
         * An int, so a reply without it reads as 0, the same as an explicit 0.
         */
        private int status;
        /**
         * Because the next lesson comes first, list.get(0) is the next one, but the list can be
         * null or empty, so check it before indexing.
         */
        private List<Bean> list;

        public String getCiId() { return ciId; }
        public void setCiId(String ciId) { this.ciId = ciId; }
        public String getCiName() { return ciName; }
        public void setCiName(String ciName) { this.ciName = ciName; }
        public String getCiType() { return ciType; }
        public void setCiType(String ciType) { this.ciType = ciType; }
        public String getCourseDoitStatus() { return courseDoitStatus; }
        public void setCourseDoitStatus(String courseDoitStatus) { this.courseDoitStatus = courseDoitStatus; }
        public String getCpiId() { return cpiId; }
        public void setCpiId(String cpiId) { this.cpiId = cpiId; }
        public String getNiId() { return niId; }
        public void setNiId(String niId) { this.niId = niId; }
        public String getTiId() { return tiId; }
        public void setTiId(String tiId) { this.tiId = tiId; }
        public String getHeadimg() { return headimg; }
        public void setHeadimg(String headimg) { this.headimg = headimg; }
        public String getDoCpiTotal() { return doCpiTotal; }
        public void setDoCpiTotal(String doCpiTotal) { this.doCpiTotal = doCpiTotal; }
        public String getHasCpiTotal() { return hasCpiTotal; }
        public void setHasCpiTotal(String hasCpiTotal) { this.hasCpiTotal = hasCpiTotal; }
        public int getStatus() { return status; }
        public void setStatus(int status) { this.status = status; }
        public List<Bean> getList() { return list; }
        public void setList(List<Bean> list) { this.list = list; }

        /** A lesson of the course; account and password are an experience lesson's student login. */
        public static class Bean {
            private String ciId;
            private String ciName;
            private String ciType;
            private String cpiId;
            private String cpiName;
            private String niId;
            private String tiId;
            private String teacherName;
            /**
             * Spelled headImg here but headimg on the course; Gson matches JSON keys exactly, so
             * the two fields read different keys.
             */
            private String headImg;
            private String cpiBeginTime;
            /**
             * An int here, while ResponseCpiList keeps the same name as a String.
             */
            private int cpiLong;
            /**
             * Like password, this stays null when the reply leaves it out.
             */
            private String account;
            private String password;
            private int status;

            public String getCiId() { return ciId; }
            public void setCiId(String ciId) { this.ciId = ciId; }
            public String getCiName() { return ciName; }
            public void setCiName(String ciName) { this.ciName = ciName; }
            public String getCiType() { return ciType; }
            public void setCiType(String ciType) { this.ciType = ciType; }
            public String getCpiId() { return cpiId; }
            public void setCpiId(String cpiId) { this.cpiId = cpiId; }
            public String getCpiName() { return cpiName; }
            public void setCpiName(String cpiName) { this.cpiName = cpiName; }
            public String getNiId() { return niId; }
            public void setNiId(String niId) { this.niId = niId; }
            public String getTiId() { return tiId; }
            public void setTiId(String tiId) { this.tiId = tiId; }
            public String getTeacherName() { return teacherName; }
            public void setTeacherName(String teacherName) { this.teacherName = teacherName; }
            public String getHeadImg() { return headImg; }
            public void setHeadImg(String headImg) { this.headImg = headImg; }
            public String getCpiBeginTime() { return cpiBeginTime; }
            public void setCpiBeginTime(String cpiBeginTime) { this.cpiBeginTime = cpiBeginTime; }
            public int getCpiLong() { return cpiLong; }
            public void setCpiLong(int cpiLong) { this.cpiLong = cpiLong; }
            public String getAccount() { return account; }
            public void setAccount(String account) { this.account = account; }
            public String getPassword() { return password; }
            public void setPassword(String password) { this.password = password; }
            public int getStatus() { return status; }
            public void setStatus(int status) { this.status = status; }
        }
    }
}
