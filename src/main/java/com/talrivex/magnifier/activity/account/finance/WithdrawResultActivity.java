/*
 * Confirms a submitted withdrawal: it reads the WithDrawResult passed in through start, shows the
 * amount, received amount, fee, name and bank, and asks the server when the money will arrive.
 * That request goes through the base class's addRequest with this activity as both listeners. Its
 * callbacks therefore land in onRequestStart, onRequestSuccess and onRequestError, and
 * handleDoneDateResponse stores the returned titles. Those titles feed both the date line on
 * screen and the arrival-time dialog. Leaving by back, by the dialog button or by finshActivity
 * posts "reload" on the default EventBus.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.DoneDateTitles;
import com.talrivex.magnifier.model.newmodel.finance.WithDrawResult;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.RequestBuilder;
import org.greenrobot.eventbus.EventBus;
import unnamed.TextHelper;
import unnamed.UserSession;

public class WithdrawResultActivity extends BaseRequestActivity {
    private WithDrawResult withDrawResult;
    /**
     * Arrival-time titles from the last successful response; it stays null until then, which
     * fetchIntoTime checks.
     */
    DoneDateTitles doneDateTitles;

    /**
     * 处理入账时间请求的响应
     */
    @Override
    public void onRequestSuccess(Object response) {
        // Every success here is treated as the done-date reply, since requestDoneDate holds the
        // only addRequest call in this class.
        Response doneDateTitleResponse = (Response<DoneDateTitles>) response;
        handleDoneDateResponse(doneDateTitleResponse);

    }

    /**
     * Puts the result under the key WITH_DRAW_RESULT, the key parserIntent reads back, so
     * WithDrawResult has to be Serializable.
     */
    public static void start(Context context, WithDrawResult withDrawResult) {
        Intent starter = new Intent(context, WithdrawResultActivity.class);
        starter.putExtra("WITH_DRAW_RESULT", withDrawResult);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: parserIntent must set withDrawResult before initViews fills the labels
        // and before requestDoneDate reads its id.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_takecash_result);

        requestDoneDate();
    }


    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        withDrawResult = (WithDrawResult) intent.getSerializableExtra("WITH_DRAW_RESULT");

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);

        titleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View view) {
                // The title bar's button opens the withdrawal history list.
                startActivity(new Intent(WithdrawResultActivity.this, WithdrawRecordActivity.class));
            }
        });

        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View view) {
                // Routes the title bar's back arrow through onBackPressed so it also posts the
                // reload event.
                WithdrawResultActivity.this.onBackPressed();
            }
        });

        // Labels are filled only when a result was passed. Amounts go through formatPriceWithYuan,
        // while name and bank are set as given.
        if (withDrawResult != null) {
            ((TextView) findViewById(R.id.withdraw_amount)).setText(TextHelper.formatPriceWithYuan(withDrawResult.getInOutAmt()));
            ((TextView) findViewById(R.id.receive_amount)).setText(TextHelper.formatPriceWithYuan(withDrawResult.getFactAmt()));
            ((TextView) findViewById(R.id.fee)).setText(TextHelper.formatPriceWithYuan(withDrawResult.getFactTax()));
            ((TextView) findViewById(R.id.name)).setText(withDrawResult.getUserName());
            ((TextView) findViewById(R.id.bank_name)).setText(withDrawResult.getBank());
        }
    }

    @Override
    public void onBackPressed() {
        // Posted before the default back handling so EventBus subscribers can refresh as this
        // screen closes.
        EventBus.getDefault().post("reload");
        super.onBackPressed();
    }

    /**
     * Takes a View so it can serve as a click handler; it does nothing until the done-date
     * response has set doneDateTitles.
     */
    public void fetchIntoTime(View view) {
        if (doneDateTitles != null)
            showIntoTimeDialog(doneDateTitles.getMainTitle(), doneDateTitles.getSubTitle());
    }

    /**
     * 获取入账时间
     */
    private void requestDoneDate() {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("token", UserSession.getInstance().getToken());
        // The withdrawal's id is sent as ioId, the same parameter name the cancel request in the
        // history screen uses.
        p.put("ioId", withDrawResult.getId());
        addRequest(RequestBuilder.create(ApiUrls.buildUrl("/lt-interface/api/fund/getWithdrawDoneDate"))
                .setMethod(Request.Method.POST)
                .setParams(p)
                .setType(new TypeToken<Response<DoneDateTitles>>() {
                }.getType())
                .setSuccessListener(this)
                .setErrorListener(this)
                .build());
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        // Paired with dismissProgressDialog in both the success and error handlers.
        showProgressDialog();

    }

    /**
     * 处理入账时间响应
     */
    public void handleDoneDateResponse(Response<DoneDateTitles> response) {
        // Lets the base class see the response first, then closes the dialog. Only a successful
        // reply that carries data sets doneDateTitles and updates the date line.
        super.onRequestSuccess(response);
        dismissProgressDialog();

        if (response.isSuccess()) {
            if (response != null) {
                doneDateTitles = response.getData();
                if (doneDateTitles != null) {
                    showDoneDate();
                }
            }
        }
    }

    /**
     * 发起提现后获取一次入账时间，显示在界面上
     */
    private void showDoneDate() {
        ((TextView) findViewById(R.id.tv_date_and_time)).setText(doneDateTitles.getSubTitle());
    }

    @Override
    public void onRequestError(VolleyError error) {
        super.onRequestError(error);
        dismissProgressDialog();
    }

    /**
     * The dialog cannot be closed by touching outside or by back, so its single button is the only
     * way out; that button closes this screen and posts reload.
     */
    private void showIntoTimeDialog(String title1, String title2) {
        View customView = android.view.View.inflate(this, R.layout.dialog_withdraw_into_time, null);

        ((TextView) (customView.findViewById(R.id.title1))).setText(title1);
        ((TextView) (customView.findViewById(R.id.title2))).setText(title2);

        new AlertDialog.AlertDialogBuilder(this)
                .setCustomView(customView)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setNegativeButtonRes(R.string.withdraw_success, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        WithdrawResultActivity.this.finish();
                        EventBus.getDefault().post("reload");
                    }
                })
                .create()
                .show();
    }

    /**
     * Fee explanation dialog with a fixed heading; its one button only dismisses it.
     */
    private void showFeeDialog() {
        View customView = android.view.View.inflate(this, R.layout.dialog_withdraw_msg, null);
        ((TextView) (customView.findViewById(R.id.title1))).setText("手续费收费标准");
        new AlertDialog.AlertDialogBuilder(this)
                .setCustomView(customView)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setNegativeButtonRes(R.string.know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public void viewFeeDescription(View view) {
        showFeeDialog();
    }

    /**
     * Closes the screen and posts reload, matching the back path.
     */
    public void finshActivity(View v) {
        finish();
        EventBus.getDefault().post("reload");
    }
}
