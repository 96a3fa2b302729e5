package com.sobot.chat.api.model;

/**
 * Stand-in for the Sobot customer-service SDK's Information: the chat session settings the app
 * fills in (app key, user id, name, avatar, remark, title colour). It only keeps them.
 */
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
