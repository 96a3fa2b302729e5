/*
 * Stand-in for the Sobot customer-service SDK's entry point (not served by Maven Central). No chat
 * service is reached: it keeps the last visitor information and history setting and opens nothing.
 */
package com.sobot.chat;

import android.content.Context;

import com.sobot.chat.api.model.Information;

public class SobotApi {

    private static Information information;
    private static long hideHistoryMinutes;

    public static void startSobotChat(Context context, Information info) {
        information = info;
    }

    public static void hideHistoryMsg(Context context, long minutes) {
        hideHistoryMinutes = minutes;
    }
}
