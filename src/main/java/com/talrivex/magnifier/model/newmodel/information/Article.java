package com.talrivex.magnifier.model.newmodel.information;

import java.io.Serializable;

/** A news list item (newsList, strategyList); handed to the detail page as a Serializable extra. */
public class Article implements Serializable {

    private long id;
    private String title;
    private String summary;
    private String bannerUrl;
    private long createDate;
    private String plateName;
    private String outSourceName;
    private int cmtCount;
    private int readCount;
    private int permitComment;
    private int picFlag;
    private int hot;
    private String hotEndTime;
    private int top;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getPlateName() {
        return plateName;
    }

    public String getOutSourceName() {
        return outSourceName;
    }

    public int getCmtCount() {
        return cmtCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getPermitComment() {
        return permitComment;
    }

    public int getPicFlag() {
        return picFlag;
    }

    public int getHot() {
        return hot;
    }

    public String getHotEndTime() {
        return hotEndTime;
    }

    public int getTop() {
        return top;
    }

    /** Comments are open when permitComment is 1, the flag the detail page checks. */
    public boolean allowedComment() {
        return permitComment == 1;
    }
}
