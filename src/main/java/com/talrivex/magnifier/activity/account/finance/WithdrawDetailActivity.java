/*
 * Shows one withdrawal record, fetched by the id passed in the intent, and lets the user cancel it
 * while its status code is 0. The status code and its label come from the intent, not from the
 * server, and they decide whether the cancel button is visible and what the status line says. A
 * cancel posts the same id. On success the screen marks the record withdrawn, resets the tax line
 * and asks for updated finances.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.withdraw.WithdrawalsDetailModel;
import com.talrivex.magnifier.view.WithdrawalsDetailItem;

import unnamed.Callbacks;
import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.RequestBuilder;
import unnamed.VolleyErrorListener;
import unnamed.UserFinancesRequest;
import unnamed.DateFormatter;
import unnamed.PriceFormatter;
import unnamed.TextHelper;
import unnamed.ToastHelper;

/**
 * 出金详情页
 */
public class WithdrawDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Record id from the intent extra "id". While it is null or empty, neither loading nor
     * cancelling sends a request.
     */
    private String ioId = null;

    private TextView statusText;

    private TextView cancelButton;

    /**
     * Kept as a field and set in showDetail, so a successful cancel can rewrite the tax line.
     */
    private WithdrawalsDetailItem taxItem;

    /**
     * Status code from the intent. 0 is also the default when the extra is missing, and it is the
     * only value that shows the cancel button.
     */
    private int withdrawStatus = 0;
    private String withdrawStatusName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_detail);
        bindViews();
        // Extras must be read before loadDetail, which needs ioId.
        readIntentExtras();
        loadDetail();
    }

    private void bindViews() {
        statusText = (TextView) findViewById(R.id.tv_withdrawals_result_status);
        cancelButton = (TextView) findViewById(R.id.iv_withdraw);
        cancelButton.setOnClickListener(this);
    }

    private void loadDetail() {

        if (!TextUtils.isEmpty(ioId)) {
            showProgressDialog();
            new RequestBuilder()
                    .url(ApiUrls.buildUrl("/lt-interface/api/fund/getWithdrawHistoryDetail"))
                    .param("token", (Object) UserSession.getInstance().getToken())
                    .param("ioId", (Object) ioId)
                    .type(new TypeToken<Response<WithdrawalsDetailModel>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<Response<WithdrawalsDetailModel>>() {
                        @Override
                        public void onResponse(Response<WithdrawalsDetailModel> response) {
                            dismissProgressDialog();
                            // A success without data is treated like a failure and shows the
                            // server message as a toast.
                            if (response.isSuccess() && response.getData() != null) {
                                WithdrawalsDetailModel model = response.getData();
                                showDetail(model);
                            } else {
                                ToastHelper.showGravityToast(response.getMsg());
                            }
                        }
                    })
                    .errorListener(new VolleyErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            dismissProgressDialog();
                        }
                    })
                    .build()
                    .enqueue(getRequestTag());

        }
    }

    private void readIntentExtras() {
        if (getIntent().hasExtra("id")) {
            ioId = getIntent().getStringExtra("id");
            withdrawStatus = getIntent().getIntExtra("WithdrawStatus", 0);
            withdrawStatusName = getIntent().getStringExtra("WithdrawStatusName");
        }
    }

    private void showDetail(WithdrawalsDetailModel model) {
        WithdrawalsDetailItem payIdItem = ((WithdrawalsDetailItem) findViewById(R.id.detail_pay_id));
        WithdrawalsDetailItem bankInfoItem = ((WithdrawalsDetailItem) findViewById(R.id.detail_bank_info));
        WithdrawalsDetailItem createDateItem = ((WithdrawalsDetailItem) findViewById(R.id.detail_create_date));
        WithdrawalsDetailItem doneDateItem = ((WithdrawalsDetailItem) findViewById(R.id.detail_done_date));
        WithdrawalsDetailItem factInAmountItem = ((WithdrawalsDetailItem) findViewById(R.id.detail_fact_in_amt));
        taxItem = ((WithdrawalsDetailItem) findViewById(R.id.detail_fact_tax));
        WithdrawalsDetailItem remarkItem = ((WithdrawalsDetailItem) findViewById(R.id.detail_remark));
        TextView amountText = (TextView) findViewById(R.id.tv_withdrawals_money);

        // The headline amount is truncated to two decimals after a dollar sign; the fact-in line
        // below formats the same amount through formatDollarPrice.
        amountText.setText("$" + PriceFormatter.truncateTwoDecimals(Double.valueOf(model.getAmount())));
        payIdItem.setContentText(model.getPayId() + "");
        bankInfoItem.setContentText(model.getBankInfo());

        // Both dates are parsed from strings as long values inside one try block. If the first
        // parse fails, the second date is skipped as well, and both keep whatever they showed
        // before.
        try {
            createDateItem.setContentText(DateFormatter.formatDate(Long.parseLong(model.getWithdrawDate()), "yyyy-MM-dd HH:mm"));
            doneDateItem.setContentText(DateFormatter.formatDate(Long.parseLong(model.getDoneDate()), "yyyy-MM-dd HH:mm"));
        } catch (NumberFormatException e) {
        }

        factInAmountItem.setContentText(TextHelper.formatDollarPrice(model.getAmount()));
        taxItem.setContentText(TextHelper.formatDollarPrice(model.getFactTax()));
        remarkItem.setContentText(model.getRemark());

        // The status text and the button's visibility come from the intent values, not from the
        // fetched model.
        statusText.setText(withdrawStatusName);
        if (withdrawStatus == 0) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_withdraw:
                // The button stays disabled until the cancel request answers, so a second tap
                // cannot send a second cancel; every response and every error enable it again.
                cancelButton.setEnabled(false);
                cancelWithdraw();
                break;
            default:
                break;
        }
    }

    private void cancelWithdraw() {

        if (!TextUtils.isEmpty(ioId)) {
            showProgressDialog();
            new RequestBuilder()
                    .url(ApiUrls.buildUrl("/lt-interface/api/fund/withdrawCancel"))
                    .param("token", (Object) UserSession.getInstance().getToken())
                    .param("ioId", (Object) ioId)
                    .type(new TypeToken<Response<Object>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<Response<Object>>() {
                        @Override
                        public void onResponse(Response<Object> response) {
                            dismissProgressDialog();
                            cancelButton.setEnabled(true);
                            if (response.isSuccess()) {
                                // Asks for updated finances so the withdrawable balance reflects
                                // the cancel; this screen passes no callback.
                                new UserFinancesRequest().fetchUserFinances(null);//钱包可提现金额更新
                                cancelButton.setVisibility(View.GONE);
                                // The tax line is reset to a formatted zero, and the status line
                                // to the withdrawn label.
                                taxItem.setContentText(TextHelper.formatDollarPrice(0d));
                                statusText.setText("已撤回");
                            } else {
                                // Every failed response shows this fixed message instead of the
                                // server's.
                                ToastHelper.showGravityToast("已审核，不能撤销");
                            }
                        }
                    })
                    .errorListener(new VolleyErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            dismissProgressDialog();
                            cancelButton.setEnabled(true);
                        }
                    })
                    .build()
                    .enqueue(getRequestTag());
        }
    }
}
