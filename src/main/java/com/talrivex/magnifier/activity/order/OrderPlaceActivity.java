/*
 * Screen for configuring and submitting one futures order for a product, as a buy or a sell.
 * onCreate reads the product, trade direction and market status from the intent. It then installs
 * the config fragment, which supplies the multiple, stop-loss and stop-profit values, and sets the
 * confirm button from the market status. While the screen is resumed, it keeps the latest quote
 * for the product from the quote stream and polls the market status every ten seconds to refresh
 * the button. Confirming builds a pay-order record from the fragment values and the latest quote,
 * then sends it with the session token. On success the settings are saved in the background and
 * the screen closes; failures show dialogs, and some of those dialogs create a new external id
 * before the user retries.
 */
package com.talrivex.magnifier.activity.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.order.OrderConfigFragment;
import com.talrivex.magnifier.model.cache.OrderPlaceCache;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductMarketStatus;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.socket.SocketConfig;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.FragmentUtil;
import unnamed.HolidayPrefs;
import unnamed.LogUtil;
import unnamed.MarketStatusChecker;
import org.jetbrains.annotations.NotNull;
import unnamed.OrderRequester;
import unnamed.QuotaManager;
import unnamed.RequestBuilder;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 配置下单参数页面
 */

public class OrderPlaceActivity extends BaseActivity {


    @BindView(R.id.btn_confirm)
    TextView mBtnConfirm;
    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    /**
     * Product being ordered. It is read from the intent and used without null checks in onCreate,
     * onResume, onPause, the quote listener and submitOrder, so every launch must supply it.
     */
    protected Product product;
    /**
     * Last known market status. It starts from the intent extra and is replaced by each successful
     * poll response; updateConfirmButton leaves the enabled state untouched while it is null.
     */
    protected ProductMarketStatus marketStatus;
    /**
     * Snapshot of the submitted parameters. A new one is built on every submit, but it is written
     * to preferences only after the server reports success.
     */
    private OrderPlaceCache placeCache;

    /**
     * Id sent with each submission. It is created in onCreate and renewed only when the user
     * dismisses the error dialog or cancels the balance dialog, so any other retry (after a
     * network error, the points dialog or an empty error message) resends the same id.
     */
    private String externalId;

    protected OrderConfigFragment configFragment;

    /**
     * Handle of the current polling subscription, stored in onSubscribe and disposed through
     * cancelPolling.
     */
    private Disposable disposable;

    /**
     * Latest quote for this product. It stays null until the first matching message arrives; until
     * then the order is sent with price 0.0 and an empty order time.
     */
    private FuturesQuotaData quotaData;

    /**
     * True from the moment the order request is issued until its response or error arrives. The
     * poll callback checks it so that it does not dismiss the progress dialog shown for the order.
     */
    private boolean orderInFlight;

    /**
     * Quote-stream listener; only market data is acted on, while commands and reconnects are
     * ignored.
     */
    private QuotaManager.QuotaListener quoteCallback = new QuotaManager.QuotaListener() {
        @Override
        public void onCommand(String command) {

        }

        @Override
        public void onMarketData(String json) {
            if (null!=json) {
                FuturesQuotaData data = SocketConfig.getQuotaData(json);
                if (null!=data) {
                    // The stream can carry other products, so a quote is kept only when its
                    // product name equals this product's code; the config fragment then refreshes
                    // its reference prices from it.
                    if (data.getProductName().equals(product.getProductCode())) {
                        quotaData = data;
                        if (configFragment!=null)
                            configFragment.updateReferencePrices(quotaData);
                    }
                }
            }
        }

        @Override
        public void onReconnect() {
        }
    };

    /**
     * Defaults to 1 when the extra is missing. Any value other than 1 or 2 leaves the button text
     * unset and is priced like a sell in submitOrder.
     */
    private int tradeType = 1;//1买入 2卖出

