/*
 * Stand-in for the Meiqia customer-service SDK's intent builder (not served by Maven Central). The
 * stand-in ships no chat screen: build() gives an intent that carries the client info the app set
 * and that no activity of this app answers.
 */
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class MQIntentBuilder {

    public static final String ACTION_CONVERSATION = "com.meiqia.meiqiasdk.CONVERSATION";

    private final Context context;
    private HashMap<String, String> clientInfo;

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public MQIntentBuilder setParams(HashMap<String, String> clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(ACTION_CONVERSATION);
        if (clientInfo != null) {
            intent.putExtra("clientInfo", clientInfo);
        }
        return intent;
    }
}
