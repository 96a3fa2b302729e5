/*
 * Runs a two-tab practice trading screen that keeps a quotation fragment and a position fragment
 * in one container and switches between them by hiding one and showing the other. Tab clicks go
 * through onClick to selectTab. selectTab first recolors the tab headers through updateTabColors,
 * then swaps the fragments and tells the position fragment whether it is showing (1) or not (0).
 * currentTab keeps its initial TAB_POSITION value here and is the value the history entry passes
 * on. Other classes can toggle the history entry and the top layout through public methods, and
 * the login overlay is refreshed on each resume.
 */
package com.talrivex.magnifier.activity.simulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.order.OrderRecordActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.PositionHomeFragment;
import com.talrivex.magnifier.fragment.QuotationHomeFragment;
import com.talrivex.magnifier.widget.TitleBar;

import unnamed.UserSession;

/**
 * 模拟交易页
 */
public class NewSimulationPracticeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab ids used by selectTab, updateTabColors and onClick; TAB_NONE changes neither the colors
     * nor the fragments.
     */
    public final static int TAB_NONE = 0;//未选中
    public final static int TAB_POSITION = 1;//持仓
    public final static int TAB_QUOTATION = 2;//行情
    /**
     * Passed to OrderRecordActivity when the history entry is tapped.
     */
    private int currentTab = TAB_POSITION;

    public TitleBar titleBar;
    private LinearLayout tenFinancialLayout;
    private LinearLayout holdingLiveLayout;
    private TextView holdingLiveText;
    private TextView tenFinancialText;
    private View holdingLiveIndicator;
    private View tenFinancialIndicator;

    /**
     * Returns null if called before onCreate assigns the field.
     */
    public QuotationHomeFragment getQuotationFragment() {
        return quotationFragment;
    }

    private QuotationHomeFragment quotationFragment;
    private PositionHomeFragment positionFragment;
    private LinearLayout topLayout;

    /**
     * A null context is ignored and nothing is started.
     */
    public static void start(Context context) {
        if (null != context) {
            Intent intent = new Intent(context, NewSimulationPracticeActivity.class);
            context.startActivity(intent);
        }
    }


    /**
     * Used by selectTab and onActivityResult, and public so other classes can change the header
     * strip too.
     */
    public void setTopLayoutVisibility(int visibility) {
        topLayout.setVisibility(visibility);
    }

    /**
     * With true, the right text becomes 历史记录 and a new listener is set on each call; a tap opens
     * the order record screen with currentTab.
     */
    public void setHistoryEntryVisible(boolean visibility) {
        if (visibility) {
            titleBar.setRightTextGone(visibility);

            titleBar.setRightText("历史记录", new TitleBar.OnRightTextClickListener() {
                @Override
                public void onRightTextClick(View button) {
                    OrderRecordActivity.launch(NewSimulationPracticeActivity.this, currentTab);
                }
            });
        } else {
            titleBar.setRightTextGone(visibility);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_info_new_simulation);

        // A new pair of fragments, both created with argument 1, is built and added unless the
        // fragment manager has restored them.
        quotationFragment = (QuotationHomeFragment) getSupportFragmentManager()
                .findFragmentByTag(QuotationHomeFragment.class.getSimpleName());
        positionFragment = (PositionHomeFragment) getSupportFragmentManager()
                .findFragmentByTag(PositionHomeFragment.class.getSimpleName());
        // The restored path needs both tagged fragments; if either one is missing, fresh instances
        // replace both references.
        boolean restored = quotationFragment != null && positionFragment != null;
        if (!restored) {
            quotationFragment = QuotationHomeFragment.newInstance(1);
            positionFragment = PositionHomeFragment.newInstance(1);
        }

        tenFinancialLayout = (LinearLayout) findViewById(R.id.lr_ten_financial);
        holdingLiveLayout = (LinearLayout) findViewById(R.id.lr_holding_live);
        topLayout = (LinearLayout) findViewById(R.id.top_layout);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tenFinancialText = (TextView) findViewById(R.id.text1);
        holdingLiveText = (TextView) findViewById(R.id.text2);
        tenFinancialIndicator = findViewById(R.id.view1);
        holdingLiveIndicator = findViewById(R.id.view2);

        tenFinancialLayout.setOnClickListener(this);
        holdingLiveLayout.setOnClickListener(this);

        // Both fragments go into the same container hidden, tagged with their simple class names,
        // which is how findFragmentByTag finds them after recreation.
        if (!restored) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.layout_fragment_containter, quotationFragment, QuotationHomeFragment.class.getSimpleName())
                    .add(R.id.layout_fragment_containter, positionFragment, PositionHomeFragment.class.getSimpleName())
                    .hide(positionFragment)
                    .hide(quotationFragment).commit();
        }

        // Runs on both paths, so the quotation fragment is the one showing at start whether or not
        // the fragments were restored.
        getSupportFragmentManager().beginTransaction()
                .show(quotationFragment)
                .commit();
        // Colors the quotation header and sends 0 to the position fragment.
        selectTab(TAB_QUOTATION);

        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }


    /**
     * Checked on every resume, so the overlay goes away once the user comes back logged in.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        //用户未登录,展示顶部登录的浮层
        if (UserSession.getInstance().isLoggedIn()) {
            findViewById(R.id.float_login).setVisibility(View.GONE);
        } else {
            findViewById(R.id.float_login).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选中某一个Tab
     *
     * @param position
     */
    public void selectTab(int position) {
        // The transaction is committed only when the target fragment is hidden, so selecting the
        // tab already shown just sends the visibility flag again.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        updateTabColors(position);
        switch (position) {
            case TAB_NONE:
                break;
            case TAB_POSITION:
            // Any unknown position is handled as the position tab here, although updateTabColors
            // leaves the headers as they are for it.
            default:
                if (positionFragment.isHidden()) {
                    transaction.hide(quotationFragment).show(positionFragment).commit();
                }
                positionFragment.onUserVisibilityChanged(1);
                break;
            case TAB_QUOTATION:
                if (quotationFragment.isHidden()) {
                    transaction.hide(positionFragment).show(quotationFragment)
                            .commit();
                    // After switching to quotations, the top layout is hidden only when the inner
                    // main fragment exists and is visible.
                    if (quotationFragment.getQuotationMainFragment() != null && quotationFragment.getQuotationMainFragment().isVisible()) {
                        setTopLayoutVisibility(View.GONE);
                    }

                }
                // The position fragment gets 0 here and 1 on its own tab.
                positionFragment.onUserVisibilityChanged(0);
                break;
        }
    }

    /**
     * The selected header gets purple_main2 text and a visible indicator, and the other gets
     * color6 text and a gone indicator; TAB_NONE and unknown values change nothing.
     */
    public void updateTabColors(int position) {
        switch (position) {
            case TAB_NONE:
                break;
            case TAB_POSITION:
                holdingLiveText.setTextColor(getResources().getColor(R.color.purple_main2));
                holdingLiveIndicator.setVisibility(View.VISIBLE);
                tenFinancialText.setTextColor(getResources().getColor(R.color.color6));
                tenFinancialIndicator.setVisibility(View.GONE);
                break;
            case TAB_QUOTATION:
                tenFinancialText.setTextColor(getResources().getColor(R.color.purple_main2));
                tenFinancialIndicator.setVisibility(View.VISIBLE);
                holdingLiveText.setTextColor(getResources().getColor(R.color.color6));
                holdingLiveIndicator.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lr_ten_financial:
                selectTab(TAB_QUOTATION);
                break;
            case R.id.lr_holding_live:
                selectTab(TAB_POSITION);
                break;
            case R.id.btn_register:
                RegisterActivity.startRegister(this, null);
                break;
            case R.id.btn_login:
                LoginActivity.start(this);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 1652 switches to the position tab and shows the top
        // layout again; other codes and results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1652:
                    selectTab(TAB_POSITION);
                    setTopLayoutVisibility(View.VISIBLE);
                    break;
            }
        }
    }

}
