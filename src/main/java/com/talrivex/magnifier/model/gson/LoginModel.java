/*
 * Keeps the logged-in user's token and user info and stores the whole object as one Gson JSON
 * string in HolidayPrefs. saveUser writes that string, getUser parses it back, and clearUser drops
 * it.
 */
package com.talrivex.magnifier.model.gson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.model.newmodel.TokenInfo;
import com.talrivex.magnifier.model.newmodel.UserInfo;

import unnamed.HolidayPrefs;

/**
 * 一个基本的用户对象
 */
public class LoginModel {

    /**
     * Starts at -1 until assigned.
     */
    public int count = -1;

    private TokenInfo tokenInfo;
    private UserInfo userInfo;
    private String nickUpdateDate;


    public LoginModel() {
    }

    public void setNickUpdateDate(String nickUpdateDate) {
        this.nickUpdateDate = nickUpdateDate;
    }

    public String getNickUpdateDate() {
        return nickUpdateDate;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Also stores the phone number on its own; user and its user info must be non-null or this
     * throws.
     */
    public static void saveUser(LoginModel user) {
        Gson gson = new Gson();
        String userJson = gson.toJson(user);
        HolidayPrefs.getInstance().setUserJson(userJson);
        HolidayPrefs.getInstance().saveTele(user.getUserInfo().getTele());
    }

    /**
     * Returns null when the stored JSON is null or empty; otherwise every call parses a new
     * instance, so edits to it persist only through saveUser.
     */
    public static LoginModel getUser() {
        String userJson = HolidayPrefs.getInstance().getUserJson();
        LoginModel loginModel = null;
        if (!TextUtils.isEmpty(userJson)) {
            Gson gson = new Gson();
            loginModel = gson.fromJson(userJson, LoginModel.class);
        }
        return loginModel;
    }

    /**
     * Only the JSON is reset; the phone number written by saveUser stays stored.
     */
    public static void clearUser() {
        HolidayPrefs.getInstance().setUserJson(null);
    }
}
