/*
 * Lets the user ask to withdraw a dollar amount from their cash balance, and shows the bound bank
 * card, the dollar-to-yuan rate and a yuan estimate. onCreate reads the cached balance from
 * UserSession and builds the views. It then starts three separate requests for bank info, the rate
 * and the per-withdrawal limits, and their results land in the views and in UserSession. A text
 * watcher checks each edit against the balance and the limits, and it enables the confirm button
 * only for amounts in range. Confirm first runs an eligibility check and then posts the withdrawal
 * with externalId; this activity receives that response itself, opens the result page on success
 * and finishes with RESULT_OK.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.profile.AuthIdentityActivity;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.fund.WithDrawCheckResult;
import com.talrivex.magnifier.model.newmodel.Bankcard;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.finance.WithDrawResult;
import com.talrivex.magnifier.model.newmodel.withdraw.WithdrawLimited;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.view.CircleImageView;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

import unnamed.Callbacks;
import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.ResultCallback;
import unnamed.RequestBuilder;
import unnamed.VolleyErrorListener;
import unnamed.CheckBankCardRequest;
import unnamed.UserFinancesRequest;
import unnamed.PriceFormatter;
import unnamed.LogUtil;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.ClickGuard;
import unnamed.AppConstants;
import unnamed.DecimalDigitsInputFilter;

/**
 * Overrides the onRequestSuccess and onRequestError hooks of BaseRequestActivity so that it
 * receives the withdrawal post sent by applyWithdraw.
 */
public class WithdrawActivity extends BaseRequestActivity {
    private TextView rateText;
    private TextView withdrawCnyText;
    private TextView bankCardNumber;
    private TextView bankName;
    private TextView allowAmountText;
    private EditText amountInput;//提现金额输入
    private ImageView bankLogo;
    private Button confirmButton;
    private TextView allWithdrawButton; //全部提现
    private CircleImageView bankBgImage;
    /**
     * Balance snapshot read by the watcher, the all-withdraw button and showAllowAmount. It stays
     * null until the session cache or loadUserFinances supplies it, and while it is null the
     * watcher does nothing.
     */
    private UserFinances userFinances;

    /**
     * Passed to startActivityForResult in start, so the caller can match the RESULT_OK that
     * finishWithResult sets after a successful withdrawal.
     */
    public static final int REQUEST_CODE = 1317;

    /**
     * Sent as externalId with every withdrawApply post. It stays the same until a withdrawal
     * response or error arrives, and then refreshExternalId replaces it, so the next attempt
     * starts with a fresh id.
     */
    private String externalId = ClickGuard.createUniqueId();

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestSuccess(Object resultObj) {
        // In the shown code only applyWithdraw registers this activity as the listener, so the
        // unchecked cast targets the withdrawApply response type.
        handleWithdrawResult((Response<WithDrawResult>) resultObj);
    }

