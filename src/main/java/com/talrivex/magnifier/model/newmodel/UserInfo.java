/*
 * Mutable user profile: numeric and string ids, phone, name, nickname and its status, class, sex,
 * signature, avatar reference and two staff flags. Every field except the staff flags has a
 * setter.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 登录返回的用户信息
 */
public class UserInfo {
    /**
     * Two identifiers coexist: id is a long that reads 0 when absent, and userId is a string.
     * Nothing here links the two.
     */
    private long id;
    private String userId;
    private String tele;
    private String name;
    private String nick;
    /**
     * A plain int code, which reads 0 when absent.
     */
    private int nickStatus;
    private String userClass;
    private String sex;
    private String personSign;
    /**
     * The avatar is held as a string reference, not image data.
     */
    private String headPicture;
    /**
     * staff and staffVip have getters only, so only deserialization sets them, unlike the other
     * fields.
     */
    private boolean staff;
    private boolean staffVip;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTele() {
        return tele;
    }

    public void setTele(String tele) {
        this.tele = tele;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getNickStatus() {
        return nickStatus;
    }

    public void setNickStatus(int nickStatus) {
        this.nickStatus = nickStatus;
    }

    public String getUserClass() {
        return userClass;
    }

    public void setUserClass(String userClass) {
        this.userClass = userClass;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPersonSign() {
        return personSign;
    }

    public void setPersonSign(String personSign) {
        this.personSign = personSign;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public boolean isStaff() {
        return staff;
    }

    public boolean isStaffVip() {
        return staffVip;
    }
}
