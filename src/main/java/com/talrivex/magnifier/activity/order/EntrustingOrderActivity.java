/*
 * Hosts the entrusting-order list as one fragment under a title bar, and the title bar button
 * opens the order record screen. start() passes no extras, so fundType stays 0, and that same
 * value goes to both the fragment and the record screen. The fragment is added only on a fresh
 * create, because after a restore the fragment manager brings back the fragment it already had.
 */
package com.talrivex.magnifier.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.order.EntrustingOrderFragment;
import com.talrivex.magnifier.widget.TitleBar;

public class EntrustingOrderActivity extends BaseActivity {
    /**
     * Never reassigned in the shown code, so both the fragment and OrderRecordActivity always
     * receive 0.
     */
    private int fundType = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, EntrustingOrderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_entrusting_order);
        setupTitleBar();
        // On recreation the saved fragment comes back by itself, and adding it again here would
        // put a second copy in the same container.
        if (savedInstanceState == null) {
            addEntrustingFragment();
        }
    }

    private void setupTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View view) {
                OrderRecordActivity.launch(EntrustingOrderActivity.this, fundType);
            }
        });
    }

    private void addEntrustingFragment() {
        // The tag is the fragment class's simple name, so the fragment can be found again with
        // findFragmentByTag.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, EntrustingOrderFragment.newInstance(fundType), EntrustingOrderFragment.class.getSimpleName()).commit();
    }
}
