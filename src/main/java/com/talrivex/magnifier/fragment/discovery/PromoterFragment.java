/*
 * Shows a promoter's commission summary and opens related screens from it. Each time the fragment
 * resumes, loadPromoterDetail requests the detail for the session token. A successful response
 * with data goes to showPromoterDetail, which fills the labels, picks the level icon and decides
 * whether the withdraw button is enabled. The withdrawable amount parsed there is kept in
 * commissionAmount, and onClick later passes it to the withdrawal screen; until a load succeeds it
 * stays null and the withdraw click does nothing.
 */
package com.talrivex.magnifier.fragment.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.promoter.RegisteredUsersPromotionActivity;
import com.talrivex.magnifier.activity.promoter.WaterCommissionActivity;
import com.talrivex.magnifier.activity.promoter.WithdrawalCommissionActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.PromoterDetailModel;
import com.talrivex.magnifier.model.newmodel.Response;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.DateFormatter;
import unnamed.PriceFormatter;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class PromoterFragment extends BaseFragment implements View.OnClickListener {

    private Button withdrawButton;
    private BigDecimal commissionAmount;
    /**
     * Hour-and-minute pattern handed to DateFormatter for the update-time label; it is built again
     * on each view creation.
     */
    private SimpleDateFormat dateFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promoter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run before setClickListeners, because setClickListeners registers this
        // fragment on withdrawButton.
        findViews();
        setClickListeners();
        dateFormat = new SimpleDateFormat("HH时mm分", Locale.CHINA);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the figures refresh when the user comes back from a screen
        // that onClick opened.
        loadPromoterDetail();
    }

    /**
     * Skipped when the fragment is not attached to an activity. The progress indicator is hidden
     * on both the response path and the error path. A failed response shows its message as a
     * toast, while a successful one with null data leaves the view unchanged. The request is
     * tagged with the fragment's simple name.
     */
    private void loadPromoterDetail() {
        if (getActivity() != null) {
            showProgress();
            new RequestBuilder().url(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.PROMOTE_DETAIL_PATH))
                    .param("token", UserSession.getInstance().getToken())
                    .responseType(new TypeToken<Response<PromoterDetailModel>>() {
                    }.getType())
                    .responseListener(new Callbacks.ResponseListener<Response<PromoterDetailModel>>() {
                        @Override
                        public void onResponse(Response<PromoterDetailModel> response) {
                            hideProgress();
                            if (response.isSuccess()) {
                                PromoterDetailModel detailModel = response.getData();
                                if (detailModel != null) {
                                    showPromoterDetail(detailModel);
                                }
                            } else {
                                ToastHelper.showGravityToast(response.getMsg());
                            }
                        }
                    }).errorListener(new VolleyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    hideProgress();
                }
            }).build().tag(getSimpleName());
        }
    }

    private void showPromoterDetail(PromoterDetailModel detailModel) {
        // The response can arrive after the view is destroyed; in that case binding is skipped.
        if (getView() != null) {
            TextView tvCommission = (TextView) getView().findViewById(R.id.tv_commission);
            TextView tvAccumulatedCommission = (TextView) getView().findViewById(R.id.tv_accumulated_commission);
            TextView tvUpdateTime = (TextView) getView().findViewById(R.id.tv_update_time);
            TextView tvRegisteredUsers = (TextView) getView().findViewById(R.id.tv_registered_users);
            TextView tvCumulativeTransactionUsersSum = (TextView) getView().findViewById(R.id.tv_cumulative_transaction_users_sum);
            TextView tvNumberOfLotsTradedSum = (TextView) getView().findViewById(R.id.tv_number_of_lots_traded_sum);
            ImageView ivPromoteLevel = (ImageView) getView().findViewById(R.id.iv_promote_level);

            setPromoteLevelIcon(ivPromoteLevel, detailModel.getPromoteLevel());

            tvCommission.setText(PriceFormatter.formatWanOrPlainLarge(new BigDecimal(detailModel.getCommissionsCurDraw())));
            // Kept in the field so that onClick passes the same amount that is shown to the
            // withdrawal screen.
            commissionAmount = new BigDecimal(detailModel.getCommissionsCurDraw());
            tvCommission.setText(PriceFormatter.formatWanOrPlainLarge(commissionAmount));

            // Withdrawal is enabled only when getCanDraw() is 0 and the amount is above 100. With
            // 0 and 150 the button is enabled; with 0 and exactly 100, or with any other
            // getCanDraw() value, it is disabled.
            if (detailModel.getCanDraw() == 0) {
                if (commissionAmount.doubleValue() > 100) {
                    withdrawButton.setEnabled(true);
                } else {
                    withdrawButton.setEnabled(false);
                }
            } else {
                withdrawButton.setEnabled(false);
            }

            tvAccumulatedCommission.setText("￥" + PriceFormatter.formatWanOrPlainLarge(new BigDecimal(detailModel.getCommissionTotal())));

            // With an empty last-modify time the label becomes INVISIBLE rather than GONE, so it
            // keeps its space in the layout.
            if (!TextUtils.isEmpty(detailModel.getLastModifyTime())) {
                tvUpdateTime.setVisibility(View.VISIBLE);
                tvUpdateTime.setText("统计更新时间 " + DateFormatter.formatDate(detailModel.getLastModifyTime(), dateFormat, "日"));
            } else {
                tvUpdateTime.setVisibility(View.INVISIBLE);
            }
            // Appending an empty string turns each count into text, so the CharSequence overload
            // of setText is used and not the one that takes a resource id.
            tvRegisteredUsers.setText(detailModel.getRegistCount() + "");
            tvCumulativeTransactionUsersSum.setText(detailModel.getConsumerCount() + "");
            tvNumberOfLotsTradedSum.setText(detailModel.getConsumerHandSum() + "");
        }
    }

    /**
     * Maps levels 1 to 5 to their own icons and any other value to the generic icon. The switch
     * unboxes promoteLevel, so a null level throws NullPointerException.
     */
    private void setPromoteLevelIcon(ImageView ivPromoteLevel, Integer promoteLevel) {
        switch (promoteLevel) {
            case 1:
                ivPromoteLevel.setImageResource(R.drawable.promoter_lv1);
                break;
            case 2:
                ivPromoteLevel.setImageResource(R.drawable.promoter_lv2);
                break;
            case 3:
                ivPromoteLevel.setImageResource(R.drawable.promoter_lv3);
                break;
            case 4:
                ivPromoteLevel.setImageResource(R.drawable.promoter_lv4);
                break;
            case 5:
                ivPromoteLevel.setImageResource(R.drawable.promoter_lv5);
                break;
            default:
                ivPromoteLevel.setImageResource(R.drawable.promoter_lv);

        }
    }

    private void setClickListeners() {
        withdrawButton.setOnClickListener(this);
        getView().findViewById(R.id.layout_official_website).setOnClickListener(this);
        getView().findViewById(R.id.relayout_registered_user).setOnClickListener(this);//注册用户
        getView().findViewById(R.id.layout_withdrawal_commission).setOnClickListener(this);

    }

    private void findViews() {
        withdrawButton = (Button) getView().findViewById(R.id.btn_transfers);
    }

    @Override
    public void onClick(View view) {
        // Each branch launches only while the fragment is attached. The withdraw branch also needs
        // a loaded amount, which it passes as a double under the withdrawalCommission extra.
        switch (view.getId()) {
            case R.id.btn_transfers:
                if (getActivity() != null && commissionAmount != null) {
                    Intent intent = new Intent(getActivity(), WithdrawalCommissionActivity.class);
                    intent.putExtra("withdrawalCommission", commissionAmount.doubleValue());
                    startActivity(intent);
                }
                break;
            case R.id.layout_withdrawal_commission:
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), WaterCommissionActivity.class));
                }
                break;
            case R.id.relayout_registered_user:
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), RegisteredUsersPromotionActivity.class));
                }
                break;
        }
    }
}
