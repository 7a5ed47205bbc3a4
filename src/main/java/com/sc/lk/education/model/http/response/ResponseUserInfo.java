/*
 * Maps the logged-in user with Gson, including the server addresses the reply carries. Only
 * nickName, headimg, headImg and chat_server have setters, so those are the only fields that can
 * be updated in place after parsing.
 */
package com.sc.lk.education.model.http.response;

/** The logged-in user as the backend gives it. */
public class ResponseUserInfo {
    private String uiId;
    private String niId;
    private String phone;
    private String userPwd;
    private String nickName;
    private String role;
    /**
     * headimg and headImg are separate JSON keys; Gson fills whichever the reply uses, and the
     * other stays null.
     */
    private String headimg;
    private String headImg;
    private String ticketId;
    /**
     * The server host and port come as text; the port must be parsed before it is used as a
     * number.
     */
    private String sso_server_ip;
    private String sso_server_port;
    private String chat_server;
    private String fdfs_server;

    public String getUiId() {
        return uiId;
    }

    public String getNiId() {
        return niId;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRole() {
        return role;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getSso_server_ip() {
        return sso_server_ip;
    }

    public String getSso_server_port() {
        return sso_server_port;
    }

    public String getChat_server() {
        return chat_server;
    }

    public void setChat_server(String chat_server) {
        this.chat_server = chat_server;
    }

    public String getFdfs_server() {
        return fdfs_server;
    }
}
