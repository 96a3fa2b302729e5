/*
 * Entry screen whose login and register views, bound by ButterKnife, each start their screen and
 * finish this one. While it exists, it also listens for the login action broadcast and finishes
 * when one arrives. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;

public class WelcomeActivity extends BaseActivity {


    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, WelcomeActivity.class));
    }

    @BindView(R.id.regiter)
    TextView regiter;
    @BindView(R.id.login)
    TextView login;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_welcome);
        ButterKnife.bind(this);
        // Registering here must be paired with the unregisterReceiver in onDestroy; otherwise
        // Android reports the receiver as leaked when the activity is destroyed.
        registerReceiver(loginReceiver, new IntentFilter("com.talrivex.magnifier.action.login"));
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.talrivex.magnifier.action.login".equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    /**
     * Dispatches on the view id; both branches finish this screen after starting the next, so
     * pressing back from login or register does not return here.
     */
    @OnClick({R.id.login, R.id.regiter})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login:
                LoginActivity.start(WelcomeActivity.this);
                finish();
                break;
            case R.id.regiter:
                RegisterActivity.startRegister(this, null);
                finish();
                break;
        }
    }
}
