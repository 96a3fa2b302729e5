/*
 * Stand-in for the Umeng push SDK's notification click handler (not served by Maven Central).
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void openActivity(Context context, UMessage msg) {
    }
}
