/*
 * Shows the bank list layout and nothing more; start opens it from any context without extras.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;

/**
 * 银行卡列表界面
 */
public class BankListActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BankListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
    }

}
