package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's notification click handler.
 */
public class UmengNotificationClickHandler {

    public void openActivity(Context context, UMessage message) {
    }
}
