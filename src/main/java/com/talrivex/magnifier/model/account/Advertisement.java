/*
 * Carries display data for one advertisement and defines two type constants. isShow treats
 * isShowContent as a flag where only the value 1 counts as shown.
 */
package com.talrivex.magnifier.model.account;

import java.util.List;

public class Advertisement {

    public static final int TYPE_POPUP = 1;

    public static final int TYPE_BANNER = 2;

    public String title;
    public String bannerUrl; // 图片链接
    public String h5Url;
    public String adverId;
    public int isShowContent;
    public int contentType;
    public String content;

    public boolean isShow() {
        return isShowContent == 1;
    }
    /**
     * Appends a comma after every id. Ids "a" and "b" give "a,b,", an empty list gives "", and a
     * null id appears as "null".
     */
    public static String getIds(List<Advertisement> advs) {
        StringBuilder sb = new StringBuilder();
        for (Advertisement adv : advs) {
            sb.append(adv.adverId).append(",");
        }
        return sb.toString();
    }
}
