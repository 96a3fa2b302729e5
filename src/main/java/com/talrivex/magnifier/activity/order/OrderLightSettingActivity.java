/*
 * Reuses the order-placing screen to switch "quick buy" on or off for one product. It relies on
 * product, configFragment, mBtnConfirm and mTitleBar being ready after super.onCreate. The on/off
 * flag is kept by HolidayPrefs under the fund type, the user secret and the product code. When the
 * flag is on, the confirm button clears it and shows a success dialog. When it is off, the button
 * shows a summary dialog, saves the values from configFragment as a FuturesPayOrderData preset,
 * and refreshes the button. Every refresh reads the flag again instead of caching it.
 */
package com.talrivex.magnifier.activity.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Product;

import unnamed.HolidayPrefs;
import unnamed.UserSession;

public class OrderLightSettingActivity extends OrderPlaceActivity {

    /**
     * Both launchers put the product under the "product" key.
     */
    public static void startFromContext(Context context, Product product) {
        Intent intent = new Intent(context, OrderLightSettingActivity.class);
        intent.putExtra("product", product);
        context.startActivity(intent);
    }

    public static void startFromFragment(Fragment context, Product product) {
        Intent intent = new Intent(context.getContext(), OrderLightSettingActivity.class);
        intent.putExtra("product", product);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tipBottom = (TextView) findViewById(R.id.tip_bottom);
        tipBottom.setText(R.string.order_light_bottom_tip);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result means quick buy is currently on, so this branch turns it off.
                if (queryMarketStatus()) {
                    HolidayPrefs.getInstance().closeQuickBuy(product.getFundType(), UserSession.getInstance().getUserSecret(), product.getProductCode());
                    onOrderSuccess();
                } else {
                    // show() does not block, so the preset below is saved while the summary dialog
                    // is open. The dialog's only button then closes the screen.
                    submitOrder();
                    FuturesPayOrderData data = new FuturesPayOrderData();
                    data.setFundType(product.getFundType());
                    data.setProductTypeId(product.getProductTypeId());
                    data.setProductCode(product.getProductCode());
                    data.setCount(configFragment.getMultiple());
                    data.setStopLoss(configFragment.getLossValue());
                    data.setStopProfit(configFragment.getProfitValue());
                    // The two switches are stored as 1 for on and 0 for off.
                    data.setDeferStatus(configFragment.isDeferChecked() ? 1 : 0);
                    data.setTrailStopLoss(configFragment.isTrailChecked() ? 1 : 0);
                    HolidayPrefs.getInstance().openQuickBuy(product.getFundType(), UserSession.getInstance().getUserSecret(), data);
                    // The flag now reads as on, so the button switches to the turn-off text and
                    // the fragment moves to cache mode.
                    updateConfirmButton();
                }
            }
        });
        // The screen starts from the stored flag: setUseCache gets the same boolean that later
        // refreshes pass to applyCacheMode.
        boolean status = queryMarketStatus();
        mBtnConfirm.setText(status ? R.string.turn_off_light : R.string.turn_on_light);
        configFragment.setUseCache(status);
        configFragment.setInfoVisible(false);
        mTitleBar.setTitle(R.string.order_place_light_config);
    }

    public void updateConfirmButton() {
        // Reads the flag fresh each time, so the button text always follows HolidayPrefs rather
        // than a field.
        boolean status = queryMarketStatus();
        mBtnConfirm.setText(status ? R.string.turn_off_light : R.string.turn_on_light);
        configFragment.applyCacheMode(status);
    }

    private boolean queryMarketStatus() {
        // Uses the same fund type, user secret and product code as closeQuickBuy. openQuickBuy
        // takes the product code through the FuturesPayOrderData it is given.
        return HolidayPrefs.getInstance().isQuickBuyOpen(product.getFundType(), UserSession.getInstance().getUserSecret(), product.getProductCode());
    }

    private void submitOrder() {
        View view = getLayoutInflater().inflate(R.layout.lay_dialog_lighting_turn_on, null);
        TextView hand = (TextView) view.findViewById(R.id.tv_hand);
        TextView stopLoss = (TextView) view.findViewById(R.id.tv_stop_loss);
        TextView stopProfit = (TextView) view.findViewById(R.id.tv_stop_profit);
        TextView trail = (TextView) view.findViewById(R.id.tv_trail);
        TextView defer = (TextView) view.findViewById(R.id.tv_defer);

        // The summary reads the live fragment values, the same ones that onClick then stores.
        hand.setText(configFragment.getMultiple() + "手");
        // Stop loss gets a leading minus: with a sign of "$" and a loss of 50 it reads "-$ 50".
        stopLoss.setText("-" + product.getCurrencySign() + " " + configFragment.getLossValue());
        stopProfit.setText(product.getCurrencySign() + " " + configFragment.getProfitValue());
        trail.setText(configFragment.isTrailChecked() ? R.string.has_open : R.string.has_not_open);
        defer.setText(configFragment.isDeferChecked() ? R.string.has_open : R.string.has_not_open);

        // The only button is set as the negative button, though its label is the "positive"
        // string, and it finishes the activity.
        AlertDialog dialog = new AlertDialog.AlertDialogBuilder(OrderLightSettingActivity.this)
                .setCustomView(view)
                .setNegativeButton(getString(R.string.positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.show();
    }

    private void onOrderSuccess() {
        // The button is refreshed before the dialog appears, so it already shows the turn-on text
        // behind it.
        updateConfirmButton();
        // The dialog cannot be cancelled by back or an outside tap. "返回行情" dismisses it and closes
        // the screen, while "重新设置" only dismisses it so the user can set quick buy up again.
        new AlertDialog.AlertDialogBuilder(this).setMessage("您已成功关闭闪电下单").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("返回行情", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setNegativeButton("重新设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The inherited cancelPolling runs after the parent's onResume on every resume.
        cancelPolling();
    }
}
