/*
 * Shows the logged-in user's mobile number. If the session already holds a CheckTelephone, its
 * number is shown at once; otherwise loadPhoneNumber fetches it, with a progress dialog from the
 * start of the request until success or error. The parserIntent and initData overrides only call
 * the base class.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;

import unnamed.CheckTelephoneRequest;
import unnamed.ResultCallback;
import unnamed.UserSession;

public class MobilePhoneActivity extends BaseActivity {
    private TextView phoneNumberText;

    /**
     * Plain launch with no result and no extras in the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MobilePhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_mobile_phone);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        phoneNumberText = (TextView) findViewById(R.id.tv_phone_number);

        // A cached check result in the session avoids the network call; only a null value triggers
        // loadPhoneNumber.
        CheckTelephone data = UserSession.getInstance().getCheckTelephone();
        if(data != null){
            // 更新显示手机号
            phoneNumberText.setText(data.getTele());
        }else{
            loadPhoneNumber();
        }
    }
    
    private void loadPhoneNumber(){
        new CheckTelephoneRequest().checkTelephone(new ResultCallback<Response<CheckTelephone>>() {

            @Override
            public void onRequest(Request request) {
                // Shows the dialog as soon as the request is issued, so the user sees progress
                // before any response arrives.
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<CheckTelephone> response) {
                dismissProgressDialog();
                // Sets the number only when the view field has been assigned.
                if(phoneNumberText != null){
                    // 更新显示手机号
                    phoneNumberText.setText(response.getData().getTele());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On error the dialog closes and the number text keeps its layout default.
                dismissProgressDialog();
            }
        });
    }
}
