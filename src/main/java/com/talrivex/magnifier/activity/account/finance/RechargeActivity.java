/*
 * Lets a logged-in user enter a recharge amount, accept an agreement and post the amount to the
 * top-up endpoint, then reacts to the outcome. initViews wires the amount field, agreement
 * checkbox and confirm button so the button is enabled only while the field is non-empty and the
 * box is checked. The click passes the trimmed text to submitRecharge, which enforces a minimum of
 * 50 before queuing a POST through the base class. onRequestStart, handleRechargeResponse and
 * onRequestError show and dismiss a progress dialog around that request. A result for
 * REQUEST_CODE_RECHARGE either finishes with RESULT_OK and opens the balance screen, or offers a
 * dialog of help options.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.setting.FeedbackActivity;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.DecimalDigitsInputFilter;
import unnamed.GsonRequest;
import unnamed.InputViewUtil;
import unnamed.ToastHelper;
import unnamed.UserSession;

public class RechargeActivity extends BaseRequestActivity {

    /**
     * Request code used by startForResult when launching this screen and checked by
     * onActivityResult here.
     */
    public static final int REQUEST_CODE_RECHARGE = 2004;

    private EditText amountInput;
    private Button confirmButton;
    private CheckBox agreementBox;

    /**
     * Base-class success callback for the request built in submitRecharge; the cast relies on the
     * model having been parsed with the Response<String> TypeToken used there.
     */
    @Override
    public void onRequestSuccess(Object model) {
        handleRechargeResponse((Response<String>) model);
    }

    /**
     * Launches the screen only when isLoggedIn holds; otherwise it returns with no feedback, so
     * the caller never gets a result.
     */
    public static void startForResult(Activity activity) {
        if (!isLoggedIn()) {
            return;
        }
        Intent intent = new Intent(activity, RechargeActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_RECHARGE);
    }

    /**
     * A non-empty telephone copy in the user session counts as logged in; an empty or null value
     * counts as logged out.
     */
    private static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserSession.getInstance().getTelephoneCopy());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_recharge);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        //set clear button
        final View clearBtn = findViewById(R.id.clear);
        // The null check is needed because amountInput is assigned after this listener is set.
        // Clearing goes through setText, so the text watcher below also runs and disables the
        // confirm button.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountInput != null)
                    amountInput.setText("");
            }
        });
        amountInput = (EditText) findViewById(R.id.recharge_amount);
        // setFilters replaces any filters set in the layout, so this DecimalDigitsInputFilter
        // built with 2 is the only filter on typed input.
        amountInput.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2)});
        // The watcher reads confirmButton and agreementBox, which are assigned further down in
        // this method, so it relies on no text change happening before initViews returns.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                InputViewUtil.updateClearButton(amountInput, clearBtn);
                // Enablement rule shared with the checkbox listener: a non-empty amount enables
                // the button only if the agreement is checked, and an empty amount always disables
                // it.
                if (editable.length() > 0) {
                    confirmButton.setEnabled(agreementBox.isChecked());
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        // The clear button is recomputed on focus changes as well as on text changes, so its state
        // follows both.
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputViewUtil.updateClearButton(amountInput, clearBtn);
            }
        });

        confirmButton = (Button)findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped from the value that is both parsed and
                // posted.
                String amount = amountInput.getText().toString().trim();
                submitRecharge(amount);
            }
        });

        agreementBox = (CheckBox) findViewById(R.id.cb_agreement);
        agreementBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Applies the same rule from the checkbox side: unchecking always disables, and
                // checking enables only when the amount is non-empty.
                if(!checked){
                    confirmButton.setEnabled(false);
                }else{
                    String inputAmount = amountInput.getText().toString();
                    if (inputAmount.length() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Parsing is used only for the minimum check; the original string, not the parsed double, is
     * sent as amt.
     */
    private void submitRecharge(String amount){
        double amountNum;
        try {
            amountNum = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            // Unparseable text is treated as 0 so it falls into the below-minimum branch; for
            // example, an empty string or a lone dot gives 0 and shows the minimum-amount dialog.
            amountNum = 0;
        }
        // Values under 50 are rejected and no request is queued. For example, 49.99 shows the
        // dialog, while 50 or 50.00 passes.
        if (amountNum < 50) {
            new AlertDialog.AlertDialogBuilder(this).
                    showResWithGravityDefault(R.string.recharge_amount_least);
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("amt", amount);
        String rechargeApiUrl = ApiUrls.getBaseUrl() + ApiUrls.LegacyApiPaths.TOP_UP_PATH;
        // The TypeToken keeps the generic type so the body is parsed as Response<String>, the type
        // onRequestSuccess casts to.
        Type responseType = new TypeToken<Response<String>>(){}.getType();
        GsonRequest request = new GsonRequest(Request.Method.POST, rechargeApiUrl,
                params, responseType, this, this);
        // This activity is both the success and the error listener, so the outcome arrives in
        // onRequestSuccess or onRequestError.
        addRequest(request);
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        // Progress is shown when the request starts and is dismissed in both the success and the
        // error paths.
        showProgressDialog();
    }

    public void handleRechargeResponse(Response<String> response) {
        // Calls the base handler directly, because this class's own onRequestSuccess forwards here
        // and calling it again would loop.
        super.onRequestSuccess(response);
        dismissProgressDialog();
        // A successful response shows nothing and leaves the screen open. Only a non-success
        // response shows its server message, and a null response shows a fixed failure message.
        if (null != response) {
            if (!response.isSuccess()) {
                ToastHelper.showGravityToast(response.getMsg());
            }
        } else {
            ToastHelper.showGravityToast("充值失败");
        }
    }

    @Override
    public void onRequestError(VolleyError error) {
        super.onRequestError(error);
        dismissProgressDialog();
        // Network or parse failures show the same fixed failure message as a null response.
        ToastHelper.showGravityToast("充值失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying REQUEST_CODE_RECHARGE are handled. OK finishes this screen with
        // RESULT_OK and opens the balance screen, CANCELED asks the user through
        // showRechargeResultDialog whether the recharge went through, and other result codes are
        // ignored.
        if (REQUEST_CODE_RECHARGE == requestCode) {
            if (resultCode == RESULT_OK) {
                finishWithSuccess();
                BalanceActivity.startAndRefresh(this);
            }
            else if (resultCode == RESULT_CANCELED) {
                showRechargeResultDialog();
            }
        }
    }

    private void finishWithSuccess() {
        // The result is set before finish so that the activity that called startForResult receives
        // RESULT_OK.
        this.setResult(RESULT_OK);
        finish();
    }

    /**
     * Builds the dialog content in code: a title, then three rows separated by 1dp dividers
     * (feedback entry, service phone, FAQ), inside a vertical layout padded 15dp at the top and
     * bottom.
     */
    private void showRechargeResultDialog() {
        int titleTextSize = 16;
        int normalTextSize = 15;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LinearLayout rechargeResultLayout = new LinearLayout(this);
        rechargeResultLayout.setOrientation(LinearLayout.VERTICAL);
        rechargeResultLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rechargeResultLayout.setLayoutParams(new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // applyDimension converts dp to pixels using the display density, and the cast truncates;
        // at density 2.0, 15dp becomes 30px and the 10dp margin below becomes 20px.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
        rechargeResultLayout.setPadding(0, padding, 0, padding);

        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        int lineHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        // A single LayoutParams instance is shared by all three dividers, so a change to it
        // changes every divider.
        LinearLayout.LayoutParams lineParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
        View lineView = new View(this);
        lineView.setBackgroundColor(getResources().getColor(R.color.split_line));
        lineView.setLayoutParams(lineParams);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.bottomMargin = margin;
        TextView titleView = new TextView(this);
        titleView.setText("是否充值成功？");
        titleView.setTextColor(getResources().getColor(R.color.brand_primary));
        // setTextSize with a plain number uses sp units, so 16 and 15 scale with the user's
        // font-size setting.
        titleView.setTextSize(titleTextSize);
        titleView.setLayoutParams(contentParams);
        rechargeResultLayout.addView(titleView);
        rechargeResultLayout.addView(lineView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView hotLineView = new TextView(this);
        hotLineView.setPadding(0, margin, 0, margin);
        hotLineView.setText("联系在线客服");
        hotLineView.setTextSize(normalTextSize);
        hotLineView.setLayoutParams(layoutParams);
        hotLineView.setGravity(Gravity.CENTER);
        rechargeResultLayout.addView(hotLineView);
        View lineView2 = new View(this);
        lineView2.setBackgroundColor(getResources().getColor(R.color.split_line));
        lineView2.setLayoutParams(lineParams);
        rechargeResultLayout.addView(lineView2);
        TextView phoneView = new TextView(this);
        phoneView.setPadding(0, margin, 0, margin);
        phoneView.setText(getString(R.string.customer_service_tel_2));
        phoneView.setTextSize(normalTextSize);
        phoneView.setLayoutParams(layoutParams);
        phoneView.setGravity(Gravity.CENTER);
        rechargeResultLayout.addView(phoneView);
        View lineView3 = new View(this);
        lineView3.setBackgroundColor(getResources().getColor(R.color.split_line));
        lineView3.setLayoutParams(lineParams);
        rechargeResultLayout.addView(lineView3);

        // The dialog is created further down, so this listener holds null: its inherited dismiss
        // step does nothing, and the click only opens the dialer.
        phoneView.setOnClickListener(new DialogDismissListener(null) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                callCustomerService();
            }
        });

        TextView faqView = new TextView(this);
        faqView.setPadding(0, margin, 0, 0);
        faqView.setText("查看常见问题");
        faqView.setTextSize(normalTextSize);
        faqView.setLayoutParams(layoutParams);
        faqView.setGravity(Gravity.CENTER);
        rechargeResultLayout.addView(faqView);

        AlertDialog dialog = new AlertDialog.AlertDialogBuilder(this)
                .setCustomView(rechargeResultLayout)
                .setPositiveButton("充值成功", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive choice closes the dialog and then acts like Back, leaving
                        // the screen.
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .setNegativeButton("再次尝试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative choice only closes the dialog and stays on the screen so
                        // the user can submit again.
                        dialog.dismiss();
                    }
                })
                .create();

        // These listeners are attached after create() because they need the dialog reference to
        // dismiss it before acting.
        hotLineView.setOnClickListener(new DialogDismissListener(dialog) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                FeedbackActivity.start(RechargeActivity.this);
            }
        });
        faqView.setOnClickListener(new DialogDismissListener(dialog) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
        dialog.show();
    }

    /**
     * Click listener that dismisses the given dialog when it is non-null; subclasses call
     * super.onClick first, so the dialog closes before their own action runs.
     */
    class DialogDismissListener implements View.OnClickListener {
        AlertDialog dialog;
        public DialogDismissListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public void viewProtocol(View v) {
        ((TextView)v).getText().toString();
    }

    public void callCustomerService() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. The
        // resolveActivity check skips startActivity when no app can handle the intent, avoiding
        // ActivityNotFoundException.
        Uri uri = Uri.parse("tel:" + getString(R.string.customer_service_number));
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void openAliPay(View v) {
        String aliPayPkgName = "com.eg.android.AlipayGphone";
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, and in that case the click does nothing.
        Intent intent = getPackageManager().getLaunchIntentForPackage(aliPayPkgName);
        if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void openBankList(View v) {
        BankListActivity.start(this);
    }

}
