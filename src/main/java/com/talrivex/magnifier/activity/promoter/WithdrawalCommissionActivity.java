/*
 * Lets the user withdraw commission. The available amount comes from an intent extra, and the
 * amount typed in is checked as it changes. The screen shows the typed amount and a withholding
 * figure of 20%, and on confirm it posts the amount to the transfer endpoint. onCreate finds the
 * views, reads the maximum, and wires the listeners. afterTextChanged enables confirm only when
 * the value is between 100 and maxCommission. onClick checks the upper bound again before
 * submitting. submitWithdrawal keeps the button disabled until a response or error arrives. After
 * a successful withdrawal, the dialog's button closes the screen.
 */
package com.talrivex.magnifier.activity.promoter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.DecimalDigitsInputFilter;
import unnamed.PriceFormatter;
import unnamed.RequestBuilder;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class WithdrawalCommissionActivity extends BaseActivity implements View.OnClickListener {

    private static final String VERSION = "0.0.1";
    /**
     * This is compared as a string with response.getCode(). Failures carrying this code show their
     * message in a dialog instead of a toast.
     */
    private static final Integer ERROR_CODE_SHOW_MESSAGE = 43512;
    /**
     * The intent extra key under which the caller passes the withdrawable amount as a double.
     */
    public static final String EXTRA_WITHDRAWAL_COMMISSION = "withdrawalCommission";

    private TextView commissionText;
    private EditText amountInput;
    private TextView creditedText;
    private TextView taxText;
    private Button confirmButton;

    /**
     * This is the upper bound for a withdrawal. It is 0 when the extra is missing, and then any
     * entry of 100 or more fails the bound, so confirm stays disabled.
     */
    private Double maxCommission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_commission);
        findViews();
        loadCommission();
        setupListeners();
    }

    private void loadCommission() {
        maxCommission = getIntent().getDoubleExtra(EXTRA_WITHDRAWAL_COMMISSION, 0);
        // The label is only filled in for a positive amount; otherwise the layout's text is left
        // as it is.
        if (maxCommission > 0)
            commissionText.setText("可提现佣金 ￥" + PriceFormatter.formatGroupedTwoDecimals(maxCommission));
    }

    private void setupListeners() {
        confirmButton.setOnClickListener(this);
        amountInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input disables confirm and clears both derived fields.
                if (s.toString().trim().length() == 0) {
                    confirmButton.setEnabled(false);
                    creditedText.setText("");
                    taxText.setText("");
                } else {
                    Double value = Double.parseDouble(s.toString().trim());
                    // Worked example with a maximum of 500: entering 250 enables confirm, 50
                    // disables it silently, and 600 shows a toast and disables it.
                    if (maxCommission >= value && value >= 100) {
                        confirmButton.setEnabled(true);
                    } else {
                        if (value < 100) {
                            confirmButton.setEnabled(false);
                            // Moves the cursor back to the end of the text in the below-minimum
                            // case.
                            amountInput.setSelection(amountInput.getText().toString().length());
                        } else {
                            ToastHelper.showGravityToast("可提现金额不能大于可提现佣金金额！");
                            confirmButton.setEnabled(false);
                        }
                    }
                    // The credited field repeats the typed text as it is, even when it is outside
                    // the allowed range.
                    creditedText.setText(s.toString().trim());
                    // The tax is value × 0.2, so 250 gives 50 formatted to two decimals. It
                    // follows a "0.00 " prefix, and the combined string is passed to
                    // strikeFirstWord.
                    String taxNum = "0.00 " + PriceFormatter.formatTwoDecimals(value * 0.2);
                    taxText.setText(TextHelper.strikeFirstWord(taxNum));
                }
            }
        });
    }

    private void findViews() {
        commissionText = (TextView) findViewById(R.id.tv_withdrawal_commission);
        amountInput = (EditText) findViewById(R.id.tv_withdrawal_amount);
        creditedText = (TextView) findViewById(R.id.tv_credited_amount);
        taxText = (TextView) findViewById(R.id.tv_withholding_tax);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm://确认
                // Only the upper bound is checked here. The minimum of 100 is enforced only
                // through the button's enabled state, which the text watcher sets.
                if (maxCommission >= Double.parseDouble(amountInput.getText().toString().trim()))
                {
                    // Disabling before submitting blocks a second submission until the response or
                    // error listener re-enables the button.
                    confirmButton.setEnabled(false);
                    submitWithdrawal();
                } else {

                    ToastHelper.showGravityToast("可提现金额不能大于可提现佣金金额！");
                    // Setting the text runs afterTextChanged synchronously, which may enable the
                    // button when the maximum is at least 100. The next line disables it again
                    // until the user edits the amount.
                    amountInput.setText(String.valueOf(maxCommission));
                    confirmButton.setEnabled(false);
                }
                break;
        }
    }

    /**
     * 提交提现
     */
    private void submitWithdrawal() {
        showProgressDialog();
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.TRANSFER_COMMISSIONS_TO_CASH_PATH))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("version", VERSION)
                .addParam("commissions", amountInput.getText().toString().trim())
                .setResponseType(new TypeToken<Response<Object>>() {
                }.getType())
                .setResponseListener(new Callbacks.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(final Response<Object> response) {
                        dismissProgressDialog();
                        // Any server response, whether success or failure, makes confirm usable
                        // again.
                        confirmButton.setEnabled(true);
                        if (response.isSuccess()) {//提现成功
                            View account = LayoutInflater.from(WithdrawalCommissionActivity.this)
                                    .inflate(R.layout.dialog_commission, null, false);
                            showAlertDialog(account, R.string.positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The screen closes only once the user acknowledges the
                                    // success dialog.
                                    WithdrawalCommissionActivity.this.finish();
                                }
                            });
                        } else {
                            // The special code gets a dialog the user must dismiss. Every other
                            // failure code only shows a toast.
                            if (response.getCode().equals(String.valueOf(ERROR_CODE_SHOW_MESSAGE))) {
                                showAlertDialog(response.getMsg(), R.string.positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                ToastHelper.showGravityToast(response.getMsg());
                            }
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // A network error re-enables confirm so the user can retry with the same
                        // amount.
                        confirmButton.setEnabled(true);
                        dismissProgressDialog();
                    }
                })
                .build()
                .start(getRequestTag());
    }
}
