/*
 * Hosts the ID-card photo step of account opening: launch attaches a real name as the "realName"
 * extra, and onCreate adds the photo fragment to the shared container layout on a fresh start.
 */
package com.talrivex.magnifier.activity.account.accOpen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.account.AccOpenIdCardPhotoFragment;

/**
 * 开户-身份证
 */
public class AccOpenIdCardPhotoActivity extends BaseActivity {

    public static void launch(Activity activity, String realName) {
        Intent intent = new Intent(activity, AccOpenIdCardPhotoActivity.class);
        intent.putExtra("realName", realName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_open);
        // Only a fresh start adds the fragment; a restored state already holds it, and adding
        // again would put two copies in the container.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    //添加开户fragment
    private void addFragment() {
        // Created with no arguments and tagged with its class's simple name so it can be found
        // again through the fragment manager.
        AccOpenIdCardPhotoFragment mAccOpenIdCardFragment = new AccOpenIdCardPhotoFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_fragment, mAccOpenIdCardFragment, AccOpenIdCardPhotoFragment.class.getSimpleName())
                .show(mAccOpenIdCardFragment).commitAllowingStateLoss();
    }

}
