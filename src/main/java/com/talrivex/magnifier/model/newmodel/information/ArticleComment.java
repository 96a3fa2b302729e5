/*
 * Holds one comment on a news item: its text, its creation date as a string, the comment and news
 * ids, the news name, and the commenter's userId, userNick and userHead. The class has only plain
 * setters and getters. CommentReplyListModel wraps one of these as the top comment of a reply
 * thread.
 */
package com.talrivex.magnifier.model.newmodel.information;

import java.io.Serializable;

public class ArticleComment implements Serializable{

    /**
     * userId and userNick are declared further down, after the setters, but belong to the same
     * bean.
     */
    private String content;

    private String createDate;
    private int id;
    private String newsName;
    private String userHead;
    private int newsId;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNewsName(String newsName) {
        this.newsName = newsName;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    private String userId;
    private String userNick;

    public int getId() {
        return id;
    }

    public int getNewsId() {
        return newsId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNewsName() {
        return newsName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getContent() {
        return content;
    }

    public String getUserNick() {
        return userNick;
    }

    public String getUserHead() {
        return userHead;
    }
}
