/*
 * Shows the user's withdrawable and frozen balances above a paged funds-flow list, and gates
 * withdrawal behind a password check followed by a chain of account checks. Balances come from the
 * finances cached in UserSession and are fetched when missing. The list loads ten rows per page
 * through a shared params map: pull-down reloads page 1 and pull-up appends the next page. After
 * the password is verified, the telephone, username and bank-card checks run in turn; the first
 * with status 0 sends the user to the screen that completes it, and passing all three opens
 * WithdrawActivity.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.profile.VerifyRealnameActivity;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckStatus;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.model.newmodel.finance.FundsFlow;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.volley.JsonParseError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.CheckBankCardRequest;
import unnamed.CheckTelephoneRequest;
import unnamed.CheckUsernameRequest;
import unnamed.FundsFlowAdapter;
import unnamed.GsonRequest;
import unnamed.PasswordConfirmDialog;
import unnamed.PriceFormatter;
import unnamed.RequestBuilder;
import unnamed.ResultCallback;
import unnamed.UserFinancesRequest;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class BalanceActivity extends BaseRequestActivity {

    private TextView allowWithdrawAmount;
    private TextView freezeAmountView;
    private Button withdrawButton;
    private Button rechargeButton;
    /**
     * Shared by every funds-flow request: initData sets pageSize to 10 once, and each load
     * overwrites the token and pageNo before sending.
     */
    private Map<String, Object> params;

    /**
     * The page being shown or requested: reset to 1 on pull-down and on refresh, incremented on
     * pull-up, and stepped back on error.
     */
    private int pageNo;
    private List<FundsFlow> fundsFlows;
    private FundsFlowAdapter fundsAdapter;
    private PullToRefreshListView listView;
    /**
     * Snapshot of the session finances taken at the last refreshBalance; onStart compares it with
     * the session to detect a changed withdrawable amount.
     */
    private UserFinances userFinances;
    /**
     * These three start from the UserSession cache and are filled by the prefetch callbacks in
     * initData; completeIfAllChecked uses whether they are null to decide when all prefetches are
     * done.
     */
    private CheckTelephone telephoneStatus;
    private CheckUsername usernameStatus;
    private CheckBankCard bankCardStatus;

    public static void start(Context context) {
        Intent intent = new Intent(context, BalanceActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动页面并更新资金信息
     */
    public static void startAndRefresh(Context context) {
        Intent intent1 = new Intent(context, BalanceActivity.class);
        // The UPDATE extra is what onNewIntent looks for before it reloads the balances and page 1
        // of the list.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.putExtra("UPDATE", true);
        context.startActivity(intent1);
    }

    @Override
    public void onResponse(Object response) {
        // Every response delivered here is cast to a funds-flow page, the type that loadFundsFlow
        // requests.
        onFundsLoaded((Response<List<FundsFlow>>) response);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData runs first because initViews attaches the adapter it creates, and loadFundsFlow
        // writes into the params map it builds.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_balance);
        loadFundsFlow(1);


    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
        fundsFlows = new ArrayList<>();
        fundsAdapter = new FundsFlowAdapter(this, fundsFlows);
        pageNo = 1;

        params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("pageNo", pageNo);
        params.put("pageSize", 10);

        // A check is fetched only when the session has no cached value. Each fetch shows the
        // progress dialog, which closes when the last outstanding check arrives or when any one
        // fails.
        telephoneStatus = UserSession.getInstance().getCheckTelephone();
        if (telephoneStatus == null) {
            new CheckTelephoneRequest().checkTelephone(new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    onTelephoneLoaded((Response<CheckTelephone>) response);
                }

                @Override
                public void onRequest(Request request) {
                    showProgressDialog();
                }

                public void onTelephoneLoaded(Response<CheckTelephone> response) {
                    // The field is set before completeIfAllChecked so that the prefetch callbacks
                    // still running see this check as done.
                    telephoneStatus = response.getData();
                    completeIfAllChecked(response.getData());
                }

                @Override
                public void onError(VolleyError error) {
                    onCheckFailed();
                }

            });
        }

        usernameStatus = UserSession.getInstance().getCheckUsername();
        if (usernameStatus == null) {
            new CheckUsernameRequest().checkUsername(new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    onUsernameLoaded((Response<CheckUsername>) response);
                }

                @Override
                public void onRequest(Request request) {
                    showProgressDialog();
                }


                public void onUsernameLoaded(Response<CheckUsername> response) {
                    usernameStatus = response.getData();
                    completeIfAllChecked(response.getData());
                }

                @Override
                public void onError(VolleyError error) {
                    onCheckFailed();
                }

            });
        }

        bankCardStatus = UserSession.getInstance().getCheckBankCard();
        if (bankCardStatus == null) {
            new CheckBankCardRequest().checkBankCard(new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    onBankCardLoaded((Response<CheckBankCard>) response);
                }

                @Override
                public void onRequest(Request request) {
                    showProgressDialog();
                }


                public void onBankCardLoaded(Response<CheckBankCard> response) {
                    bankCardStatus = response.getData();
                    completeIfAllChecked(response.getData());
                }

                @Override
                public void onError(VolleyError error) {
                    onCheckFailed();
                }
            });
        }


    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        allowWithdrawAmount = (TextView) findViewById(R.id.allow_withdraw_amount);
        freezeAmountView = (TextView) findViewById(R.id.freeze_amount);
        withdrawButton = (Button) findViewById(R.id.withdraw);
        rechargeButton = (Button) findViewById(R.id.recharge);

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setAdapter(fundsAdapter);
        // BOTH enables pull-down and pull-up, and each gesture reloads or extends the list through
        // loadFundsFlow.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                loadFundsFlow(pageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests the next page; if that fails, onRequestError steps pageNo back
                // so the next pull-up asks for the same page again.
                pageNo++;
                loadFundsFlow(pageNo);
            }
        });

        // Called after the views are found so the balance texts can be filled; it also records
        // userFinances for the onStart comparison.
        refreshBalance();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only an intent with UPDATE set to true triggers the reload; other new intents are
        // ignored.
        if (intent.hasExtra("UPDATE") && intent.getBooleanExtra("UPDATE", false)) {
            loadUserFinances();
            reloadFundsFirstPage();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //资金信息有变化时更新UI
        UserFinances currentFinance = UserSession.getInstance().getUserFinances();
        // Refreshes only when both snapshots exist and the withdrawable amount differs, for
        // example 100.00 kept here and 80.00 now in the session; on the first start the snapshot
        // was just read from the session, so the two match.
        if (userFinances != null && currentFinance != null && !userFinances.getCurDrawAmt().equals(currentFinance.getCurDrawAmt())) {
            refreshBalance();
            reloadFundsFirstPage();
        }
    }

    private void loadUserFinances() {
        new UserFinancesRequest().fetchUserFinances(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                onUserFinancesLoaded((Response<UserFinances>) response);
            }

            @Override
            public void onRequest(Request request) {
                showProgressDialog();
            }

            // The success handler does not use this response directly; refreshBalance reads the
            // finances from UserSession again.
            public void onUserFinancesLoaded(Response<UserFinances> response) {
                refreshBalance();
                dismissProgressDialog();
            }

            @Override
            public void onError(VolleyError error) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 刷新资金信息
     */
    private void refreshBalance() {
        // Returns without doing anything when there is no session instance.
        if (UserSession.getInstance() == null) {
            return;
        }
        userFinances = UserSession.getInstance().getUserFinances();
        // With no cached finances it fetches them instead, and the fetch's success handler calls
        // back into this method. Each amount is written only when it is present, its formatted
        // text is non-empty and its view is bound.
        if (userFinances != null) {
            if (userFinances.getCurDrawAmt() != null) {
                String amount = PriceFormatter.formatTwoDecimals(userFinances.getCurDrawAmt());
                if (!TextUtils.isEmpty(amount) && allowWithdrawAmount != null) {
                    allowWithdrawAmount.setText(amount);
                }
            }

            if (userFinances.getHoldCashFund() != null) {
                String freeze = PriceFormatter.formatTwoDecimals(userFinances.getHoldCashFund());
                if (!TextUtils.isEmpty(freeze) && freezeAmountView != null) {
                    freezeAmountView.setText(freeze);
                }
            }
        } else {
            loadUserFinances();
        }
    }


    public void withdraw(View view) {
        // Opens the password dialog; only after the password verifies does the account-check chain
        // decide where the user goes.
        new PasswordConfirmDialog(this, new PasswordConfirmDialog.PasswordConfirmListener() {
            @Override
            public void onVerifyStart() {
                showProgressDialog();
            }

            @Override
            public void onVerifySuccess(Response<Integer> response) {
                // Every parsed answer arrives here; a refused password takes the error path.
                if (!response.isSuccess()) {
                    // An unsuccessful response is wrapped in a ResponseError so it goes through
                    // the same failure handling below.
                    onVerifyError(new ResponseError(response));
                    return;
                }
                reloadAfterWithdraw();
            }

            @Override
            public void onVerifyError(VolleyError error) {
                dismissProgressDialog();
                //请求失败，处理未预期错误
                if (error instanceof ResponseError) {
                    ResponseError responseError = ((ResponseError) error);
                    // A ResponseError without a message falls back to the generic error listener;
                    // one with a message shows the server's reply in a dialog.
                    if (TextUtils.isEmpty(responseError.getMessage())) {
                        new VolleyErrorListener(true).onError(responseError);
                    } else {
                        showWithdrawResult(responseError.getResponse());
                    }
                } else if (error instanceof VolleyError) {
                    new VolleyErrorListener(true).onError(error);
                }
            }
        }).show();
    }

    private void showWithdrawResult(final Response<Integer> response) {
        new AlertDialog.AlertDialogBuilder(this).showMessage(response.getMsg(), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the data is null or below 2, the dialog just closes; when it is 2 or more,
                // for example 3, this screen finishes and the user is logged out.
                if (response.getData() == null || response.getData() < 2) {
                    return;
                }
                //退出当前账号
                finish();
                logout();
            }
        });
    }

    private void logout() {
        // The session is cleared before the login screen is opened.
        UserSession.getInstance().clearSession();
        LoginActivity.start(this);
    }


    public void recharge(View view) {
        RechargeWayActivity.start(this);
    }

    private void reloadAfterWithdraw() {
        // Pending requests are cancelled through RequestBuilder before the chain starts at the
        // telephone check.
        resetStatus();
        checkTelephoneStatus();
    }

    private void checkTelephoneStatus() {
        new CheckTelephoneRequest().checkTelephone(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                onTelephoneChecked((Response<CheckTelephone>) response);
            }

            @Override
            public void onRequest(Request request) {
                showProgressDialog();
            }


            public void onTelephoneChecked(Response<CheckTelephone> response) {
                handleCheckResult(response.getData());
            }

            @Override
            public void onError(VolleyError error) {
                onCheckFailedAndLoad();
            }


        });
    }

    private void checkUsernameStatus() {
        new CheckUsernameRequest().checkUsername(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                onUsernameChecked((Response<CheckUsername>) response);
            }

            // No dialog is shown here: the telephone step already showed it, and it stays up
            // through the rest of the chain.
            @Override
            public void onRequest(Request request) {

            }


            public void onUsernameChecked(Response<CheckUsername> response) {
                handleCheckResult(response.getData());
            }

            @Override
            public void onError(VolleyError error) {
                onCheckFailedAndLoad();
            }
        });
    }

    private void checkBankCardStatus() {
        new CheckBankCardRequest().checkBankCard(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                onBankCardChecked((Response<CheckBankCard>) response);
            }

            @Override
            public void onRequest(Request request) {

            }

            public void onBankCardChecked(Response<CheckBankCard> response) {
                handleCheckResult( response.getData());
            }

            @Override
            public void onError(VolleyError error) {
                onCheckFailedAndLoad();
            }
        });
    }
    /**
     * Each prefetch passes its own type, and the dialog closes only when the other two statuses
     * are also non-null. For example, with telephone and username cached and the bank card
     * missing, the bank-card reply finds both others set and closes the dialog.
     */
    private void completeIfAllChecked(CheckStatus checkStatus){
        if (checkStatus instanceof CheckTelephone ) {
            if (usernameStatus!=null&&bankCardStatus!=null){
                dismissProgressDialog();
                RequestBuilder.notifyRequestComplete();
            }
        } else if (checkStatus instanceof CheckUsername) {
            if (telephoneStatus!=null&&bankCardStatus!=null){
                dismissProgressDialog();
                RequestBuilder.notifyRequestComplete();
            }
        } else if (checkStatus instanceof CheckBankCard) {
            if (telephoneStatus!=null&&usernameStatus!=null){
                dismissProgressDialog();
                RequestBuilder.notifyRequestComplete();
            }
        }
    }
    private void onCheckFailed() {
        dismissProgressDialog();
        RequestBuilder.notifyRequestComplete();
    }
    /**
     * Status 0 means the step is not satisfied and redirects to the screen that fixes it. Any
     * other value moves on to the next check. Every path that ends the chain dismisses the dialog
     * and calls RequestBuilder.notifyRequestComplete.
     */
    private void handleCheckResult( CheckStatus checkStatus) {

        // A null status matches none of the branches, so nothing runs and the chain stops there.
        if (checkStatus instanceof CheckTelephone ) {
            if (checkStatus.getStatus() != 0) {
                checkUsernameStatus();
            } else {
                dismissProgressDialog();
                goToRegister();
                RequestBuilder.notifyRequestComplete();
            }
        } else if (checkStatus instanceof CheckUsername) {
            if (checkStatus.getStatus() != 0) {
                checkBankCardStatus();
            }else {
                dismissProgressDialog();
                goToVerifyRealname(checkStatus.getStatus());
                RequestBuilder.notifyRequestComplete();
            }
        }else if (checkStatus instanceof CheckBankCard){
            // The bank card is the last step, so the dialog closes whatever its status is.
            dismissProgressDialog();
            if (checkStatus.getStatus() != 0) {
                // Passing all three checks opens WithdrawActivity, and the funds list is also
                // loaded if it is still empty.
                WithdrawActivity.start(this);
                loadFundsIfEmpty();
            }else {
                goToBankCardManager(checkStatus.getStatus());
            }
            RequestBuilder.notifyRequestComplete();
        }
    }

    /**
     * Used when any chained check fails on the network: it closes the dialog and still fills an
     * empty funds list.
     */
    private void onCheckFailedAndLoad() {
        dismissProgressDialog();
        loadFundsIfEmpty();
        RequestBuilder.notifyRequestComplete();
    }

    private void resetStatus() {
        RequestBuilder.cancelAll();
    }


    private void loadFundsIfEmpty() {
        // Requests page 1 only while the list has no rows, so pages already shown are not
        // reloaded.
        if (fundsFlows.isEmpty()) {
            loadFundsFlow(1);
        }
    }

    private void goToRegister() {
        RegisterActivity.startBindPhone(this);
    }

    private void goToVerifyRealname(int status) {
        Intent intent = new Intent(this, VerifyRealnameActivity.class);
        // The status is passed as a string; the cached bank-card status is added only when the
        // session holds one.
        intent.putExtra("status", String.valueOf(status));
        CheckBankCard cachedBankCard = UserSession.getInstance().getCheckBankCard();
        if (cachedBankCard != null) {
            intent.putExtra("EXTRA_BANK_STATU", String.valueOf(cachedBankCard.getStatus()));
        }
        intent.putExtra("EXTRA_USER_ACTION", 0);
        startActivity(intent);
    }


    private void goToBankCardManager(int status) {
        Intent intent = new Intent(this, BankCardManagerActivity.class);
        intent.putExtra("EXTRA_BANK_STATU", String.valueOf(status));
        intent.putExtra("EXTRA_USER_ACTION", 0);
        startActivity(intent);
    }

    private void loadFundsFlow(int pageNo) {
        // The token is read from the session on every call instead of being kept from initData.
        params.put("token", UserSession.getInstance().getToken());
        params.put("pageNo", pageNo);
        TypeToken<Response<List<FundsFlow>>> typeToken = new TypeToken<Response<List<FundsFlow>>>() {
        };
        GsonRequest<Response<List<FundsFlow>>> gsonRequest = new GsonRequest(Request.Method.POST, ApiUrls.getBaseUrl() + ApiUrls
                .LegacyApiPaths.FINANCY_FLOW_LIST_PATH, params, typeToken.getType(), this, this);

        addRequest(gsonRequest);
    }

    private void reloadFundsFirstPage() {
        pageNo = 1;
        loadFundsFlow(pageNo);
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
    }

    @Override
    public void onRequestError(VolleyError error) {
        super.onRequestError(error);
        listView.onRefreshComplete();
        // Undoes the increment of a failed pull-up, and page 1 is never lowered. For example, if
        // page 3 fails, pageNo returns to 2.
        if (pageNo > 1) {
            pageNo--;
        }
        if (error instanceof JsonParseError) {
        }
    }

    public void onFundsLoaded(Response<List<FundsFlow>> response) {
        // super.onResponse sends the call to the base class instead of back into this class's
        // onResponse override. The refresh indicator is stopped before anything else, even for a
        // null response.
        super.onResponse(response);
        listView.onRefreshComplete();
        if (response == null) {
            return;
        }
        if (response.isSuccess()) {
            // Page 1 replaces the rows and later pages are appended; a response that is not
            // successful leaves the rows as they were.
            if (pageNo == 1) {
                fundsFlows.clear();
            }
            fundsFlows.addAll(response.getData());
            fundsAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
