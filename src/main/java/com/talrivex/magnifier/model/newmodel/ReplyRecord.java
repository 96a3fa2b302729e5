/*
 * Wraps the feedback list under the key onlist. Each entry pairs the user's content and subTime
 * with haveReply, the reply message and answerTime.
 */
package com.talrivex.magnifier.model.newmodel;

import java.util.List;

/** The legacy feedback record list (readFeedback). */
public class ReplyRecord {

    /**
     * Stays null when the key is missing, so callers must check it before iterating.
     */
    private List<ReplyRecordEntity> onlist;

    public List<ReplyRecordEntity> getOnlist() {
        return onlist;
    }

    /** One feedback with the service's answer, if any. */
    public static class ReplyRecordEntity {

        private String content;
        private String subTime;
        private boolean haveReply;
        private String message;
        private String answerTime;

        public String getContent() {
            return content;
        }

        public String getSubTime() {
            return subTime;
        }

        /**
         * haveReply is a separate flag; nothing here ties it to message or answerTime being set.
         */
        public boolean isHaveReply() {
            return haveReply;
        }

        public String getMessage() {
            return message;
        }

        public String getAnswerTime() {
            return answerTime;
        }
    }
}
