package com.sc.lk.education.model.http.request;

/** A change of the logged-in user's profile: the fields set are the ones changed. */
public class RequestAboutUser {
    private String headimg;
    private String nickName;
    private String userPwd;

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }
}
