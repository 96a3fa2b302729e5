/*
 * An entry in the feedback thread list: its id, its text, and whether it has a reply, all
 * read-only.
 */
package com.talrivex.magnifier.model.newmodel.account;

/** A feedback thread in the list. */
public class FeedBackModel {

    private String feedbackId;
    private String content;
    private boolean reply;

    public String getFeedbackId() {
        return feedbackId;
    }

    public String getContent() {
        return content;
    }

    /**
     * The field is named reply, but its getter is named hasReply.
     */
    public boolean hasReply() {
        return reply;
    }
}