    public static void start(Activity activity) {
        Intent starter = new Intent(activity, WithdrawActivity.class);
        activity.startActivityForResult(starter, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        // initData has to run before initViews, because initViews uses userFinances to decide
        // whether to show the cached balance or fetch it.
        initData();
        initViews(R.layout.activity_take_cash);

        // These three loads run in no fixed order. Each one updates its own views when it returns,
        // and the limits load also rewrites the hint and makes the watcher's checks possible.
        loadBankInfo();
        loadRate();
        loadWithdrawLimit();
    }


    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);

    }

    @Override
    public void initData() {
        super.initData();
        // Cached balance from the session. It may be null, and in that case initViews fetches it.
        userFinances = UserSession.getInstance().getUserFinances();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // The title-bar button opens the withdrawal history list.
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                startActivity(new Intent(WithdrawActivity.this, WithdrawRecordActivity.class));
            }
        });

        rateText = (TextView) findViewById(R.id.tv_rate);
        bankBgImage = (CircleImageView) findViewById(R.id.civ_bank_bg);
        bankBgImage.setImageResource(R.color.pure_white);
        bankLogo = (ImageView) findViewById(R.id.bank_logo);
        bankName = (TextView) findViewById(R.id.bank_name);
        withdrawCnyText = (TextView) findViewById(R.id.withdraw2cny);
        bankCardNumber = (TextView) findViewById(R.id.bank_card_number);

        // The session's bank card is shown at once; loadBankInfo later overwrites the same views
        // with the card returned by the server.
        if (UserSession.getInstance().getCheckBankCard() != null) {
            showBankCard();
        }

        allowAmountText = (TextView) findViewById(R.id.tv_allow_withdraw_amount);
        if (userFinances != null) {
            showAllowAmount(userFinances);
        } else {
            loadUserFinances();
        }


        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountInput != null) {
                    amountInput.setText("");
                }
            }
        });

        amountInput = (EditText) findViewById(R.id.withdraw_amount);
        if (UserSession.getInstance().getWithdrawLimited() != null) {
            // The hint uses the cached minimum when one exists and a fixed 10.00 dollars
            // otherwise; loadWithdrawLimit rewrites it once the limits arrive.
            amountInput.setHint("最低提现" + UserSession.getInstance().getWithdrawLimited().getMinWithdrawAmount() + "美元");
        } else {
            amountInput.setHint("最低提现10.00美元");
        }

        // Caps input at two digits after the decimal point.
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
                // Empty or unparseable text gives 0 here, and no toast is shown because the flag
                // is false.
                double amt = parseAmount(false);
                // Nothing is checked until both the balance and the limits have arrived.
                if (userFinances == null || UserSession.getInstance().getWithdrawLimited() == null) {
                    return;
                }
                // The checks run in order: over the balance first, then over the per-withdrawal
                // maximum. Only the first one that fails is reported, and both paint the input in
                // the brand color.
                if (amt > userFinances.getCashAmt()) {

                    withdrawCnyText.setText("输入金额超过可提现金额");
                    withdrawCnyText.setTextColor(getResources().getColor(R.color.brand_primary));
                    amountInput.setTextColor(getResources().getColor(R.color.brand_primary));
                } else if (amt > UserSession.getInstance().getWithdrawLimited().getMaxWithdrawAmount()) {
                    withdrawCnyText.setText("单笔提现最高金额不得超过" + UserSession.getInstance().getWithdrawLimited().getMaxWithdrawAmount() + "美元");
                    withdrawCnyText.setTextColor(getResources().getColor(R.color.brand_primary));
                    amountInput.setTextColor(getResources().getColor(R.color.brand_primary));
                } else {

                    // For a valid amount the balance line and the yuan estimate are restored.
                    // showAllowAmount sets the balance text gray and the line after next turns it
                    // white, so white is what remains.
                    showAllowAmount(userFinances);//刷新
                    showWithdrawCny(amt);
                    allowAmountText.setTextColor(getResources().getColor(R.color.pure_white));
                    amountInput.setTextColor(getResources().getColor(R.color.blue_main1));
                }

                // confirmButton is bound after this watcher is attached, hence the null check. The
                // button is enabled only when min <= amt <= the smaller of balance and max.
                // Example with min 10, max 200 and balance 50: 5 disables it, 30 enables it, and
                // 60 disables it and shows the over-balance message. Amounts below the minimum get
                // no message, only a disabled button.
                if (confirmButton != null) {
                    confirmButton.setEnabled(amt >= UserSession.getInstance().getWithdrawLimited().getMinWithdrawAmount()
                            && amt <= (userFinances.getCashAmt() < UserSession.getInstance().getWithdrawLimited().getMaxWithdrawAmount() ? userFinances.getCashAmt() : UserSession.getInstance().getWithdrawLimited().getMaxWithdrawAmount()));
                }
            }
        });

        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickGuard.isFastClick flags are ignored, so they start no eligibility
                // check.
                if (!ClickGuard.isFastClick()) {
                    checkAndWithdraw();
                }
            }
        });


        allWithdrawButton = (TextView) findViewById(R.id.all_withdraw);
        allWithdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first leaves the field empty when no balance is known. Otherwise the
                // balance's string form is entered and the cursor moves to its end. Each setText
                // call fires the watcher.
                amountInput.setText("");
                if (userFinances != null) {
                    amountInput.setText(userFinances.getCashAmt() + "");
                    amountInput.setSelection((userFinances.getCashAmt() + "").length());
                }
            }
        });
    }

    /**
     * 解析用户输入的提现金额
     *
     * @return 返回用户输入的提现金额, 解析错误时返回0
     */
    private double parseAmount(boolean isWithdraw) {
        double withdrawAmount = 0;
        try {
            withdrawAmount = Double.parseDouble(amountInput.getText().toString());
        } catch (NumberFormatException e) {
            // The toast appears only on the submit path; the watcher passes false so it stays
            // silent while the user types.
            if (isWithdraw) {
                ToastHelper.showGravityToast("数值异常");
            }
        }
        return withdrawAmount;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to this screen, so the balance is fetched again each time,
        // for example after coming back from the history list or the identity screen.
        loadUserFinances();//刷新可提现余额

        LogUtil.debug("--------------->onStart");

        UserFinances userFinances1 = UserSession.getInstance().getUserFinances();
        // The field and the session copy are compared by cash amount only. When both exist and
        // differ, the session copy replaces the field and the balance line is redrawn. When the
        // field is still null nothing is copied here.
        if (userFinances != null && userFinances1 != null) {
            if (!userFinances.getCashAmt().equals(userFinances1.getCashAmt())) {
                userFinances = userFinances1;
                showAllowAmount(userFinances);//刷新
            }
        }

    }

    private void loadUserFinances() {

        new UserFinancesRequest().fetchUserFinances(new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object resultObj) {
                onFinancesLoaded((Response<UserFinances>) resultObj);
            }

            @Override
            public void onRequest(Request request) {
                // The progress dialog opens when the request starts and closes on success or on
                // error.
                showProgressDialog();
            }

            public void onFinancesLoaded(Response<UserFinances> response) {
                dismissProgressDialog();
                // The fetched data replaces the field outright, and the balance line is redrawn
                // from it.
                userFinances = response.getData();
                showAllowAmount(userFinances);
            }

            @Override
            public void onError(VolleyError volleyError) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 可提现额度
     */
    private void showAllowAmount(UserFinances userFinances) {
        // Shows the cash amount through formatTwoDecimals inside full-width parentheses and resets
        // the text to gray, which undoes the white the watcher may have set.
        String allowAmount = "（"+PriceFormatter.formatTwoDecimals(userFinances.getCashAmt()) + "美元）";
        allowAmountText.setTextColor(getResources().getColor(R.color.gray_main2));
        allowAmountText.setText(allowAmount);
    }

    /**
     * 提现折合人民币
     */
    private void showWithdrawCny(double withdrawAmount) {
        // A negative amount leaves the previous estimate in place.
        if (withdrawAmount < 0) {
            return;
        }

        // The estimate is the session exchange rate times the dollar amount, passed through
        // truncateTwoDecimals. For example, a rate of 7 and 12.5 dollars give 87.5 before
        // formatting.
        String withdrawCny = getString(R.string.withdraw_to_cny, PriceFormatter.truncateTwoDecimals(Double.valueOf(UserSession.getInstance().getExchangeRate() * withdrawAmount)));
        withdrawCnyText.setTextColor(getResources().getColor(R.color.gray_main1));
        withdrawCnyText.setText(withdrawCny);

    }

    private void logAmounts(double rate) {
        if (userFinances != null) {
            String canWithdrawAmount = PriceFormatter.formatTwoDecimals(userFinances.getCashAmt());
            String canWithdrawCny = PriceFormatter.formatTwoDecimals(userFinances.getCashAmt() * rate);
        }
    }

    /**
     * 检测银行卡是否绑定
     */
    private void checkBankCard() {
        new CheckBankCardRequest().checkBankCard(new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object resultObj) {
                onCheckBankCard((Response<CheckBankCard>) resultObj);
            }

            @Override
            public void onRequest(Request request) {
                showProgressDialog();
            }

            public void onCheckBankCard(Response<CheckBankCard> resultObj) {
                dismissProgressDialog();
                showBankCard();
            }

            @Override
            public void onError(VolleyError error) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 显示银行卡信息
     */
    private void showBankCard() {
        // initViews calls this only when the session card exists.
        CheckBankCard checkBankCard = UserSession.getInstance().getCheckBankCard();

        // The logo is looked up by bank name only when a name is present; the name and the last
        // four characters of the number are set in every case.
        if (!TextUtils.isEmpty(checkBankCard.getBankName())) {
            bankLogo.setImageResource(AppConstants.getBankLogoRes(checkBankCard.getBankName()));
        }
        bankName.setText(checkBankCard.getBankName());
        bankCardNumber.setText("（" + TextHelper.lastFourChars(checkBankCard.getBankNum()) + "）");
    }

    private void showBankcard(Bankcard bankcard) {
        // The server's card sets the same views: the logo comes from the card's picture through
        // Glide, and the number gets the 尾号 prefix. This overwrites whatever showBankCard put
        // there.
        Glide.with(this).load(bankcard.getBankcardPic()).into(bankLogo);
        bankName.setText(bankcard.getBankName());
        bankCardNumber.setText("（尾号" + TextHelper.lastFourChars(bankcard.getBankCardNum()) + "）");
    }

    public void showRate(double rate) {
        // Shows the inverted rate that loadRate computes, formatted with formatTwoDecimals.
        rateText.setText("(" + getResources().getString(R.string.withdraw_rate) + PriceFormatter.formatTwoDecimals(Double.valueOf(rate)) + "元)");
        logAmounts(rate);
    }

    private void loadBankInfo() {

        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/fund/getWithdrawBankInfo"))
                .param("token", (Object) UserSession.getInstance().getToken())
                .type(new TypeToken<Response<Bankcard>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<Bankcard>>() {
                    @Override
                    public void onResponse(Response<Bankcard> response) {
                        // Only a successful response that carries data changes the card; otherwise
                        // the session card, if any, stays on screen.
                        if (response.getData() != null && response.isSuccess()) {
                            Bankcard bankInform = response.getData();
                            showBankcard(bankInform);
                        }
                    }
                })
                .errorListener(new VolleyErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }

                })
                .build()
                .enqueue(getRequestTag());
    }

    /**
     * 加载出入金限额信息
     */
    private void loadWithdrawLimit() {
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserFundInOutLimitInfo"))
                .param("token", (Object) UserSession.getInstance().getToken())
                .type(new TypeToken<Response<WithdrawLimited>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<WithdrawLimited>>() {
                    @Override
                    public void onResponse(Response<WithdrawLimited> response) {
                        if (response.getData() != null && response.isSuccess()) {
                            // Limits are stored in UserSession, which is where the watcher and the
                            // hint read them. Until this succeeds the watcher skips every check
                            // and leaves the button's state as it is.
                            UserSession.getInstance().setWithdrawLimited(response.getData());
                            amountInput.setHint("最低提现" + response.getData().getMinWithdrawAmount() + "美元");
                        }
                    }
                })
                .errorListener(new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                })
                .build()
                .enqueue(getRequestTag());
    }

    /**
     * 加载美元/人民币汇率
     */
    private void loadRate() {
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/product/getRateByCurrency"))
                .param("token", (Object) UserSession.getInstance().getToken())
                .param("currency", (Object) "CNY") //货币种类
                .type(new TypeToken<Response<Double>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<Double>>() {
                    @Override
                    public void onResponse(Response<Double> response) {
                        // A failed or empty response leaves both the displayed rate and the stored
                        // rate unchanged.
                        if (!response.isSuccess() || !response.hasData()) {
                            return;
                        }
                        // The server value is inverted before use. A returned 0.125 becomes 8, and
                        // showWithdrawCny then multiplies that by the dollar amount.
                        showRate(1 / response.getData());
                        UserSession.getInstance().setExchangeRate(1 / response.getData());
                    }
                })
                .errorListener(new VolleyErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }

                })
                .build()
                .enqueue(getRequestTag());
    }

    private void checkAndWithdraw() {
        // The dialog opened here stays up through the eligibility check and, when the check
        // passes, through the withdrawal post. Every path that stops earlier dismisses it.
        showProgressDialog();
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/fund/checkWithdrawApply"))
                .param("token", (Object) UserSession.getInstance().getToken())
                .type(new TypeToken<Response<WithDrawCheckResult>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<WithDrawCheckResult>>() {
                    @Override
                    public void onResponse(Response<WithDrawCheckResult> response) {
                        // A null or failed check stops here, and it toasts the server message when
                        // there is one.
                        if (response == null || !response.isSuccess()) {
                            dismissProgressDialog();
                            if (response != null) {
                                ToastHelper.showGravityToast(response.getMsg());
                            }
                            return;
                        }

                        WithDrawCheckResult result = response.getData();
                        int useStatus = result.useStatus; //开户状态
                        int isTrade = result.isTrade; //成交记录
                        // The account status is saved in the session before branching, whatever
                        // the outcome.
                        UserSession.getInstance().setUseStatus(useStatus);//记录下实名认证状态

                        // A positive isTrade skips the identity check. Otherwise status 2 is
                        // required, and any other status shows the status dialog instead of
                        // withdrawing.
                        if (isTrade > 0) {//准予提现
                            // The amount is read from the field again at this moment; unparseable
                            // text shows a toast and gives 0.
                            applyWithdraw(parseAmount(true));
                        } else {
                            if (isAuthPassed(useStatus)) {
                                applyWithdraw(parseAmount(true));
                            } else {
                                dismissProgressDialog();
                                showAuthStatusDialog(useStatus);
                            }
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

    private boolean isAuthPassed(int openStatus) {
        // Status 2 is the only value treated as passed.
        return openStatus == 2;
    }

    private void showAuthStatusDialog(final int openStatus) {
        String message;
        // Status 1 and any unlisted value share the pending message.
        switch (openStatus) {
            case 0://未实名认证
                message = getString(R.string.identity_auth_not_yet);
                break;
            case 1://审核中
                message = getString(R.string.identity_auth_pending);
                break;
            case 3://实名认证失败，重新认证
                message = getString(R.string.identity_auth_fail);
                break;
            default:
                message = getString(R.string.identity_auth_pending);
                break;
        }

        // Only statuses 0 and 3 offer a path to AuthIdentityActivity, and they pass the status
        // along; every other status just closes the dialog.
        if (openStatus == 0 || openStatus == 3) {
            new AlertDialog.AlertDialogBuilder(this).showMessage(message, null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AuthIdentityActivity.start(WithdrawActivity.this, openStatus);
                        }
                    });
        } else {
            new AlertDialog.AlertDialogBuilder(this).showMessage(message, null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }


    private void applyWithdraw(double withdrawAmount) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("outAmount", withdrawAmount);
        // externalId is renewed only after this post's response or error comes back.
        params.put("externalId", externalId);

        RequestBuilder builder = RequestBuilder.create(ApiUrls.buildUrl("/lt-interface/api/fund/withdrawApply"));

        // This activity is given as both listeners, so the result returns through onRequestSuccess
        // or onRequestError instead of an inline callback.
        Request request = builder
                .method(Request.Method.POST)
                .type(new TypeToken<Response<WithDrawResult>>() {
                }.getType())
                .listener((Callbacks.ResponseListener) this)
                .errorListener((Callbacks.ErrorListener) this)
                .params(params)
                .build();
        // Sent through addRequest from the base class, unlike the enqueue calls the other requests
        // here use.
        addRequest(request);
    }


    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
    }

    /**
     * 处理提现结果
     *
     * @param response 提现响应结果
     */
    public void handleWithdrawResult(Response<WithDrawResult> response) {
        // Base handling, closing the dialog opened in checkAndWithdraw and renewing externalId all
        // happen before the outcome is checked, so every answer ends the attempt.
        super.onRequestSuccess(response);
        dismissProgressDialog();
        refreshExternalId();
        if (response != null) {
            if (response.isSuccess()) {
                // On success the result page opens and this screen finishes; if the data is null,
                // neither happens.
                openResultPage(response.getData());
            } else {
                // A server refusal keeps the screen open with its message, and the next confirm
                // sends the new id.
                showAlertDialog(response.getMsg());
            }
        } else {
            // A null response goes through onRequestError, which also dismisses the dialog and renews
            // the id.
            onRequestError(new EmptyDataError(response));
        }
    }

    @Override
    public void onRequestError(VolleyError error) {
        // Renews the id and closes the dialog, then shows the error through a VolleyErrorListener
        // built with true.
        super.onRequestError(error);
        refreshExternalId();
        dismissProgressDialog();
        new VolleyErrorListener(true).onErrorResponse(error);
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("position", 0);
        // CLEAR_TOP closes the activities above an existing MainActivity, which receives position
        // 0.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 打开提现结果页面
     */
    private void openResultPage(WithDrawResult withDrawResult) {
        if (withDrawResult != null) {
            WithdrawResultActivity.start(this, withDrawResult);
            // RESULT_OK goes to the caller after the result page has been launched.
            finishWithResult();
        }
    }

    public void dialCustomerServiceTel(View v) {

        final Uri uri = Uri.parse("tel:" + getString(R.string.customer_service_number));
        final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        // Opens the dialer with the number from customer_service_number without placing the call.
        // The resolveActivity check skips this when no app handles ACTION_DIAL, which avoids
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }


    private void refreshExternalId() {
        // Called after each withdrawal response or error, so the next post carries a new id.
        this.externalId = ClickGuard.createUniqueId();
    }

}
