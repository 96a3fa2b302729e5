/*
 * Hosts the agreement step of account opening: launch starts it with no extras, and onCreate adds
 * the agreement fragment to the shared container layout once.
 */
package com.talrivex.magnifier.activity.account.accOpen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.account.AccOpenProtocolFragment;

/**
 * 开户-协议
 */
public class AccOpenProtocolActivity extends BaseActivity {

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AccOpenProtocolActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_open);
        // When savedInstanceState is present the fragment was restored with it, so skipping the
        // add here avoids a duplicate fragment in the container.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    //添加开户fragment
    private void addFragment() {
        AccOpenProtocolFragment accOpenProtocolFragment = new AccOpenProtocolFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_fragment, accOpenProtocolFragment, AccOpenProtocolFragment.class.getSimpleName())
                .show(accOpenProtocolFragment).commitAllowingStateLoss();
    }

}
