/*
 * Read-only message fields, filled by deserialization.
 */
package com.talrivex.magnifier.model.gson;

/** A system message (systemMessages list, systemMessageInfo). */
public class MessageInfoModel {

    private String id;
    private String title;
    private String content;
    /**
     * Primitive long, so a missing value reads as 0 rather than null.
     */
    private long updateDate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getUpdateDate() {
        return updateDate;
    }

}
