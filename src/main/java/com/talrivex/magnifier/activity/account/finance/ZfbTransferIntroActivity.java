/*
 * Shows transfer instructions and copies a fixed payee account to the clipboard, either on its own
 * through copyZfbAccount or just before launching the payment app in openAliPay.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;

import unnamed.TextHelper;
import unnamed.ToastHelper;

public class ZfbTransferIntroActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, ZfbTransferIntroActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_zfb_transfer_introduction);
    }


    public void copyZfbAccount(View v) {
        TextHelper.copyToClipboard(this, "payee@transfer.example");
        ToastHelper.showGravityToast("已经复制到剪贴板");
    }


    /**
     * 打开支付宝
     */
    public void openAliPay(View view) {

        // The account is copied first so it is ready to paste once the app opens. If there is no
        // launch intent for that package, or nothing resolves it, a toast asks the user to install
        // the app instead.
        TextHelper.copyToClipboard(this, "payee@transfer.example");
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager
                .getLaunchIntentForPackage("com.eg.android.AlipayGphone");
        if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastHelper.showGravityToast("检测到您未安装支付宝，请先安装支付宝");
        }
    }
}
