/*
 * Stand-in for the Umeng push SDK's message handler base class (not served by Maven Central).
 * The stand-in never receives messages, so these run only when the app calls them itself.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
