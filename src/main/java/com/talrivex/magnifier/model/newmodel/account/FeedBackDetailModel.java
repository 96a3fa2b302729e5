/*
 * One message of a feedback thread, read only through getters: its text, creation time, attached
 * image links and the reply text.
 */
package com.talrivex.magnifier.model.newmodel.account;

import java.util.ArrayList;

/** One message of a feedback thread with its reply. */
public class FeedBackDetailModel {

    private String content;
    private String createTime;
    /**
     * Has no default value, so it stays null unless something fills it.
     */
    private ArrayList<String> imageUrl;
    private String replyContent;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public ArrayList<String> getImageUrl() {
        return imageUrl;
    }

    public String getReplyContent() {
        return replyContent;
    }

}
