/*
 * Shows a dialog-style screen whose title and message come from the launching intent's extras, and
 * closes itself once either button is pressed. onCreate inflates the layout first, then wires the
 * buttons, then fills the text, because loadIntentData writes into the views that initContentView
 * looks up. The negative button uses the stored message type and id to choose a follow-up screen
 * before finishing.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.discover.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.discover.TradingToRemindActivity;
import com.talrivex.magnifier.base.BaseActivity;

public class PushPopupActivity extends BaseActivity implements View.OnClickListener {

   
    private TextView messageView;
    private TextView titleView;
    private String messageType;
    private String messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        bindClickListeners();
        loadIntentData();
    }

    /**
     * With no extras the text views keep their layout text and messageType stays null, so a later
     * negative tap opens no other screen.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle!=null){
            messageType = bundle.getString("message_type");
            messageView.setText(bundle.getString("message"));
            titleView.setText(bundle.getString("title"));
            messageId = bundle.getString("messageId");
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.btn_positive).setOnClickListener(this);
        findViewById(R.id.btn_negative).setOnClickListener(this);
    }

	private void initContentView() {
		// 设置外部不能点击
	    this.setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_pushpopup);
		messageView = (TextView) findViewById(R.id.message);
		titleView = (TextView) findViewById(R.id.title);
	}

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.btn_positive:
			break;
		case R.id.btn_negative:
			// Type "1" opens the system message detail with the stored id, and "2" opens the
			// trading reminder screen with no extras. Any other or empty type just closes.
			if(!TextUtils.isEmpty(messageType)){
		        if (messageType.equals("1")) {
		            Intent intent = new Intent(this, SysMsgInfoActivity.class);
		            intent.putExtra("id", messageId);
		            startActivity(intent);
		        } else if (messageType.equals("2")) {
		            Intent intent = new Intent(this, TradingToRemindActivity.class);
		            startActivity(intent);
		        }
		    }
			break;
		default:
			break;
		}
        // This runs for every clicked view, including the positive button, whose case does nothing
        // else.
        finish();
    }
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();
    }
}
