package com.umeng.message.entity;

import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's message: title, text and the extra key/values.
 */
public class UMessage {

    public String title;
    public String text;
    public Map<String, String> extra;
}
