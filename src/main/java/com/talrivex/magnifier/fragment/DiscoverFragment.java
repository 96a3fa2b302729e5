/*
 * Discover tab page that shows a list of FoundItem entry rows under a title bar. After the
 * activity is created, it looks up the five rows, hides the trade-reminder and message-centre
 * rows, and routes their clicks through one onClick switch keyed on view id. The trade-reminder,
 * promotion and task-centre rows open only after checkTradeAccount passes; otherwise a login or
 * account-activation dialog appears. The novice-school and message-centre rows open with no check.
 * The title bar's right button opens the service web page, while its back button is made
 * transparent and ignores presses.
 */
package com.talrivex.magnifier.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.discover.SystemMessageActivity;
import com.talrivex.magnifier.activity.discover.TradingToRemindActivity;
import com.talrivex.magnifier.activity.news.InformationActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.view.FoundItem;
import com.talrivex.magnifier.widget.TitleBar;

import unnamed.UserSession;

public class DiscoverFragment extends BaseMainFragment implements View.OnClickListener {
    // 交易提醒
    private FoundItem tradingRemindItem;
    // 推广分享
    private FoundItem promotionShareItem;
    // 任务中心
    private FoundItem taskCenterItem;
    // 消息中心
    private FoundItem messageCenterItem;
    // 新手学堂
    private FoundItem noviceSchoolItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_found, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run here rather than in onCreate because it needs getView(), and it must run before
        // bindClickListeners, which uses the fields it fills.
        initViews();
        bindClickListeners();
    }

    /**
     * A count above 0 shows the row's right image, and 0 or a negative count hides it. For
     * example, count 3 gives VISIBLE and count 0 gives INVISIBLE, which keeps the image's space in
     * the layout, unlike GONE.
     */
    private void setBadgeVisibility(int count, FoundItem item) {
        if (count > 0) {
            item.setRightImgViewShow(View.VISIBLE);
        } else {
            item.setRightImgViewShow(View.INVISIBLE);
        }
    }



    private void initViews() {
        tradingRemindItem = (FoundItem) getView().findViewById(R.id.trading_to_remind_found_item);
        promotionShareItem = (FoundItem) getView().findViewById(R.id.promotion_share_found_item);
        taskCenterItem = (FoundItem) getView().findViewById(R.id.task_center_found_item);
        messageCenterItem = (FoundItem) getView().findViewById(R.id.msg_center_found_item);
        noviceSchoolItem = (FoundItem) getView().findViewById(R.id.novice_school_found_item);
        // These two rows still get listeners in bindClickListeners, but a GONE view takes no
        // touches, so their click branches stay unreachable until the rows are made visible.
        tradingRemindItem.setVisibility(View.GONE);
        messageCenterItem.setVisibility(View.GONE);

        TitleBar titleBar = (TitleBar) getView().findViewById(R.id.title_bar);
        // A transparent drawable hides the back icon, and the empty listener below means a press
        // on it does nothing.
        titleBar.setBackButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        titleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View rightButton) {
                WebActivity.openService(getActivity());
            }
        });
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View backButton) {

            }
        });
    }


    private void bindClickListeners() {
        tradingRemindItem.setOnClickListener(this);
        promotionShareItem.setOnClickListener(this);
        taskCenterItem.setOnClickListener(this);
        messageCenterItem.setOnClickListener(this);
        noviceSchoolItem.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Every branch needs an activity, either as an Intent context or as a launch target, so
        // clicks that arrive after detaching are dropped.
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.trading_to_remind_found_item:
                if (checkTradeAccount()) {
                    startActivity(new Intent(getActivity(), TradingToRemindActivity.class));
                }
                break;
            case R.id.promotion_share_found_item:
                if (checkTradeAccount()) {
                    WebActivity.openPromote(getActivity());
                }
                break;
            case R.id.task_center_found_item:
                if (checkTradeAccount()) {
                    WebActivity.openTaskCenter(getActivity());
                }
                break;
            case R.id.novice_school_found_item:
                InformationActivity.start(getActivity());
                break;
            case R.id.msg_center_found_item:
                startActivity(new Intent(getActivity(), SystemMessageActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * Returns true only when the user is logged in and has a cash account. A logged-out user gets
     * the login dialog and false; a logged-in user with no cash account gets the activation dialog
     * and false.
     */
    private boolean checkTradeAccount() {
        boolean enable = false;
        if (UserSession.getInstance().isLoggedIn()) {
            if (UserSession.getInstance().hasCashAccount()) {
                enable = true;
            } else {
                showActivateAccountDialog();
            }
        } else {
            showLoginDialog();
        }
        return enable;
    }
}
