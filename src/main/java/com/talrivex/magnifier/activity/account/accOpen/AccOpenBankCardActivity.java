/*
 * Hosts the bank-card step of account opening: launch passes the real name as the "realName"
 * intent extra, and onCreate places a fragment built from that name into the shared container
 * layout.
 */
package com.talrivex.magnifier.activity.account.accOpen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.account.AccOpenBankCardFragment;

/**
 * 开户-银行卡
 */
public class AccOpenBankCardActivity extends BaseActivity {

    /**
     * The caller supplies the name here because addFragment reads it back from this same intent
     * when the screen is first created.
     */
    public static void launch(Activity activity, String realName) {
        Intent intent = new Intent(activity, AccOpenBankCardActivity.class);
        intent.putExtra("realName", realName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_open);
        // A non-null savedInstanceState means the fragment manager already restored the fragment
        // after recreation, so adding only on a fresh start keeps a single copy in the container.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    //添加开户fragment
    private void addFragment() {
        AccOpenBankCardFragment mOpenBankCardFragment = AccOpenBankCardFragment.newInstance(getIntent().getStringExtra("realName"));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_fragment, mOpenBankCardFragment, AccOpenBankCardFragment.class.getSimpleName())
                .show(mOpenBankCardFragment).commitAllowingStateLoss();
    }

}
