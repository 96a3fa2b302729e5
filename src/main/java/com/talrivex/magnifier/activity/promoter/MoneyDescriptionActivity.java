/*
 * Shows a static money description screen by only inflating its layout; PromoteSharingActivity
 * opens it from the title bar.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;

public class MoneyDescriptionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_description_activity) ;
    }
}
