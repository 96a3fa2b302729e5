package com.talrivex.magnifier.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a title, a text and a link through the apps the system offers for sharing.
 */
public class ShareUtil {

    private static ShareUtil instance;

    private String title;
    private String text;
    private String url;

    public static synchronized ShareUtil getInstance() {
        if (instance == null) {
            instance = new ShareUtil();
        }
        return instance;
    }

    public ShareUtil setShareContent(String title, String text, String url) {
        this.title = title;
        this.text = text;
        this.url = url;
        return this;
    }

    public void share(Activity activity) {
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            body.append(text);
        }
        if (!TextUtils.isEmpty(url) && body.indexOf(url) < 0) {
            body.append(body.length() > 0 ? "\n" : "").append(url);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
