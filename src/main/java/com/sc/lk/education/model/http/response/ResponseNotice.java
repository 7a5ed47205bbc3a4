/*
 * Holds one system notice: its id and its text, both Strings that stay null when the reply omits
 * them.
 */
package com.sc.lk.education.model.http.response;

/** A system notice row of systemInform/queryList. */
public class ResponseNotice {
    private String siId;
    private String content;

    public String getSiId() { return siId; }
    public void setSiId(String siId) { this.siId = siId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
