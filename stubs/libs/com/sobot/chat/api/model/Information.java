/*
 * Stand-in for the Sobot customer-service SDK's visitor information (not served by Maven Central):
 * a bean with the setters the app calls.
 */
package com.sobot.chat.api.model;

public class Information {
    private String appkey;
    private String uid;
    private String uname;
    private String face;
    private String remark;
    private String color;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
