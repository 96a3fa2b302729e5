/*
 * Shows a layout with two entries and opens a different screen for each. The activity itself is
 * the click listener for both entries. Neither screen is started with any extras.
 */
package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.discover.SystemMessageActivity;
import com.talrivex.magnifier.activity.discover.TradingToRemindActivity;
import com.talrivex.magnifier.base.BaseActivity;

/**
 * The message centre: system messages and trade reminders.
 */
public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MsgCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        findViewById(R.id.system_message).setOnClickListener(this);
        findViewById(R.id.trade_message).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the system entry is tested by id. Any other click, which here can only come from
        // trade_message, opens the reminders.
        if (v.getId() == R.id.system_message) {
            startActivity(new Intent(this, SystemMessageActivity.class));
        } else {
            startActivity(new Intent(this, TradingToRemindActivity.class));
        }
    }
}
