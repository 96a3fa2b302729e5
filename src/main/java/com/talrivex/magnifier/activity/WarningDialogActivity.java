/*
 * Shows crash text passed by the caller and ends the whole app process when its button is pressed.
 * start adds FLAG_ACTIVITY_NEW_TASK so the screen can be launched from a context that is not an
 * activity. onCreate puts the text into an editable field.
 */
package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import unnamed.HolidayPrefs;

public class WarningDialogActivity extends BaseActivity implements View.OnClickListener {

    private static final String CRASH_INFO_KEY = "APP_CRASH_INFO";

    private String crashInfo = "";

    public static void start(Context context, String crashInfo){
        Intent intent = new Intent(context, WarningDialogActivity.class);
        intent.putExtra(CRASH_INFO_KEY, crashInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        crashInfo = getIntent().getStringExtra(CRASH_INFO_KEY);

        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity上面的标题

        setContentView(R.layout.activity_warning_dialog);
        EditText textView = (EditText) findViewById(R.id.editText1);
        textView.setText(crashInfo);
        findViewById(R.id.button1).setOnClickListener(this);
	}

    /**
     * Updates HolidayPrefs and notifies the analytics agent before the process is killed.
     * killProcess and System.exit end the app, so anything placed after them would not run.
     */
    private void exitApp() {
        HolidayPrefs.getInstance().updateActivityState("", true, System.currentTimeMillis());
        finish();
        MobclickAgent.onKillProcess(App.getContext());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                exitApp();
                break;
        }
    }
}
