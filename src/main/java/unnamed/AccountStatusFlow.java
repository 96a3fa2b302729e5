/*
 * Guides a signed-in user toward the withdrawal screen through a chain of server checks run
 * against a BaseActivity. start() asks for the phone status, and each success hands its
 * CheckStatus to handleStatus. handleStatus either starts the next check (phone, then real name,
 * then bank card) or opens the screen that supplies the missing step, so each check is only
 * started by the previous one's result. The progress dialog shown when the phone check begins
 * stays up across the chain. It is dismissed in each handleStatus branch that ends the chain and
 * on any check error. confirmPassword() is a separate entry that verifies the password in a dialog
 * and goes to withdrawal on success.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.finance.BankCardManagerActivity;
import com.talrivex.magnifier.activity.account.finance.WithdrawActivity;
import com.talrivex.magnifier.activity.account.profile.VerifyRealnameActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckStatus;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.yy.qihuo.R;

public class AccountStatusFlow {

    /**
     * Host activity that supplies the context for dialogs and intents and owns the progress
     * dialog; it is finished on forced logout.
     */
    private BaseActivity activity;

    public AccountStatusFlow(BaseActivity activity) {
        this.activity = activity;
    }

    public void confirmPassword() {
        new PasswordConfirmDialog(activity, new PasswordConfirmDialog.PasswordConfirmListener() {
            @Override
            public void onVerifyStart() {
            }

            @Override
            public void onVerifySuccess(Response<Integer> response) {
                // Success opens withdrawal. Response code USJ2001 shows a non-dismissable dialog
                // that logs the user out. Any other code, US02102 included, shows the message
                // through showPasswordError.
                if (response.isSuccess()) {
                    goToWithdraw();
                    return;
                }
                if ("US02102".equals(response.getCode())) {
                    showPasswordError(response);
                    return;
                }
                if ("USJ2001".equals(response.getCode())) {
                    showForceLogout(response.getMsg());
                    return;
                }
                showPasswordError(response);
            }

            @Override
            public void onVerifyError(VolleyError error) {
                // Network failures are handed to a VolleyErrorListener built with true; nothing
                // else is shown here.
                new VolleyErrorListener(true).onError(error);
            }
        }).show();
    }

    private void goToWithdraw() {
        // Hides the soft keyboard, using the decor view's window token, before the withdrawal
        // screen opens so it is not left up over it.
        InputViewUtil.hideSoftInput(activity, activity.getWindow().getDecorView().getWindowToken());
        WithdrawActivity.start(activity);
    }

    private void checkTelephone() {
        CheckTelephoneRequest telephoneChecker = new CheckTelephoneRequest();
        telephoneChecker.checkTelephone(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleTelephoneResponse((Response<CheckTelephone>) object);
            }

            @Override
            public void onRequest(Request request) {
                // Only the first check shows the loading dialog; checkRealName and checkBankCard
                // rely on it still being open.
                showLoading();
                // Logs the full request URL with parameters; any request reaching this callback
                // that is not a ParamsRequest makes the cast throw ClassCastException.
                LogUtil.error("TelephoneChecker", ((ParamsRequest) request).buildUrlWithParams());
            }

            public void handleTelephoneResponse(Response<CheckTelephone> response) {
                CheckStatus checkStatus = response.getData();
                handleStatus(checkStatus);
            }

            @Override
            public void onError(VolleyError error) {
                onCheckFailed();
            }
        });
    }

    /**
     * Dispatches on the runtime subtype of the status. For phone and real name, a nonzero status
     * continues the chain and zero stops it on the screen that supplies the missing data. For bank
     * card, nonzero opens withdrawal and zero opens card management. A null status, or any other
     * subtype, matches no branch and nothing is done.
     */
    private void handleStatus(CheckStatus checkStatus) {
        if (checkStatus instanceof CheckTelephone) {
            if (checkStatus.getStatus() != 0) {
                checkRealName();
            } else {
                hideLoading();
                openRegister();
                // Each branch that ends the chain calls cancelAll(), and so does onCheckFailed.
                RequestBuilder.cancelAll();
            }
        } else if (checkStatus instanceof CheckUsername) {
            if (checkStatus.getStatus() != 0) {
                checkBankCard();
            } else {
                hideLoading();
                openVerifyRealname(checkStatus.getStatus());
                RequestBuilder.cancelAll();
            }
        } else if (checkStatus instanceof CheckBankCard) {
            hideLoading();
            if (checkStatus.getStatus() != 0) {
                WithdrawActivity.start(activity);
            } else {
                openBankCardManager(checkStatus.getStatus());
            }
            RequestBuilder.cancelAll();
        }
    }

    /**
     * Only reached from handleStatus when the real-name status is 0, so the status extra is the
     * string "0". The bank extra is added only when the session already holds a CheckBankCard.
     */
    private void openVerifyRealname(int status) {
        Intent intent = new Intent(activity, VerifyRealnameActivity.class);
        intent.putExtra("status", String.valueOf(status));
        CheckBankCard checkBankCard = UserSession.getInstance().getCheckBankCard();
        if (checkBankCard != null) {
            intent.putExtra("EXTRA_BANK_STATU", String.valueOf(checkBankCard.getStatus()));
        }
        intent.putExtra("EXTRA_USER_ACTION", 0);
        activity.startActivity(intent);
    }

    /**
     * Only called with bank status 0, so EXTRA_BANK_STATU is "0" here.
     */
    private void openBankCardManager(int status) {
        Intent intent = new Intent(activity, BankCardManagerActivity.class);
        intent.putExtra("EXTRA_BANK_STATU", String.valueOf(status));
        intent.putExtra("EXTRA_USER_ACTION", 0);
        activity.startActivity(intent);
    }

    private void showPasswordError(Response<Integer> response) {
        String message = response.getMsg();
        // When the response carries data equal to 1, the server message is replaced by
        // pwd_error_times_left formatted with that number; otherwise getMsg() is shown as is. The
        // button's click listener is empty.
        if (response.hasData() && response.getData() == 1) {
            message = activity.getString(R.string.pwd_error_times_left, response.getData());
        }
        new AlertDialog.AlertDialogBuilder(activity).showMessage(message, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    private void showForceLogout(String message) {
        // Back and outside touches cannot cancel this dialog, so the only way out is the button,
        // which runs logout().
        new AlertDialog.AlertDialogBuilder(activity).setCancelable(false).setCanceledOnTouchOutside(false).showMessage(message, "去登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
    }

    private void checkRealName() {
        CheckUsernameRequest realNameChecker = new CheckUsernameRequest();
        realNameChecker.checkUsername(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleRealNameResponse((Response<CheckUsername>) object);
            }

            @Override
            public void onRequest(Request request) {
                LogUtil.error("RealNameChecker", ((ParamsRequest) request).buildUrlWithParams());
            }

            public void handleRealNameResponse(Response<CheckUsername> response) {
                CheckStatus checkTelephone = response.getData();
                handleStatus(checkTelephone);
            }

            @Override
            public void onError(VolleyError error) {
                onCheckFailed();
            }
        });
    }

    /**
     * Shared failure path for all three checks: closes the loading dialog and cancels pending
     * requests so the chain stops.
     */
    private void onCheckFailed() {
        hideLoading();
        RequestBuilder.cancelAll();
    }

    private void checkBankCard() {
        CheckBankCardRequest checkBankCardRequest = new CheckBankCardRequest();
        checkBankCardRequest.checkBankCard(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleBankCardResponse((Response<CheckBankCard>) object);
            }

            @Override
            public void onRequest(Request request) {
                LogUtil.error("BankCardChecker", ((ParamsRequest) request).buildUrlWithParams());
            }

            public void handleBankCardResponse(Response<CheckBankCard> response) {
                CheckStatus checkTelephone = response.getData();
                handleStatus(checkTelephone);
            }

            @Override
            public void onError(VolleyError error) {
                onCheckFailed();
            }
        });
    }

    private void openRegister() {
        RegisterActivity.startBindPhone(activity);
    }

    /**
     * Clears the stored session, finishes this activity, broadcasts the logout action, then opens
     * login. finish() only schedules the end of the activity, so it can still serve as the context
     * for the last two calls.
     */
    private void logout() {
        UserSession.getInstance().clearSession();
        activity.finish();
        activity.sendBroadcast(new Intent("com.talrivex.magnifier.action.logout"));
        LoginActivity.start(activity);
    }

    private void showLoading() {
        activity.showProgressDialog();
    }

    private void hideLoading() {
        activity.dismissProgressDialog();
    }

    /**
     * Runs the status checks (phone, real name, bank card) that lead to the withdrawal screen.
     */
    public void start() {
        // Only the phone check starts here; the real-name and bank-card checks are chained from
        // handleStatus.
        checkTelephone();
    }
}