    /**
     * Starts the screen for a result with request code 1652; finishOrderPlace sets RESULT_OK for
     * products that are not money funds.
     */
    public static void launch(Activity activity, Product product, ProductMarketStatus marketStatus, int tradeType) {
        Intent intent = new Intent(activity, OrderPlaceActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("market_status", marketStatus);
        intent.putExtra("trade_type", tradeType);
        activity.startActivityForResult(intent, 1652);
    }

    /**
     * Passes the same extras as launch but starts without a result, so the caller receives no
     * RESULT_OK.
     */
    public static void launchFromFragment(Fragment fragment, Product product, ProductMarketStatus marketStatus, int tradeType) {
        Intent intent = new Intent(fragment.getContext(), OrderPlaceActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("market_status", marketStatus);
        intent.putExtra("trade_type", tradeType);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the fragment and button setup below, because both read product,
        // tradeType and marketStatus.
        parserIntent(getIntent());
        setContentView(R.layout.activity_order_place);
        // Binding must follow setContentView so that mBtnConfirm exists when updateConfirmButton
        // runs.
        ButterKnife.bind(this);
        configFragment = OrderConfigFragment.newInstance(product, tradeType);
        FragmentUtil.addFragment(getSupportFragmentManager(), configFragment, R.id.fragment_container);
        updateConfirmButton();
        // One-off status request whose result goes to MarketStatusChecker; only the periodic poll
        // changes the button.
        queryMarketStatus();

        externalId = createExternalId();
    }

    @Override
    public void parserIntent(Intent intent) {
        product = (Product) intent.getSerializableExtra("product");
        tradeType = intent.getIntExtra("trade_type", 1);
        marketStatus = (ProductMarketStatus) intent.getSerializableExtra("market_status");
    }

    /**
     * Sets the text from the trade direction first, then lets the market status override it. An
     * open market enables the button; otherwise the button is disabled and relabelled for the
     * closed or rest state.
     */
    private void updateConfirmButton() {
        if (1 == tradeType)
            mBtnConfirm.setText(R.string.buy);
        else if (2 == tradeType)
            mBtnConfirm.setText(R.string.sell);

        if (marketStatus != null) {
            if (marketStatus.isOpen()) {
                mBtnConfirm.setEnabled(true);
                mBtnConfirm.setBackgroundResource(R.drawable.sel_press_solid_purple_corner_3);
            } else {
                mBtnConfirm.setEnabled(false);
                mBtnConfirm.setBackgroundResource(R.drawable.sel_enable_solid_blue_corner_3);
                if (marketStatus.isClose())
                    mBtnConfirm.setText(R.string.market_already_close);
                else if (marketStatus.isRest())
                    mBtnConfirm.setText(getString(R.string.market_already_rest));
            }
        }
    }

    @OnClick(R.id.btn_confirm)
    void onConfirmClick() {
        submitOrder();
    }

    private void queryMarketStatus() {
        RequestBuilder builder = new RequestBuilder();
        builder.url(ApiUrls.buildUrl("/lt-interface/api/product/queryStatusAndTimePeriod"))
                .put("productCode", (Object) product.getProductCode())
                .type(new TypeToken<Response<ProductMarketStatus>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<ProductMarketStatus>>() {
                    @Override
                    public void onResponse(Response<ProductMarketStatus> response) {
                        // A successful response without data is ignored, and errors go to
                        // VolleyErrorListener created with false.
                        if (response.isSuccess()) {
                            if (response.hasData())
                                applyMarketStatus(response.getData());
                        }
                    }
                }).errorListener(new VolleyErrorListener(false))
                .build().send(getRequestTag());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The quote subscription and polling both run only between resume and pause, so updates
        // stop while the screen is hidden.
        QuotaManager.getInstance().subscribe(quoteCallback, product.getProductCode());
        startMarketStatusPolling();
    }

    @Override
    protected void onPause() {
        // A fresh interval starts on every resume, so disposing it here keeps no more than one
        // poll running.
        cancelPolling();
        super.onPause();
        QuotaManager.getInstance().unsubscribe(product.getProductCode());
    }

    /**
     * Only shows the status through MarketStatusChecker; the marketStatus field is left unchanged.
     */
    private void applyMarketStatus(ProductMarketStatus marketStatus) {
        new MarketStatusChecker(this).show(marketStatus);
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        final FuturesPayOrderData futuresPayOrderData = new FuturesPayOrderData();
        int multiple = configFragment.getMultiple();
        double lossValue = configFragment.getLossValue();
        double profitValue = configFragment.getProfitValue();
        // The checks run in order — multiple, then loss, then profit — so only the first zero
        // value is reported and nothing is sent.
        if (multiple == 0) {
            ToastHelper.showGravityToastRes(R.string.multiple_no_zero);
            return;
        }
        if (lossValue == 0) {
            ToastHelper.showGravityToastRes(R.string.loss_no_zero);
            return;
        }
        if (profitValue == 0) {
            ToastHelper.showGravityToastRes(R.string.profit_no_zero);
            return;
        }
        futuresPayOrderData.setExternalId(externalId);
        futuresPayOrderData.setTradeType(tradeType);
        futuresPayOrderData.setCount(multiple);
        futuresPayOrderData.setProductCode(product.getProductCode());
        futuresPayOrderData.setStopProfit(profitValue);
        futuresPayOrderData.setStopLoss(lossValue);
        // Uses best ask for a buy and best bid otherwise. For example, tradeType 2 with bid1
        // 3250.0 sends 3250.0; with no quote yet the price stays 0.0.
        double buyPrice = 0.0d;
        if (quotaData!=null)
            buyPrice = tradeType==1?quotaData.getAskPrice1():quotaData.getBidPrice1();
        futuresPayOrderData.setUserBuyPrice(buyPrice);
        // The defer and trailing-stop checkboxes are sent as flags: 1 when checked, 0 otherwise.
        futuresPayOrderData.setDeferStatus(configFragment.isDeferChecked() ? 1 : 0);
        futuresPayOrderData.setFundType(product.getFundType());
        futuresPayOrderData.setTrailStopLoss(configFragment.isTrailChecked() ? 1 : 0);
        futuresPayOrderData.setProductTypeId(product.getProductTypeId());
        futuresPayOrderData.setUserBuyDate(new Date());
        futuresPayOrderData.setOrderTime(getOrderTime());

        // Built before sending but saved only in the success branch, so a failed order leaves the
        // stored settings unchanged.
        placeCache = new OrderPlaceCache(product.getProductCode(), product.getFundType(), lossValue, profitValue, multiple);
        OrderRequester requester = new OrderRequester(UserSession.getInstance().getToken(), futuresPayOrderData);
        requester.buyOrder(new OrderRequester.BuyOrderListener() {
            @Override
            public void onRequest(Request<Response<Object>> request) {
                // Marks the order as pending before the dialog appears, so a poll response
                // arriving meanwhile keeps the dialog open.
                orderInFlight = true;
                showProgressDialog();
            }

            @Override
            public void onResponse(Response<Object> response) {
                orderInFlight = false;
                dismissProgressDialog();
                if (response.isSuccess()) {
                    saveOrderCache();
                    onOrderSuccess();
                } else {
                    // Codes recognised by isSpecialFutures choose a shortage dialog: money-fund
                    // products get the recharge prompt and others get the points notice. Any other
                    // failure shows the server message.
                    if (OrderRequester.isSpecialFutures(response.getCode())) {
                        if (product.isMoneyFund())
                            showBalanceNotEnoughDialog();
                        else
                            showPointsNotEnoughDialog();
                    } else
                        showOrderError(response.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the dialog closes with no message and externalId is kept, so
                // the next confirm resends the same id.
                orderInFlight = false;
                dismissProgressDialog();
            }
        }, 0);
    }

    /**
     * 下单成功
     */
    private void onOrderSuccess() {
        ToastHelper.showSucceedOrderToast("申报成功");
        finishOrderPlace();
    }

    private void showOrderError(String text) {
        // An empty server message shows no dialog, and externalId is left unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        AlertDialog dialog = new AlertDialog.AlertDialogBuilder(this)
                .setMessage(text)
                .setNegativeButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Acknowledging the error creates a new id, so the next submit is sent as
                        // a new order; the other button closes the screen.
                        externalId = createExternalId();
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButtonRes(R.string.back_to_hall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .setCanceledOnTouchOutside(false)
                .create();
        dialog.show();
    }

    /**
     * 显示余额不足的弹窗
     */
    public void showBalanceNotEnoughDialog() {
        // Recharge opens the money-in web page and keeps the current id, while the negative button
        // renews it.
        SimpleAlertDialog alertDialog = new SimpleAlertDialog.SimpleAlertDialogBuilder(OrderPlaceActivity.this)
                .setMessageRes(R.string.balance_is_not_enough)
                .setPositiveButtonRes(R.string.recharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        WebActivity.openMoneyIn(OrderPlaceActivity.this);
                    }
                }).setNegativeButtonRes(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        externalId = createExternalId();
                        dialogInterface.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 显示积分余额不足的弹窗
     */
    public void showPointsNotEnoughDialog() {
        AlertDialog alertDialog = new AlertDialog.AlertDialogBuilder(OrderPlaceActivity.this)
                .setMessage("您当前积分余额不足，无法买入")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Current time in milliseconds as a decimal string, so two calls within the same millisecond
     * return the same id.
     */
    private String createExternalId() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Money-fund orders go to MainActivity with argument 1; other products return RESULT_OK to a
     * caller that used launch.
     */
    public void finishOrderPlace() {
        if (product.isMoneyFund()) {
            MainActivity.launch(this, 1);
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private String getOrderTime() {
        // Uses the timestamp string of the latest quote, or an empty string when no quote has
        // arrived.
        return quotaData!=null?quotaData.getTimeStamp():"";
    }

    /**
     * Stores the cache on an io thread, passing the user secret with it. The emitted value only
     * triggers a log line.
     */
    private void saveOrderCache() {
        if (placeCache != null) {
            Observable.create(new ObservableOnSubscribe<String>() {

                @Override
                public void subscribe(@NotNull ObservableEmitter<String> e) throws Exception {
                    HolidayPrefs.getInstance().saveOrderPlaceCache(UserSession.getInstance().getUserSecret(), placeCache);
                    e.onNext("ok");
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                @Override
                public void onSubscribe(@NotNull Disposable d) {

                }

                @Override
                public void onNext(@NotNull Object content) {
                    onCacheSaved((String) content);
                }

                @Override
                public void onError(@NotNull Throwable error) {

                }

                public void onCacheSaved(@NotNull String content) {
                    LogUtil.info("cache saved");
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    private void startMarketStatusPolling() {
        // First tick fires after 10 s and then every 10 s. Each tick sends the same status query
        // as queryMarketStatus, but here the response updates marketStatus and the button.
        Observable.interval(10000, 10000, TimeUnit.MILLISECONDS).subscribe(new Observer() {
            @Override
            public void onSubscribe(@NotNull Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(@NotNull Object content) {
                onPoll((Long) content);
            }

            @Override
            public void onError(@NotNull Throwable error) {

            }

            @Override
            public void onComplete() {

            }

            public void onPoll(@NotNull Long tick) {
                RequestBuilder builder = new RequestBuilder();
                builder.url(ApiUrls.buildUrl("/lt-interface/api/product/queryStatusAndTimePeriod"))
                        .put("productCode", (Object) product.getProductCode())
                        .type(new TypeToken<Response<ProductMarketStatus>>() {
                        }.getType())
                        .listener(new Callbacks.ResponseListener<Response<ProductMarketStatus>>() {
                            @Override
                            public void onResponse(Response<ProductMarketStatus> response) {
                                // Dismisses any progress dialog unless an order is pending, so the
                                // order's own dialog stays up until its response.
                                if (!orderInFlight)
                                    dismissProgressDialog();
                                if (response.isSuccess()) {
                                    if (product != null) {
                                        // The response data replaces marketStatus even when it is
                                        // null; in that case updateConfirmButton only resets the
                                        // text.
                                        marketStatus = response.getData();
                                        updateConfirmButton();
                                    }
                                }
                            }
                        }).errorListener(new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }).build().send(getRequestTag());
            }
        });
    }

    protected void cancelPolling() {
        // Does nothing when no poll has been started yet or the current one is already disposed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
