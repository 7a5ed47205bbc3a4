package com.sc.lk.education.model.bean;

/** A device of the cast list: its name and whether it is chosen. */
public class CastScreenBean {
    public String name;
    public boolean isCheck;

    public void setName(String name) {
        this.name = name;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isCheck() {
        return isCheck;
    }
}
