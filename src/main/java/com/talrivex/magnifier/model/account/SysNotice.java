/*
 * Holds one system notice's id, title, content and two timestamps. It also formats a display time
 * and builds a small sample list.
 */
package com.talrivex.magnifier.model.account;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateFormatter;

/**
 * @描述:系统公告实体
 */

public class SysNotice{


    /** id */
    public String id;

    /** 标题 */
    public String title;

    /** 内容 */
    public String content;

    public int invalidType;

    /** 创建时间 */
    public long createDate;

    /** 修改时间 */
    public long modifyDate;

    /**
     * Shows modifyDate rather than createDate, formatted to the minute.
     */
    public String getTimeShow (){
        return DateFormatter.formatDate(modifyDate,"yyyy-MM-dd HH:mm");
    }

    /**
     * Builds two notices with the same title and content. Their id is null and both timestamps are
     * zero, so getTimeShow formats the value 0 for each.
     */
    public static List<SysNotice> dummyList() {
        List<SysNotice> sysNotices = new ArrayList<>();
        for (int i=0;i<2; i++) {
            SysNotice sysNotice = new SysNotice();
            sysNotice.title = "恒指更换合约公告";
            sysNotice.content = "恒指更换合约公告";
            sysNotices.add(sysNotice);
        }
        return sysNotices;
    }
}
