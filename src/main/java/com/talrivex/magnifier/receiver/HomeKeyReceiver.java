/*
 * Listens for the system broadcast that closes system dialogs, and calls QuotaManager's exit when
 * the reason extra equals the home-key or recent-apps value. The receiver does nothing until
 * register is called with a context. Each register should be matched by an unregister on the same
 * context.
 */
package com.talrivex.magnifier.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.QuotaManager;

/**
 * 监听到Home键Receiver
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    // 系统Home键Action
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    /**
     * Instance copies of the constants, compared against the intent's reason extra in onReceive.
     */
    String reasonKey = SYSTEM_DIALOG_REASON_KEY;
    String homeKeyValue = SYSTEM_DIALOG_REASON_HOME_KEY;
    String recentAppsValue = SYSTEM_DIALOG_REASON_RECENT_APPS;

    public static void register(Context context, HomeKeyReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS

            String reason = intent.getStringExtra(reasonKey);
            // Both reasons lead to the same exit; any other reason, or a missing extra, is ignored
            // because equals on null returns false.
            if (homeKeyValue.equals(reason)) {
                QuotaManager.getInstance().exit();
            } else if (recentAppsValue.equals(reason)) {
                QuotaManager.getInstance().exit();
            }
        }
    }
}
