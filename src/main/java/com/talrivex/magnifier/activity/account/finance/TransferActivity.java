/*
 * Collects a destination account and an amount for a manual transfer and posts them. It works in
 * one of two modes, chosen by the string resource id passed as the TITLE extra:
 * R.string.transfer_remit means bank card, and any other value means the alternate account.
 * TransferAccounts cached in UserSession pre-fill the account field; when none are cached,
 * onCreate fetches them, and handleAccountsResponse stores and applies them. The activity is the
 * text watcher for both fields, and submitTransfer posts through its own RequestBuilder callback,
 * which shows progress and opens the mode's intro screen on success.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.TransferAccounts;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class TransferActivity extends BaseRequestActivity implements TextWatcher {

    /**
     * String resource id that is both the title shown and the mode switch; it is 0 when the extra
     * is absent, which takes the non-bank branches.
     */
    private int title;

    private TextView accountLabel;
    private EditText accountInput;
    private TextView tipView;
    private TextView tipsView;
    private EditText amountInput;
    private Button nextButton;

    /**
     * Receives the account-loading request, whose type token parses Response<TransferAccounts>;
     * the submission in submitTransfer uses its own callback and does not pass through here.
     */
    @Override
    public void onRequestSuccess(Object model) {
        handleAccountsResponse((Response<TransferAccounts>) model);
    }

    public static void start(Context context, int title) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_transfer);
        TransferAccounts transferAccounts = UserSession.getInstance().getTransferAccounts();
        // The fetch is skipped whenever accounts are already cached in the session, so the prefill
        // done in initViews is reused without a network call.
        if (transferAccounts == null) {
            loadTransferAccounts();
        }
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        title = intent.getIntExtra("TITLE", 0);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        accountLabel = (TextView) findViewById(R.id.tv_transfer_account);
        accountInput = (EditText) findViewById(R.id.et_transfer_account);
        // The watcher is attached before the prefill below, so that setText fires
        // afterTextChanged. amountInput and nextButton are assigned before that setText, which the
        // watcher needs.
        accountInput.addTextChangedListener(this);
        amountInput = (EditText) findViewById(R.id.recharge_amount);
        nextButton = (Button) findViewById(R.id.bt_next_step);
        tipView = (TextView) findViewById(R.id.tv_tip);
        tipsView = (TextView) findViewById(R.id.tv_tips);

        TransferAccounts transferAccounts = UserSession.getInstance().getTransferAccounts();
        String tip1AccountLabel;
        // Bank mode sets the label, hint, prefill and tip texts. The other mode only picks the
        // label used in tip1 and the prefill value, and keeps the layout defaults for the rest.
        if (title == R.string.transfer_remit) {
            tip1AccountLabel = getString(R.string.bank_card_number);
            accountLabel.setText(tip1AccountLabel + "    ");
            accountInput.setHint(R.string.enter_bank_card_number);
            if (transferAccounts != null) {
                accountInput.setText(transferAccounts.getBankNumber());
                // Moves the cursor to the end of the pre-filled number.
                accountInput.setSelection(accountInput.getText().length());
            }
            tipView.setText(R.string.tips);
            tipView.setTextColor(getResources().getColor(R.color.brand_primary));
            // The cast requires tipView's parent to be a LinearLayout; gravity here aligns the tip
            // inside that parent.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tipView.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            tipView.setLayoutParams(layoutParams);
            tipsView.setText(R.string.transfer_remit_tips);
        } else {
            tip1AccountLabel = getString(R.string.zfb_account);
            if (transferAccounts != null) {
                accountInput.setText(transferAccounts.getZfbAccount());
            }
        }
        TextView tip1View = (TextView) findViewById(R.id.tv_tip1);
        // transfer_tip1 is a format string, and the chosen account label is its argument.
        tip1View.setText(getString(R.string.transfer_tip1, tip1AccountLabel));

        amountInput.addTextChangedListener(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amountStr = amountInput.getText().toString();
                double amount;
                try {
                    // Unparseable text, such as a lone dot, makes the click return with no
                    // message. Values under 50 show the minimum dialog, so 49.5 is rejected and 50
                    // passes.
                    amount = Double.parseDouble(amountStr);
                } catch (NumberFormatException e) {
                    return;
                }
                if (amount < 50) {
                    new AlertDialog.AlertDialogBuilder(TransferActivity.this).
                            showResWithGravityDefault(R.string.recharge_amount_least);
                    return;
                }

                String transferAccount = accountInput.getText().toString();
                // The parsed double, not the typed text, is what submitTransfer sends as money.
                submitTransfer(transferAccount, amount);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Shared by both fields, so both are read whichever one changed; the button is enabled
        // only when neither field is empty.
        if (amountInput.getText().length() > 0 &&
                accountInput.getText().length() > 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    private void loadTransferAccounts() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", UserSession.getInstance().getToken());
        // The account lookup is a POST carrying only the session token, and this activity is both
        // listener, so results arrive in onRequestSuccess or onRequestError.
        addRequest(RequestBuilder.create(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.ZFB_BANK_NUMBER_INFO_PATH))
                .setMethod(Request.Method.POST)
                .setParams(params)
                .setType(new TypeToken<Response<TransferAccounts>>(){}.getType())
                .setResponseListener(this)
                .setErrorListener(this)
                .build());
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        showProgressDialog();
    }

    public void handleAccountsResponse(Response<TransferAccounts> response) {
        // Calls the base handler directly, because this class's onRequestSuccess forwards here and
        // calling it again would loop.
        super.onRequestSuccess(response);
        dismissProgressDialog();
        // Nothing is cached or filled unless the response is non-null, successful and carries
        // data; a failed lookup leaves the field as it was.
        if (null != response && response.isSuccess()) {
            TransferAccounts transferAccounts = response.getData();
            if (transferAccounts != null) {
                UserSession.getInstance().setTransferAccounts(transferAccounts);
                if (accountInput != null) {
                    // Replaces the field's current text with the mode's account: the bank number
                    // in bank mode, otherwise the alternate account.
                    accountInput.setText(title == R.string.transfer_remit ? transferAccounts.getBankNumber() : transferAccounts.getZfbAccount());
                    accountInput.setSelection(accountInput.getText().length());
                }
            }
        }
    }

    @Override
    public void onRequestError(VolleyError error) {
        super.onRequestError(error);
        // Only dismisses progress; a failed lookup shows no message of its own here.
        dismissProgressDialog();
    }

    /**
     * Starts from the non-bank path and the zfbNumber key and swaps both in bank mode, so the same
     * token and money parameters go to either endpoint.
     */
    private void submitTransfer(String transferAccount, double amount) {
        String url = ApiUrls.LegacyApiPaths.ZFB_TRANSFER_PATH;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("money", amount);
        if (title == R.string.transfer_remit) {
            url = ApiUrls.LegacyApiPaths.BANK_TRANSFER_PATH;
            params.put("bankNumber", transferAccount);
        } else {
            params.put("zfbNumber", transferAccount);
        }
        // Built and executed directly rather than through addRequest, with a callback that
        // supplies the success test, the error conversion, progress display and result handling.
        RequestBuilder.create(ApiUrls.buildUrl(url))
                .setMethod(Request.Method.POST)
                .setType(new TypeToken<Response>(){}.getType())
                .setParams(params)
                .callback(new RequestBuilder.RequestCallback() {
                    @Override
                    public VolleyError buildError(Object response) {
                        return toResponseError((Response) response);
                    }

                    @Override
                    public boolean isSuccessful(Object response) {
                        return isResponseSuccessful((Response) response);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        onTransferSuccess((Response) response);
                    }

                    @Override
                    public void onRequest(Request request) {
                        showProgressDialog();
                    }

                    public void onTransferSuccess(Response response) {
                        dismissProgressDialog();
                        // After progress is dismissed, success opens the intro screen for the
                        // current mode.
                        if (title == R.string.transfer_remit) {
                            BankTransferIntroActivity.start(TransferActivity.this);
                        } else {
                            ZfbTransferIntroActivity.start(TransferActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        dismissProgressDialog();
                        // Non-Volley throwables are wrapped so that VolleyErrorListener, created
                        // with true, receives every failure as a VolleyError.
                        VolleyError error = (e instanceof VolleyError) ? (VolleyError)e : new VolleyError(e);
                        new VolleyErrorListener(true).onError(error);
                    }

                    public boolean isResponseSuccessful(Response response) {
                        // A null response counts as unsuccessful.
                        return response != null ? response.isSuccess() : false;
                    }

                    public VolleyError toResponseError(Response response) {
                        // A non-null response becomes a ResponseError and a null one becomes an
                        // EmptyDataError.
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }
                })
                .execute();
    }
}
