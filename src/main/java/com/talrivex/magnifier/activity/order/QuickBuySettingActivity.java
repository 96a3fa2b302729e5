/*
 * Lets the user set up and switch on or off quick buy (flash ordering) for one product, and for
 * its 1/10 contract variant when the server offers one. Callers enter through start(), which
 * passes the product and trade end time as extras. onCreate parses them, builds the views from
 * stored preferences, then loads the product lobby. The lobby response decides which contract's
 * fee range is requested, and the fee response is bound into PayConfigFragment along with the last
 * saved order data. The confirm button either closes quick buy or validates and saves the
 * fragment's values; open state and order data live in HolidayPrefs under the fund type, user
 * secret and main product code.
 */
package com.talrivex.magnifier.activity.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.fragment.order.PayConfigFragment;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.FeeRangeConfigRequest;
import unnamed.HolidayPrefs;
import unnamed.LogUtil;
import unnamed.ParamsRequest;
import unnamed.RequestBuilder;
import unnamed.SoftKeyboardListener;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class QuickBuySettingActivity extends BaseRequestActivity  implements View.OnClickListener , SoftKeyboardListener{

    /**
     * Filled from UserSession's user secret and used as the per-user part of every HolidayPrefs
     * key for quick buy.
     */
    private String userId;
    /**
     * Main contract, first taken from the intent and then replaced by the server copy once
     * loadProducts succeeds. Its fund type and product code key the stored quick-buy state for
     * both contracts.
     */
    private Product product;
    private TitleBar titleBar;

    private CheckBox protocolCheckBox;
    private TextView buyUnit;
    private TextView sellUnit;

    private View layoutTop;
    private View footer;
    private QuickBuyDialogs dialogs;

    private PayConfigFragment payConfigFragment;
    /**
     * The 1/10 variant; stays null unless the lobby response lists two products for this code.
     */
    private Product oneTenthProduct;
    /**
     * True while the 1/10 tab is highlighted. It decides which product the next fee config is
     * tagged with, and it is written into the saved order data as the one-tenth flag.
     */
    boolean oneTenthSelected = false;

    /**
     * Intent extra key shared by start() and parserIntent().
     */
    private static final String TRADE_END_TIME_EXTRA = "CURRENT_TRADE_END_TIME";

    private String tradeEndTime;

    /**
     * The only request queued through addRequest here is the fee-range request from
     * submitProductRequest, so every success result is cast to that response type and passed on.
     */
    @Override
    public void onRequestSuccess(Object response) {
        Response<FeeRangConfig> feeRangConfigResponse = ( Response<FeeRangConfig>) response;
        onFeeConfigResponse(feeRangConfigResponse);
    }

    /**
     * Request code that start() passes to startActivityForResult, so the launching activity can
     * match this screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE=0x481;

    /**
     * 跳转极速下单配置页面
     * @param toActivity 发起跳转的页面
     * @param product 当前产品
     * @param tradeEndTime 当前时间以后的最近一个交易结束时间
     */
    public static void start(Activity toActivity, Product product, String tradeEndTime){
        // The "product" key must match the one parserIntent reads back with getSerializableExtra.
        Intent intent = new Intent(toActivity, QuickBuySettingActivity.class);
        intent.putExtra("product",product);
        intent.putExtra(TRADE_END_TIME_EXTRA,tradeEndTime);
        toActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogs = new QuickBuyDialogs(this);
        // Order matters here. The product must be parsed before initViews reads its fund type and
        // code. The views, including payConfigFragment, must exist before loadProducts and the fee
        // response touch them.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_quick_buy_setting);
        loadProducts();
        // Input stays off until applyFeeConfig finds quick buy open; this relies on initViews
        // having already looked up payConfigFragment.
        payConfigFragment.setUserInputFlag(false);
        registerSoftKeyboardListener(this);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        product = (Product) intent.getSerializableExtra("product");
        tradeEndTime = intent.getStringExtra(TRADE_END_TIME_EXTRA);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setRightTextColor(R.color.app_main_white);
        // Besides opening the rule page, the click records that the trade rules were read for this
        // product code and fund type.
        titleBar.setRightText("玩法规则", new TitleBar.OnRightTextClickListener() {
            @Override
            public void onRightTextClick(View v) {
                WebActivity.openPrdTradeRule(QuickBuySettingActivity.this,product);

                HolidayPrefs.getInstance().markTradeRuleRead(product.getProductCode(), product.getFundType());
            }
        });
        TextView tvTradeEndTime = (TextView) findViewById(R.id.tv_trade_end_time);
         sellUnit = (TextView) findViewById(R.id.unit_s);
         buyUnit = (TextView) findViewById(R.id.unit_b);
        layoutTop = findViewById(R.id.layout_top);
        // A null or empty end time leaves the layout's default text in place.
        if(!TextUtils.isEmpty(tradeEndTime)) {
            tvTradeEndTime.setText(tradeEndTime);
        }
        userId = UserSession.getInstance().getUserSecret();
        boolean isOpenQuickBuy = HolidayPrefs.getInstance().isQuickBuyOpen(product.getFundType(), userId, product.getProductCode());
        // When quick buy is already open, the stored order data's one-tenth flag picks the
        // highlighted tab (buyUnit is the 1/10 tab, sellUnit the main contract). Both tabs are
        // then disabled so the contract can't change while the settings are active.
        if (isOpenQuickBuy) {
            boolean isOneTenth = HolidayPrefs.getInstance().getQuickBuyOrderData(product.getFundType(), userId, product.getProductCode()).isOneTenth();
            //点击1/10
           if (isOneTenth) {
               buyUnit.setTextColor(getResources().getColor(R.color.white1));
               buyUnit.setBackgroundColor(getResources().getColor(R.color.purple_main2));
               sellUnit.setBackgroundColor(getResources().getColor(R.color.transparent));
               sellUnit.setTextColor(getResources().getColor(R.color.color6));
               oneTenthSelected= true;
          } else {
               //点击源合约
               sellUnit.setTextColor(getResources().getColor(R.color.white1));
               sellUnit.setBackgroundColor(getResources().getColor(R.color.purple_main2));
               buyUnit.setBackgroundColor(getResources().getColor(R.color.transparent));
               buyUnit.setTextColor(getResources().getColor(R.color.color6));
               oneTenthSelected=false;
           }
            sellUnit.setEnabled(false);
            buyUnit.setEnabled(false);
        }
        // Must be looked up before updatePayConfigFundType, which calls into it.
        payConfigFragment = (PayConfigFragment) getSupportFragmentManager().findFragmentById(R.id.fg_pay_config);

        updatePayConfigFundType();
        protocolCheckBox = (CheckBox) findViewById(R.id.agree_protocol_cb);
        // 确定
        findViewById(R.id.ll_confirm_button).setOnClickListener(this);
        sellUnit.setOnClickListener(this);
        buyUnit.setOnClickListener(this);
        TextView tvProtocol = (TextView) findViewById(R.id.textview_protocol);
        String protocolTitle = buildProtocolTitle();
        if(!TextUtils.isEmpty(protocolTitle)) {
            tvProtocol.setText(protocolTitle);
        }
        footer = findViewById(R.id.footer);

        updateQuickBuyState(isOpenQuickBuy);
    }

    /**
     * 更新业务类型
     */
    private void updatePayConfigFundType() {
        if(product !=null) {
            payConfigFragment.setTradeType(product.getFundType());
        }
    }

    /**
     * 更新快速买卖点开启,关闭状态
     */
    private void updateQuickBuyState(boolean isOpen) {
        // The label names the action the confirm click takes in each state: close while open, a
        // prompt to open while closed.
        String status = isOpen ? "关闭" :  "请开启";
        TextView tvQuickBuyState = (TextView) findViewById(R.id.tv_quick_buy_state);
        tvQuickBuyState.setText(status);
    }

    /**
     * 拼装下单请求
     */
    private FuturesPayOrderData buildPayOrderData() {
        // Gathers the fragment's trade count, stop profit, stop loss and defer state, then the
        // fields of the bound fee config, into the object that HolidayPrefs.openQuickBuy stores.
        FuturesPayOrderData payOrderData = new FuturesPayOrderData();
        payOrderData.setCount(payConfigFragment.getBuyAmount());
        payOrderData.setStopProfit(payConfigFragment.getStopProfitValue());
        payOrderData.setStopLoss(payConfigFragment.getStopLossValue());
        LogUtil.error("setQuickBuyData+makePayDataget===CurrentTradeCount" + payConfigFragment.getBuyAmount());
        LogUtil.error("setQuickBuyData+makePayData" + payConfigFragment.getDeferState());
        // 延期选项选中状态
        payOrderData.setDeferStatus(payConfigFragment.getDeferState());

        // Used without a null check, so a fee response must already have been bound before this
        // runs.
        FeeRangConfig feeConfig = payConfigFragment.getFeeConfig();
        payOrderData.setRate(feeConfig.getRate());
        payOrderData.setSurcharge(feeConfig.getSurcharge());
        payOrderData.setSign(feeConfig.getSign());
        payOrderData.setUnit(feeConfig.getUnit());
        payOrderData.setCounter_fee(feeConfig.getCounterfee());
        // 隔夜费用
        payOrderData.setGylx(feeConfig.getDeferFee());
        payOrderData.setGyzj(feeConfig.getDeferFund());
        // 是否使用跟随止损
        payOrderData.setTrailStopLoss(payConfigFragment.updateJumpText()?1:0);
        // The main contract's code and type id are always stored. For the 1/10 variant, the
        // variant's code and type id are added as the second pair, which keeps the stored data
        // keyed by the main product.
        payOrderData.setProductCode(product.getProductCode());
        payOrderData.setProductTypeId(product.getProductTypeId());
        payOrderData.setOneTenth(oneTenthSelected);

        if (oneTenthSelected) {
            payOrderData.setProductCode1(oneTenthProduct.getProductCode());
            payOrderData.setProductTypeId1(oneTenthProduct.getProductTypeId());
        }

        return payOrderData;
    }

    // 禁用极速下单
    private void disableQuickBuy() {
        // Reached from the close dialog's reset button. It locks the fragment's inputs, sets the
        // label back to the open prompt and records the closed state in prefs. Without a fragment
        // nothing happens, including the prefs write.
        if (payConfigFragment != null) {
            payConfigFragment.setControlsEnabled(false);
            payConfigFragment.setUserInputFlag(false);
            updateQuickBuyState(false);
            String productCode = product.getProductCode();
            int fundType = product.getFundType();
            HolidayPrefs.getInstance().closeQuickBuy(fundType, userId, productCode);
        }
    }

    private String buildProtocolTitle() {
        // Returns null when there is no product, so the caller keeps the layout's default protocol
        // text.
        if(product != null) {
            return "《" + product.getProductName() + "合作协议》";
        }
        return null;
    }

    private void submitProductRequest(Product selectedProduct){
        // The numeric id becomes a string by concatenation. This activity is passed as the
        // listener, so the result comes back through onRequestSuccess or onRequestError.
        addRequest(new FeeRangeConfigRequest("" + selectedProduct.getId(), selectedProduct.getFundType(),selectedProduct.getProductCode()).buildRequest(this, this));
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        // Casts to ParamsRequest to log the full URL with its parameters, so every request started
        // here must be of that type.
        LogUtil.error("onRequestStart",((ParamsRequest)request).buildUrlWithParams());
    }

    public void onFeeConfigResponse(Response<FeeRangConfig> response) {
        super.onRequestSuccess(response);
        LogUtil.debug("onRequestSuccess",response);
        // Null, unsuccessful or data-less responses are ignored apart from the log, leaving the
        // fragment with whatever config it already had.
        if (response != null && response.isSuccess()) {
            FeeRangConfig feeRangConfig = response.getData();
            if(feeRangConfig != null) {
                // oneTenthSelected is read when the response arrives, not when the request was
                // sent, so the config is tagged with whichever tab is selected at that moment.
                if (oneTenthSelected) {
                    feeRangConfig.setBelongProduct(oneTenthProduct);
                } else {
                    feeRangConfig.setBelongProduct(product);
                }
                applyFeeConfig(feeRangConfig);
            }
        }
    }

    @Override
    public void onRequestError(VolleyError volleyError) {
        super.onRequestError(volleyError);
        LogUtil.error("onRequestFailure",volleyError.getMessage());
    }

    private void applyFeeConfig(FeeRangConfig feeConfig) {
        // Does nothing if the fragment wasn't found in the layout.
        if (payConfigFragment != null) {
            String productCode;
            int fundType;

            // Stored order data and the open flag are read under the main product's key, which is
            // where they are stored for both the main contract and the 1/10 variant.
            if (!oneTenthSelected) {
                productCode = product.getProductCode();
                fundType = product.getFundType();
            } else {
                productCode = product.getProductCode();
                fundType = product.getFundType();
            }

            FuturesPayOrderData lastTradeOrderData = HolidayPrefs.getInstance().getQuickBuyOrderData(fundType, userId, productCode);


            // 自动填写内容
            if (lastTradeOrderData != null) {
                payConfigFragment.showOrderData(lastTradeOrderData);
            }
            boolean open = HolidayPrefs.getInstance().isQuickBuyOpen(fundType, userId, productCode);
            // Controls are enabled only when quick buy is open. When it is closed they stay as
            // onCreate left them, with user input off.
            if (open) {
                payConfigFragment.setControlsEnabled(true);
                payConfigFragment.setUserInputFlag(true);
            }

            payConfigFragment.bindFeeConfig(feeConfig);

            // Repeated after bindFeeConfig so that the enabled, input-on state is the one still in
            // effect once binding has finished.
            if (open) {
                payConfigFragment.setControlsEnabled(true);
                payConfigFragment.setUserInputFlag(true);
            }
        }
    }

    /**
     * 查看协议
     */
    public void viewProtocol(View view) {
        // Its View parameter fits the signature of a layout onClick handler. The page opens only
        // when a product is present.
        if(product != null) {
           openWebPage(getString(R.string.help_protocol), "/m/transaction");
        }
    }

    /**
     *  打开web页面
     */
    private void openWebPage(String title,String url) {
        // The relative path is appended to ApiUrls' base URL before the web page opens.
        WebActivity.openNewWebNoTitle(this,  ApiUrls.getBaseUrl() + url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //确定按钮
            case R.id.ll_confirm_button:
               //判断是否关闭快速买卖点开启功能
                if (HolidayPrefs.getInstance().isQuickBuyOpen(product.getFundType(), userId, product.getProductCode())) {
                    // When closeQuickBuy returns true, the close dialog appears and the contract
                    // tabs are re-enabled so another contract can be chosen.
                    boolean isOpenQuickBuy = HolidayPrefs.getInstance().closeQuickBuy(product.getFundType(), userId, product.getProductCode());
                    if (isOpenQuickBuy) {
                        dialogs.showCloseSuccessDialog();

                        sellUnit.setEnabled(true);
                        buyUnit.setEnabled(true);
                    }
                }else {
                    // 点击开启才进行的内容
                    if (protocolCheckBox.isChecked()) {
                        // 校验手数
                        int tradeCount = payConfigFragment.getBuyAmount();

                        // Only a negative count shows the dialog; a count of 0 passes this check
                        // and goes on to the range checks.
                        if (tradeCount < 0) {
                            dialogs.showTradeCountDialog();
                            return;
                        }
                        // 校验止损范围
                        if (!payConfigFragment.isLossInRange(payConfigFragment.getStopLossValue(), tradeCount)) {
                            showAlertDialog(R.string.loss_error);
                            return;
                        }
                        if (!payConfigFragment.isProfitInRange(payConfigFragment.getStopProfitValue(), tradeCount)) {
                            showAlertDialog(R.string.profit_error);
                         return;
                     }

                        // 是否显示极速买卖点成功
                        boolean close=HolidayPrefs.getInstance().openQuickBuy(product.getFundType(), userId, buildPayOrderData());
                        if (close) {
                            dialogs.showOrderSuccessDialog();
                            sellUnit.setEnabled(false);
                            buyUnit.setEnabled(false);
                        }

                    } else if (!protocolCheckBox.isChecked()) {
                       // 未勾选协议提示
                        dialogs.showProtocolRequiredDialog();
                        // Without the tick, a dialog explains the requirement and its button ticks
                        // the box, so a second confirm click can open quick buy.
                        break;
                    }else {
                        // 显示首次下单提示
                        dialogs.showFirstOrderDialog();
                    }
                }
                break;
            //买卖点，1/10
            case R.id.unit_b:
                // Highlights the 1/10 tab and requests the variant's fees. With no variant loaded,
                // only the highlight and the flag change.
                buyUnit.setTextColor(getResources().getColor(R.color.white1));
                buyUnit.setBackgroundColor(getResources().getColor(R.color.purple_main2));
                sellUnit.setBackgroundColor(getResources().getColor(R.color.transparent));
                sellUnit.setTextColor(getResources().getColor(R.color.color6));
                if (oneTenthProduct != null) {
                    submitProductRequest(oneTenthProduct);
                }
                // Set after the request is sent, but the response is delivered later on the main
                // thread, so onFeeConfigResponse already sees the new value.
                oneTenthSelected=true;

                break;
            //买卖点，源合约
            case R.id.unit_s:
                // Mirror of the 1/10 case for the main contract, requesting the main product's
                // fees.
                sellUnit.setTextColor(getResources().getColor(R.color.white1));
                sellUnit.setBackgroundColor(getResources().getColor(R.color.purple_main2));
                buyUnit.setBackgroundColor(getResources().getColor(R.color.transparent));
                buyUnit.setTextColor(getResources().getColor(R.color.color6));
                if (product != null) {
                    submitProductRequest(product);
                }
                oneTenthSelected=false;

                break;
                    }
    }


    @Override
    public void onKeyboardShown() {
        // Hides the footer while the keyboard is up.
        footer.setVisibility(View.GONE);

    }

    @Override
    public void onKeyboardHidden() {
        if(payConfigFragment != null) {
            // Lets the fragment reset and refresh its inputs once typing ends. The footer then
            // comes back 150 ms later instead of at once.
            payConfigFragment.resetAndRefresh();
        }
            footer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footer.setVisibility(View.VISIBLE);
                }
            }, 150);
    }

    /**
     * An inner, non-static class, so its button handlers can reach the activity's finish,
     * protocolCheckBox and disableQuickBuy. Every dialog is non-cancelable and ignores outside
     * touches, so only its buttons dismiss it.
     */
    public class QuickBuyDialogs {

        private QuickBuySettingActivity activity;

        public QuickBuyDialogs(QuickBuySettingActivity activity) {
            this.activity = activity;
        }

        private void showTradeCountDialog() {
            new AlertDialog.AlertDialogBuilder(activity)
                    .setMessage("请选择交易手数")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }

        private void showProtocolRequiredDialog() {
            new AlertDialog.AlertDialogBuilder(activity)
                    .setMessage("您尚未勾选《合作协议》\n勾选后方能开启")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Ticks the protocol box for the user; quick buy still opens only on
                            // the next confirm click.
                            protocolCheckBox.setChecked(true);
                        }
                    }).create().show();
        }

        private void showFirstOrderDialog() {
            new AlertDialog.AlertDialogBuilder(activity)
                    .setMessage("首次下单需要选择止损、止盈额度\n下次将会记住您的选择")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }

        private void showOrderSuccessDialog() {
            new AlertDialog.AlertDialogBuilder(activity)
                    .setMessage("您已成功开启闪电下单")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Finishing right after quick buy is opened returns the user to the
                            // launching activity.
                            finish();
                        }
                    }).create().show();
        }

        private void showCloseSuccessDialog() {
            new AlertDialog.AlertDialogBuilder(activity)
                    .setMessage("您已成功关闭闪电下单")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("返回行情", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The return-to-quotes button leaves the screen.
                            finish();
                        }
                    })
                    .setNegativeButton("重新设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The set-again button keeps the screen open and locks its inputs
                            // through disableQuickBuy.
                            disableQuickBuy();
                        }
                    })
                    .create().show();
        }
    }


    /**
     * Fetches the product lobby for this fund type, product code and session token. The progress
     * dialog is dismissed on both the response path and the error path.
     */
    public void loadProducts(){
       showProgressDialog();

        new RequestBuilder().setUrl(ApiUrls.buildUrl("/lt-interface/api/product/queryProductLobby"))
                .addParam("fundType", product.getFundType())
                .addParam("productCode", product.getProductCode())
                .addParam("token", UserSession.getInstance().getToken())
                .setResponseType(new TypeToken<ListResponse<List<Product>>>(){}.getType())
                .setResponseType(new TypeToken<ListResponse<List<Product>>>(){}.getType())
                .setListener(new Callbacks.ResponseListener<ListResponse<List<Product>>>() {
                    @Override
                    public void onResponse(ListResponse<List<Product>> response) {
                        dismissProgressDialog();
                        if (response.isSuccess()) {
                            if (response.hasData()) {
                                    // Only the first inner list is read. Two entries mean the main
                                    // contract followed by its 1/10 variant; one entry means the
                                    // main contract alone. Any other size changes nothing and
                                    // sends no fee request.
                                    if (response.getData().get(0).size() == 2) {
                                        // The server copy replaces the intent's product. The fee
                                        // request then follows the tab chosen in initViews from
                                        // stored state.
                                        product = response.getData().get(0).get(0);
                                        oneTenthProduct = response.getData().get(0).get(1);
                                        userId = UserSession.getInstance().getUserSecret();
                                        HolidayPrefs.getInstance().isQuickBuyOpen(product.getFundType(), userId, product.getProductCode());
                                        if (oneTenthSelected) {
                                            submitProductRequest(oneTenthProduct);
                                        } else {
                                            submitProductRequest(product);
                                        }
                                        // layoutTop is shown only in the two-product case, where
                                        // there is a choice of contract.
                                        layoutTop.setVisibility(View.VISIBLE);
                                    } else if (response.getData().get(0).size() == 1) {
                                        product = response.getData().get(0).get(0);
                                        layoutTop.setVisibility(View.GONE);
                                        submitProductRequest(product);
                                    }
                            } else {
                                // Without data or on a failed response no fee request is sent, so
                                // the fragment never receives a fee config.
                                layoutTop.setVisibility(View.GONE);

                            }

                        } else {
                            layoutTop.setVisibility(View.GONE);

                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The base listener's error handling runs first, then the progress dialog
                        // is closed.
                        super.onErrorResponse(volleyError);
                       dismissProgressDialog();
                    }
                })
                .build()
                .send();
    }

}
