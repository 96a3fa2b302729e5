/*
 * Models one entry in a user's account list, tagged by a service code that marks it as the score
 * account, the cash account, or a locally built open-account item. The static helpers scan a list
 * for a cash entry and, if there is none, append an item built with only its service code, leaving
 * its amounts at 0 or null and its text fields null.
 */
package com.talrivex.magnifier.model.newmodel.account;

import java.util.List;

public class AccountInfoListModel {
    public static final String SERVICE_SCORE = "1000";
    public static final String SERVICE_CASH = "1001";
    public static final String SERVICE_OPEN_ACCOUNT = "open_account";

    private double amt;
    /**
     * Boxed, so it stays null when not set, unlike amt, which defaults to 0.
     */
    private Float floatAmt;
    /** 服务标识 */
    private String serviceCode;
    private String serviceTitle;
    private String servicePicUrl;
    /** 跳转链接 */
    private String detailUrl;

    /** 已经开通了现金账户 */
    public static boolean hasCashAccount(List<AccountInfoListModel> mData) {
        boolean hasCash = false;
        // Stops at the first entry whose code equals SERVICE_CASH; an empty list gives false, and
        // a null list throws NullPointerException.
        for (int i = 0; i < mData.size(); i++) {
            AccountInfoListModel model = mData.get(i);
            if (SERVICE_CASH.equals(model.getServiceCode())) {
                hasCash = true;
                break;
            }
        }
        return hasCash;
    }

    /** 列表中没有现金账户时，本地添加一项开通账户 */
    public static void addAccOpenItemNoCash(List<AccountInfoListModel> mData) {
        // Changes the passed list in place, so the list must accept add.
        if (!hasCashAccount(mData))
            mData.add(new AccountInfoListModel(SERVICE_OPEN_ACCOUNT));
    }

    public AccountInfoListModel(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public Float getFloatAmt() {
        return floatAmt;
    }

    public double getAmt() {
        return amt;
    }

    public String getUrl() {
        return detailUrl;
    }

    public String getServicePicUrl() {
        return servicePicUrl;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public boolean isCashAcc() {
        // The constant is on the left, so a null serviceCode gives false instead of throwing.
        return SERVICE_CASH.equals(serviceCode);
    }

    public boolean isScoreAcc() {
        return SERVICE_SCORE.equals(serviceCode);
    }

    public boolean isAccOpenAcc() {
        return SERVICE_OPEN_ACCOUNT.equals(serviceCode);
    }

    @Override
    public String toString() {
        return "AccountInfoListModel{" +
                "amt=" + amt +
                ", serviceCode='" + serviceCode + '\'' +
                ", serviceTitle='" + serviceTitle + '\'' +
                '}';
    }
}
