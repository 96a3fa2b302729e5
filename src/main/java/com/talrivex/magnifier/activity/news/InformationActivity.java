/*
 * Shows the activity_information layout with no further setup; start(context) launches it with an
 * explicit intent.
 */
package com.talrivex.magnifier.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;

public class InformationActivity extends BaseActivity {


    public static void start(Context context) {
        context.startActivity(new Intent(context, InformationActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);


    }
}
