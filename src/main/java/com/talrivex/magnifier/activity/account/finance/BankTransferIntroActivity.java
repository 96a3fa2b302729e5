/*
 * Presents the bank transfer instructions with three actions. The title bar button opens a tips
 * dialog aligned left, one handler opens the dialer with the customer service number, and another
 * copies the company bank card number to the clipboard and confirms with a toast.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.widget.TitleBar;

import unnamed.TextHelper;
import unnamed.ToastHelper;

/**
 * 银行转账介绍界面
 */
public class BankTransferIntroActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BankTransferIntroActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_bank_transfer_introduction);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                // The tips text comes from the transfer_remit_tips resource and is shown
                // left-aligned and vertically centred.
                new AlertDialog.AlertDialogBuilder(BankTransferIntroActivity.this)
                        .showResWithGravity(R.string.transfer_remit_tips, Gravity.LEFT|Gravity.CENTER_VERTICAL);
            }
        });
    }

    /**
     * 拨打客服电话
     */
    public void dialCustomerServiceTel(View view) {
        // Opens the dialer with the number filled in rather than placing the call; when no
        // activity can handle the dial intent, nothing happens.
        final Uri uri = Uri.parse("tel:" + getString(R.string.customer_service_number));
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * 复制银行卡号
     */
    public void copyBankCardNumber(View view) {
        // The number comes from the company_bank_number string resource, and the toast confirms
        // the copy.
        TextHelper.copyToClipboard(this, getString(R.string.company_bank_number));
        ToastHelper.showGravityToast("已经复制到剪贴板");
    }
}
