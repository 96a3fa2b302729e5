/*
 * Shows the user's promotion progress and lets them claim three tiered sharing rewards. Once the
 * view exists, loadPromoteStatus fetches the invite count and consumption sum and redraws both
 * counters. When the sum reaches 10 it chains into loadTaskStatus. That reply drives
 * refreshTaskStates and the per-tier update methods, which set each button's image, enabled state
 * and entry in completedFlags. Tapping a button sends requestShareReward with that tier's code,
 * and a successful reply marks the tier done. updateHintText switches to the finished hint once
 * the first three flags are all true.
 */
package com.talrivex.magnifier.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.PromotionModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.UserPromoteTaskStatus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.GsonRequest;
import unnamed.RequestHelper;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * Acts as the click listener for the three reward buttons; onClick maps each button id to a reward
 * code.
 */
public class SharePoliteFragment extends BaseFragment implements View.OnClickListener {

    // UI控件

    private TextView invitedFriendText;// 成功邀请好友数目
    private TextView cumulativeConsumptionText;// 累计好友投资额
    private TextView shareHintText;// 分享提示语
    private ImageView shareTenView;
    private ImageView shareNinetyView;
    private ImageView shareFiveHundredView;

    // 数据

    private Resources resources;
    /**
     * Indices 0, 1 and 2 track the ten, ninety and five-hundred tiers. Index 3 is set only in
     * updateFiveHundredState, and updateHintText examines only indices 0 to 2.
     */
    private boolean[] completedFlags = {false, false, false, false};// 四个任务完成状态
    /**
     * Null until loadPromoteStatus gets a successful reply with data; refreshTaskStates does
     * nothing while it is null.
     */
    private PromotionModel promotionModel;// 分享状态
    /**
     * Read by position: element 0 for the ten tier, 1 for ninety and 2 for five hundred.
     */
    private ArrayList<UserPromoteTaskStatus> taskStatuses;// 完成任务状态

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_polite, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first, because setListeners and every response handler use the views and
        // resources it assigns.
        initViews();
        setListeners();
        // Asynchronous, so the counters show 0 until the reply arrives.
        loadPromoteStatus();
    }

    private void setListeners() {
        shareTenView.setOnClickListener(this);
        shareNinetyView.setOnClickListener(this);
        shareFiveHundredView.setOnClickListener(this);
    }

    private void initViews() {
        resources = getActivity().getResources();
        invitedFriendText = (TextView) getView().findViewById(R.id.tv_successfully_invited_friend);
        cumulativeConsumptionText = (TextView) getView().findViewById(R.id.tv_cumulative_consumption);

        shareTenView = (ImageView) getView().findViewById(R.id.iv_share_ten);
        // All three reward buttons start disabled. Only the update*State methods enable one, and
        // only when the server reports that tier as not completed.
        shareTenView.setEnabled(false);
        shareNinetyView = (ImageView) getView().findViewById(R.id.iv_share_ninety);
        shareNinetyView.setEnabled(false);
        shareFiveHundredView = (ImageView) getView().findViewById(R.id.iv_share_five_hundred);
        shareFiveHundredView.setEnabled(false);
        shareHintText = (TextView) getView().findViewById(R.id.tv_share_hint);

        // Fills both counters with 0 before loadPromoteStatus returns; the reply redraws them with
        // the same colors and numeric arguments.
        invitedFriendText.setText(TextHelper.buildNewlineSpans(
                String.format(resources.getString(R.string.invited_friend), 0),
                resources.getColor(R.color.text_gray),
                resources.getColor(R.color.share_red),
                12,
                18));

        cumulativeConsumptionText.setText(TextHelper.buildNewlineSpans(
                String.format(resources.getString(R.string.cumulative_consumption), 0),
                resources.getColor(R.color.text_gray),
                resources.getColor(R.color.share_red),
                12,
                18));
    }

    /**
     * Claims the reward for tier code 1, 2 or 3, as chosen in onClick. The progress indicator is
     * hidden on the success, failure and network error paths.
     */
    private void requestShareReward(final int code) {
        showProgress();

        final Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", UserSession.getInstance().getToken());
        // Sent as a string, so code 2 becomes "2".
        requestParams.put("code", "" + code);
        Type type = new TypeToken<Response<Object>>() {
        }.getType();
        String url = ApiUrls.getBaseUrl() + "/financy/financy/friendTotalConsume";
        // The fragment's simple name tags the request, as it does for the other requests here.
        RequestHelper.addRequestWithTag(new GsonRequest<>(Request.Method.POST,
                url,
                requestParams,
                type,
                new Callbacks.ResponseListener<Response<Object>>() {

                    @Override
                    public void onResponse(Response<Object> response) {
                        hideProgress();
                        if (response.isSuccess()) {
                            // Only a successful claim marks the tier done. The hint is then
                            // checked again, so claiming the last of the three tiers switches the
                            // hint text.
                            markShareDone(code);
                            updateHintText();
                        } else {
                            // On a failed claim the button keeps its state, so the user can tap it
                            // again.
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    }
                },
                new VolleyErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        hideProgress();
                    }
                }), getSimpleName());
    }

    // 请求数据
    private void loadPromoteStatus() {
        // Unlike requestShareReward, this shows no progress indicator.
        final Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", UserSession.getInstance().getToken());
        Type type = new TypeToken<Response<PromotionModel>>() {
        }.getType();
        String url = ApiUrls.getBaseUrl() + "/promotion/getPromoteSt";
        RequestHelper.addRequestWithTag(new GsonRequest<Response<PromotionModel>>(Request.Method.POST,
                url,
                requestParams,
                type,
                new Callbacks.ResponseListener<Response<PromotionModel>>() {

                    @Override
                    public void onResponse(Response<PromotionModel> response) {
                        if (response.isSuccess()) {
                            // A successful reply with no data leaves both counters at their
                            // placeholder 0.
                            if (response.getData() != null) {
                                promotionModel = response.getData();
                                invitedFriendText.setText(TextHelper.buildNewlineSpans(
                                        String.format(resources.getString(R.string.invited_friend), promotionModel.getRegistCount()),
                                        resources.getColor(R.color.text_gray),
                                        resources.getColor(R.color.share_red),
                                        12,
                                        18));

                                cumulativeConsumptionText.setText(TextHelper.buildNewlineSpans(
                                        String.format(resources.getString(R.string.cumulative_consumption), promotionModel.getConsumerSum()),
                                        resources.getColor(R.color.text_gray),
                                        resources.getColor(R.color.share_red),
                                        12,
                                        18));

                                // Task states are fetched only at a sum of 10 or more, the lowest
                                // threshold in refreshTaskStates. Below that, every button stays
                                // disabled as initViews left it.
                                if(promotionModel.getConsumerSum() >= 10){
                                    loadTaskStatus();
                                }
                            }
                        } else {
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    }
                },
                new VolleyErrorListener()), getSimpleName());
    }

    // 请求任务状态
    private void loadTaskStatus() {
        final Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", UserSession.getInstance().getToken());
        Type type = new TypeToken<Response<ArrayList<UserPromoteTaskStatus>>>() {
        }.getType();
        String url = ApiUrls.getBaseUrl() + "/financy/financy/getUserTaskStatus";
        RequestHelper.addRequestWithTag(new GsonRequest<Response<ArrayList<UserPromoteTaskStatus>>>(Request.Method.POST,
                url,
                requestParams,
                type,
                new Callbacks.ResponseListener<Response<ArrayList<UserPromoteTaskStatus>>>() {

                    @Override
                    public void onResponse(Response<ArrayList<UserPromoteTaskStatus>> response) {
                        if (response.isSuccess()) {
                            if (response.getData() != null) {
                                taskStatuses = response.getData();
                                // At least three entries are needed because the tier updaters read
                                // indices 0, 1 and 2. A shorter list leaves buttons, flags and
                                // hint untouched.
                                if (!(taskStatuses.isEmpty()) && taskStatuses.size() >= 3) {
                                    refreshTaskStates();
                                    updateHintText();
                                }
                            }
                        } else {
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    }
                },
                new VolleyErrorListener()), getSimpleName());
    }

    /**
     * 标记任务完成状态
     * @param status 分享状态
     */
    private void markShareDone(int status) {
        // Codes match onClick: 1 is ten, 2 is ninety and 3 is five hundred; any other code changes
        // nothing. Unlike the update methods, this only ever marks a tier done and disables its
        // button.
        switch (status) {
            case 1:
                shareTenView.setBackgroundResource(R.drawable.share_ten_end);
                shareTenView.setEnabled(false);
                completedFlags[0] = true;
                break;
            case 2:
                shareNinetyView.setBackgroundResource(R.drawable.share_ninety_end);
                shareNinetyView.setEnabled(false);
                completedFlags[1] = true;
                break;
            case 3:
                shareFiveHundredView.setBackgroundResource(R.drawable.share_five_hundred_end);
                shareFiveHundredView.setEnabled(false);
                completedFlags[2] = true;
                break;
            default:
                break;
        }
    }

    /**
     * 根据任务状态更新提示语
     */
    protected void updateHintText() {
        // Returns at the first false flag among indices 0 to 2, so flags {true, false, true, …}
        // leave the hint as it is. The hint is only ever set to the finished text and never set
        // back.
        for (int i = 0; i < completedFlags.length - 1; i++) {
            if (!completedFlags[i]) {
                return;
            }
        }
        shareHintText.setText(resources.getString(R.string.share_hint_fulfil));
    }

    /**
     * 刷新任务状态
     */
    private void refreshTaskStates() {
        // Tiers are cumulative. A sum of 50 updates only the ten tier, 150 updates ten and ninety,
        // and 300 or more updates all three. Tiers not reached keep the disabled state from
        // initViews.
        if (promotionModel != null) {
            int consumerSum = promotionModel.getConsumerSum();
            if (consumerSum >= 10 && consumerSum < 100) {
                updateTenState();
            } else if (consumerSum >= 100 && consumerSum < 300) {
                updateTenState();
                updateNinetyState();
            } else if (consumerSum >= 300) {
                updateTenState();
                updateNinetyState();
                updateFiveHundredState();
            }
        }
    }

    // 更新十元状态
    private void updateTenState() {
        if (!taskStatuses.isEmpty()) {
            boolean isUserCompleteTen = taskStatuses.get(0).IsUserCompletePromote();
            // A completed tier gets its end image and stays disabled. An open tier gets its other
            // image and becomes tappable, and its flag is set back to false.
            if (isUserCompleteTen) {
                shareTenView.setBackgroundResource(R.drawable.share_ten_end);
                shareTenView.setEnabled(false);
                completedFlags[0] = true;
            } else {
                shareTenView.setBackgroundResource(R.drawable.share_ten_fours);
                shareTenView.setEnabled(true);
                completedFlags[0] = false;
            }
        }
    }

    // 更新九十元状态
    private void updateNinetyState() {
        if (!taskStatuses.isEmpty()) {
            // Reads index 1, which the size check in loadTaskStatus guarantees exists.
            boolean isUserCompleteNinety = taskStatuses.get(1).IsUserCompletePromote();
            if (isUserCompleteNinety) {
                shareNinetyView.setBackgroundResource(R.drawable.share_ninety_end);
                shareNinetyView.setEnabled(false);
                completedFlags[1] = true;
            } else {
                shareNinetyView.setBackgroundResource(R.drawable.share_ninety_fours);
                shareNinetyView.setEnabled(true);
                completedFlags[1] = false;
            }
        }
    }

    // 更新五百元状态
    private void updateFiveHundredState() {
        if (!taskStatuses.isEmpty()) {
            // Reads index 2, which the size check in loadTaskStatus guarantees exists.
            boolean isUserCompleteFiveHundred = taskStatuses.get(2).IsUserCompletePromote();
            if (isUserCompleteFiveHundred) {
                shareFiveHundredView.setBackgroundResource(R.drawable.share_five_hundred_end);
                shareFiveHundredView.setEnabled(false);
                completedFlags[2] = true;
            } else {
                shareFiveHundredView.setBackgroundResource(R.drawable.share_five_hundred_fours);
                shareFiveHundredView.setEnabled(true);
                completedFlags[2] = false;
            }
            completedFlags[3] = true;// 第四项随五百元任务一并置为true
        }
    }

    /**
     * Returns the array itself, not a copy, so callers see later updates, and anything written
     * through it changes this fragment's state.
     */
    public boolean[] getCompletedFlags(){
        return completedFlags;
    }
    @Override
    public void onClick(View v) {
        // Each button id maps to the tier code that markShareDone expects.
        switch (v.getId()) {
            case R.id.iv_share_ten:
                requestShareReward(1);
                break;
            case R.id.iv_share_ninety:
                requestShareReward(2);
                break;
            case R.id.iv_share_five_hundred:
                requestShareReward(3);
                break;
            default:
                break;
        }
    }
}
