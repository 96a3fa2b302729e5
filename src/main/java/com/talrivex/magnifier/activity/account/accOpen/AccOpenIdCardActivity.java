/*
 * Hosts the ID-card step of account opening as one fragment inside the shared container layout;
 * launch starts it with no extras.
 */
package com.talrivex.magnifier.activity.account.accOpen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.account.AccOpenIdCardFragment;

/**
 * 开户-身份证
 */
public class AccOpenIdCardActivity extends BaseActivity {

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AccOpenIdCardActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_open);
        // After recreation the fragment manager restores the existing fragment itself, so adding
        // it again here would stack a second copy in the container.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    //添加开户fragment
    private void addFragment() {
        AccOpenIdCardFragment mAccOpenIdCardFragment = new AccOpenIdCardFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_fragment, mAccOpenIdCardFragment, AccOpenIdCardFragment.class.getSimpleName())
                .show(mAccOpenIdCardFragment).commitAllowingStateLoss();
    }

}
