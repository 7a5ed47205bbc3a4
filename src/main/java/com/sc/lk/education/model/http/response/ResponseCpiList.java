/*
 * Maps one lesson row of the lesson list with Gson. The two time fields, the role and the flag
 * come as Strings, so callers must parse or compare them as text. useTime, status and stuNum are
 * numbers and read as 0 when absent.
 */
package com.sc.lk.education.model.http.response;

/** A lesson (course period) row of coursePeroid/queryList. Times are "yyyy-MM-dd HH:mm:ss". */
public class ResponseCpiList {
    private String cpiId;
    private String ciId;
    private String cpiName;
    private String ciName;
    private String ciType;
    private String niId;
    private String tiId;
    private String principalId;
    /** 0 student, 1 course principal, 2 teacher. */
    private String courseRole;
    private String teacherName;
    private String headImg;
    /**
     * Kept as text; turning it into a time needs a parse with the "yyyy-MM-dd HH:mm:ss" pattern,
     * which fails on null or other formats.
     */
    private String cpiBeginTime;
    private String cpiEndTime;
    /**
     * A String here but an int in ResponseCourseList.Bean, so the same value needs parsing before
     * use.
     */
    private String cpiLong;
    /** 1 not started, 2 in progress, 3 finished. */
    private String cpiFlag;
    private String openRecordTotal;
    private String courseDoitStatus;
    /** Milliseconds until the lesson begins, when it begins within the hour; else 0. */
    private long useTime;
    private int status;
    /** The lesson's number of students. */
    private int stuNum;

    public String getCpiId() { return cpiId; }
    public void setCpiId(String cpiId) { this.cpiId = cpiId; }
    public String getCiId() { return ciId; }
    public void setCiId(String ciId) { this.ciId = ciId; }
    public String getCpiName() { return cpiName; }
    public void setCpiName(String cpiName) { this.cpiName = cpiName; }
    public String getCiName() { return ciName; }
    public void setCiName(String ciName) { this.ciName = ciName; }
    public String getCiType() { return ciType; }
    public void setCiType(String ciType) { this.ciType = ciType; }
    public String getNiId() { return niId; }
    public void setNiId(String niId) { this.niId = niId; }
    public String getTiId() { return tiId; }
    public void setTiId(String tiId) { this.tiId = tiId; }
    public String getPrincipalId() { return principalId; }
    public void setPrincipalId(String principalId) { this.principalId = principalId; }
    public String getCourseRole() { return courseRole; }
    public void setCourseRole(String courseRole) { this.courseRole = courseRole; }
    public String getTeacherName() { return teacherName; }
    public void setTeacherName(String teacherName) { this.teacherName = teacherName; }
    public String getHeadImg() { return headImg; }
    public void setHeadImg(String headImg) { this.headImg = headImg; }
    public String getCpiBeginTime() { return cpiBeginTime; }
    public void setCpiBeginTime(String cpiBeginTime) { this.cpiBeginTime = cpiBeginTime; }
    public String getCpiEndTime() { return cpiEndTime; }
    public void setCpiEndTime(String cpiEndTime) { this.cpiEndTime = cpiEndTime; }
    public String getCpiLong() { return cpiLong; }
    public void setCpiLong(String cpiLong) { this.cpiLong = cpiLong; }
    public String getCpiFlag() { return cpiFlag; }
    public void setCpiFlag(String cpiFlag) { this.cpiFlag = cpiFlag; }
    public String getOpenRecordTotal() { return openRecordTotal; }
    public void setOpenRecordTotal(String openRecordTotal) { this.openRecordTotal = openRecordTotal; }
    public String getCourseDoitStatus() { return courseDoitStatus; }
    public void setCourseDoitStatus(String courseDoitStatus) { this.courseDoitStatus = courseDoitStatus; }
    public long getUseTime() { return useTime; }
    public void setUseTime(long useTime) { this.useTime = useTime; }
    public int getStuNum() { return stuNum; }
    public void setStuNum(int stuNum) { this.stuNum = stuNum; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
