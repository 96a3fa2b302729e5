/*
 * Holiday simulation game screen that shows the user's score finances, a cumulative profit and one
 * product's live quotation. Each onPostResume either hides the floating login fragment and sends
 * the finance, holiday-status and profit requests, or shows that fragment and falls back to cached
 * finances. A successful holiday-status response with isHoliday true triggers loadProduct, which
 * stores the first product and then requests its quotation and position-order counts. The product
 * field and the resumed flag are shared with refreshHandler, which re-requests the quotation on
 * each periodic message, but only while resumed and after a product has loaded. Dialogs are built
 * lazily, reused, and dismissed on pause.
 */
package com.talrivex.magnifier.activity.simulation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.HolidayModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.view.CircleImageView;

import java.util.Date;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.CollectionUtil;
import unnamed.DateFormatter;
import unnamed.DisplayUtil;
import unnamed.HolidayPrefs;
import unnamed.PriceFormatter;
import unnamed.RequestBuilder;
import unnamed.RoundedCornerTransform;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class HolidayGameActivity extends BaseActivity {

    private static final int SCHEDULE_INTERVAL = 3000; //轮询机制间隔3秒

    /**
     * Null until loadProduct succeeds. Quotation polling, price formatting and position matching
     * all read it, so they must run only after it is set.
     */
    private Product product;

    private CircleImageView avatarView;
    private TextView nicknameText;
    private TextView signatureText;
    private TextView totalScoreText;
    private TextView frozenText;
    private TextView productNameText;
    private TextView lastPriceText;
    private TextView quotationChangeText;
    private ImageView holdingScoreIcon;
    private TextView currentProfitText;
    private RelativeLayout rootLayout;

    /**
     * Latest holiday status from the server. It stays null when logged out, since it is only
     * requested on the logged-in path, and product taps do nothing in that case.
     */
    private HolidayModel holidayModel;
    private Dialog holidayDialog;
    private Dialog ruleDialog;

    /**
     * True from onPostResume until onPause; it gates the polling refresh so the handler sends no
     * quotation requests while the screen is paused.
     */
    private boolean resumed;
    private boolean hasPositionOrders;

    /**
     * A null context is ignored rather than failing.
     */
    public static void start(Context context) {
        if (context != null) {
            final Intent intent = new Intent(context, HolidayGameActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_game);
        bindViews();
        // Polling is started here with the 3 s interval, but refreshHandler ignores ticks until
        // onPostResume sets resumed and a product exists.
        startScheduleJob(refreshHandler, SCHEDULE_INTERVAL, SCHEDULE_INTERVAL);
        showRuleDialogIfNeeded();
    }

    /**
     * Shows the rule dialog at most once per calendar day per user: the last display time is
     * stored under the user's secret key and compared with now by DateFormatter.isSameDay. For
     * example, with a value stored yesterday evening and the screen opened this morning, isSameDay
     * is false, the dialog shows and this morning's time is written, so reopening later today
     * shows nothing. The time is saved even when the dialog is skipped because the activity is
     * finishing.
     */
    private void showRuleDialogIfNeeded() {
        if (UserSession.getInstance().isLoggedIn()) {
            final String key = UserSession.getInstance().getUserSecret();
            final long lastMillis = HolidayPrefs.getInstance().getLong(key);
            long current = new Date().getTime();
            final boolean sameDay = DateFormatter.isSameDay(lastMillis, current);
            if (!sameDay) {//当天首次打开
                // Built only once and reused; both of its buttons go through clickListener, which
                // just dismisses it.
                if (ruleDialog == null) {
                    ruleDialog = new Dialog(this, R.style.HolidayGameRuleDialog);
                    ruleDialog.setContentView(R.layout.dialog_rule);
                    ruleDialog.findViewById(R.id.close_dialog_button).setOnClickListener(clickListener);
                    ruleDialog.findViewById(R.id.confirm_dialog_button).setOnClickListener(clickListener);
                }
                // The isShowing check avoids a second show, and isFinishing avoids showing a
                // window on an activity that is closing.
                if (!ruleDialog.isShowing() && !isFinishing()) {
                    ruleDialog.show();
                }
                HolidayPrefs.getInstance().putLong(key, current);
            }
        }
    }

    private void bindViews() {
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        totalScoreText = (TextView) findViewById(R.id.tv_total_score);
        frozenText = (TextView) findViewById(R.id.tv_frozen);
        productNameText = (TextView) findViewById(R.id.tv_product_name);
        lastPriceText = (TextView) findViewById(R.id.tv_last_price);
        quotationChangeText = (TextView) findViewById(R.id.tv_quotation_change);
        holdingScoreIcon = (ImageView) findViewById(R.id.iv_holding_score);
        currentProfitText = (TextView) findViewById(R.id.tv_current_profit);
        avatarView = (CircleImageView) findViewById(R.id.iv_head_portrait);
        setupAvatarBorder(avatarView);
        findViewById(R.id.layout_product).setOnClickListener(clickListener);
        findViewById(R.id.tv_check_rank).setOnClickListener(clickListener);
        findViewById(R.id.container).setOnClickListener(clickListener);
    }

    public void setupAvatarBorder(CircleImageView avatar) {
        avatar.setBorderColor(getResources().getColor(R.color.purple));
        avatar.setBorderWidth(8);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        resumed = true;
        // Runs on every return to the screen, so all three requests are resent on each resume, and
        // the login fragment is hidden or shown to match the session.
        if (UserSession.getInstance().isLoggedIn()) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.float_login);
            getSupportFragmentManager().beginTransaction().hide(f).commit();
            loadUserAmount();
            loadHolidayStatus();
            loadScoreBalance();
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.float_login);
            getSupportFragmentManager().beginTransaction().show(f).commit();
            // When logged out, only cached finances are shown; updateFinances falls back to zeros
            // when none are cached.
            updateFinances();
        }
        // The header is refreshed from session data already held, without waiting for the requests
        // queued above.
        updateUserHeader();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing resumed stops refreshHandler from requesting quotations, and dismissing the
        // dialogs keeps them from staying attached while the activity is paused.
        resumed = false;
        if (holidayDialog != null) {
            holidayDialog.dismiss();
        }
        if (ruleDialog != null) {
            ruleDialog.dismiss();
        }
    }

    private void updateUserHeader() {
        if (UserSession.getInstance().isLoggedIn()) {
            signatureText.setText(UserSession.getInstance().getPersonSign());
            nicknameText.setText(UserSession.getInstance().getNickName());
            if (!TextUtils.isEmpty(UserSession.getInstance().getHeadPicture())) {
                // Any pending Glide load into the avatar is cleared before the new URL is loaded,
                // so an older request cannot overwrite it.
                Glide.clear(avatarView);
                Glide.with(this).load(UserSession.getInstance().getHeadPicture()).into(avatarView);
            }
        } else {
            nicknameText.setText(R.string.not_login);
            signatureText.setText(R.string.edit_signature);
            // When logged out, the profit total is reset to 0, since loadScoreBalance is not
            // called on that path.
            currentProfitText.setText("0");
        }
    }

    private void updateFinances() {
        // Reads the finances cached in UserSession, which loadUserAmount writes. Null shows 0 for
        // both the total and the frozen amount.
        UserFinances userFinances = UserSession.getInstance().getUserFinances();
        if (userFinances != null) {
            totalScoreText.setText(PriceFormatter.formatGroupedInteger(userFinances.getScoreAmt()));
            String d = TextHelper.getFormattedString(this, R.string.frozen_score, PriceFormatter.formatGroupedInteger(userFinances.getHoldScoreFund()));
            frozenText.setText(d);
        } else {
            totalScoreText.setText("0");
            String d = TextHelper.getFormattedString(this, R.string.frozen_score, "0");
            frozenText.setText(d);
        }
    }

    private void onProductSelected(Product product) {
    }

    private void loadScoreBalance() {
        new RequestBuilder().url(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.MONI_TOTAL_PROFIT_PATH))
                .put("token", (Object) UserSession.getInstance().getToken())
                .type(new TypeToken<Response<String>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<String>>() {
                    @Override
                    public void onResponse(Response<String> response) {
                        // On success the returned string is formatted to two decimals; a null or
                        // failed response leaves the current text unchanged.
                        if (response != null && response.isSuccess()) {
                            String profit = PriceFormatter.formatTwoDecimals(response.getData());
                            currentProfitText.setText(profit);//累计创富
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false))
                .build()
                .send(getRequestTag());
    }

    private void loadHolidayStatus() {
        new RequestBuilder().url(ApiUrls.buildUrl("/market/market/isHoliday"))
                .type(new TypeToken<Response<HolidayModel>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<HolidayModel>>() {
                    @Override
                    public void onResponse(Response<HolidayModel> response) {
                        // A null or failed response leaves holidayModel as it was, so the screen
                        // keeps its last holiday state.
                        if (response != null && response.isSuccess()) {
                            holidayModel = response.getData();
                            updateHolidayUi();
                        }
                    }
                })
                .errorListener(new VolleyErrorListener())
                .build()
                .send(getRequestTag());
    }

    /**
     * When the game is running the product is fetched; otherwise the product area shows a
     * not-started text with placeholder price and change.
     */
    private void updateHolidayUi() {
        if (holidayModel != null) {
            if (holidayModel.isHoliday()) {//开始了 业务流程
                loadProduct();
            } else {//未开始
                productNameText.setText(getString(R.string.not_started));
                lastPriceText.setText("--");
                quotationChangeText.setText("-- --%");
            }
        }
    }

    private void showHolidayDialog() {
        // Built once and reused. It cannot be cancelled by back or by an outside touch, so it
        // closes only through the positive button or onPause.
        if (holidayDialog == null) {
            final View dialogView =
                    LayoutInflater.from(this).inflate(R.layout.dialog_holiday, null, false);
            final Button positiveButton = (Button) dialogView.findViewById(R.id.btn_positive);
            holidayDialog = new Dialog(this, R.style.AppTheme_Dialog);
            holidayDialog.setContentView(dialogView);
            holidayDialog.setCancelable(false);
            holidayDialog.setCanceledOnTouchOutside(false);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holidayDialog.dismiss();
                }
            });
        }
        if (!holidayDialog.isShowing() && !isFinishing()) {
            holidayDialog.show();
        }
    }

    private void loadPositionOrders() {
        // Called only from loadProduct's success path, after product is set; the version parameter
        // is sent as a fixed number.
        new RequestBuilder().url(ApiUrls.buildUrl("/order/posiOrderCount"))
                .put("token", (Object) UserSession.getInstance().getToken())
                .put("version", 20150915)
                .type(new TypeToken<ListResponse<PositionOrderCount>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<PositionOrderCount>>() {
                    @Override
                    public void onResponse(ListResponse<PositionOrderCount> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                applyPositionOrders(response);
                            } else {
                                // A failed response shows the server message as a toast; a null
                                // response is ignored.
                                ToastHelper.showGravityToast(response.getMsg());
                            }
                        }
                    }
                })
                .errorListener(new VolleyErrorListener())
                .build()
                .send(getRequestTag());
    }

    /**
     * Only entries whose product code equals the current product's short code count, and the last
     * matching entry decides the result. Glide loads the icon with 5 dp rounded corners only when
     * it changes from gone to visible, so repeated responses do not reload the image.
     */
    private void applyPositionOrders(ListResponse<PositionOrderCount> response) {
        List<PositionOrderCount> list = response.getData();
        if (CollectionUtil.isNotEmpty(list)) {
            for (PositionOrderCount positionOrderCount : list) {
                if (positionOrderCount.getProductCode().equals(product.getShortCode())) {
                    if (positionOrderCount.hasOrders()) {
                        hasPositionOrders = true;
                        if (holdingScoreIcon.getVisibility() == View.GONE) {
                            holdingScoreIcon.setVisibility(View.VISIBLE);
                            Glide.with(this).load(R.drawable.holding_score)
                                    .transform(new RoundedCornerTransform(this, (int) DisplayUtil.dpToPx(5), 0))
                                    .into(holdingScoreIcon);
                        }
                    } else {
                        if (holdingScoreIcon.getVisibility() == View.VISIBLE) {
                            holdingScoreIcon.setVisibility(View.GONE);
                        }
                        hasPositionOrders = false;
                    }
                }
            }
        }
    }

    private void loadQuotation() {
        // Requests the cached quotation for the current product's short code; this is the request
        // the 3 s polling repeats.
        new RequestBuilder().url(ApiUrls.buildUrl("/futuresquota/futuresCacheData"))
                .put("futuresType", (Object) product.getShortCode())
                .type(new TypeToken<Response<ProductQuotation>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<ProductQuotation>>() {
                    @Override
                    public void onResponse(Response<ProductQuotation> response) {
                        if (response != null && response.isSuccess()) {
                            ProductQuotation quotation = response.getData();
                            if (quotation != null) {
                                applyQuotation(quotation);
                            }
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false))
                .build()
                .send(getRequestTag());
    }

    /**
     * Derives the absolute change from the last price and percentage. With p = percentage / 100,
     * change = last × p / (1 + p), which gives last minus the previous price when last = previous
     * × (1 + p). For a last price of 101.5 and a text like "1.50%", the last character is dropped,
     * so p = 0.015 and change = 101.5 × 0.015 / 1.015 = 1.5; the display is that value formatted
     * to the product's scale, followed by "1.50%".
     */
    private void applyQuotation(ProductQuotation quotation) {
        lastPriceText.setText(PriceFormatter
                .formatByPriceScale(quotation.getLastPrice(), product));
        // A null percentage becomes 0f. Its text "0.0" loses its last character and parses as 0.0,
        // so the change is 0.
        String percentage = String.valueOf(quotation.getPercentage() != null ? quotation.getPercentage() : 0f);
        Double percentageValue = Double.valueOf(percentage.substring(0, percentage.length() - 1)) / 100;
        Double changeValue = quotation.getLastPrice() * percentageValue / (1 + percentageValue);
        String changeText = PriceFormatter.formatByPriceScale(changeValue, product) + " " + percentage;
        quotationChangeText.setText(changeText);
        Resources r = getResources();
        // Market status 0 makes both texts gray whatever the direction; otherwise a change of 0 or
        // more uses the long color and a negative change uses the short color.
        if (product.getMarketStatus() == 0) {
            lastPriceText.setTextColor(r.getColor(R.color.text_gray));
            quotationChangeText.setTextColor(r.getColor(R.color.text_gray));
        } else if (changeValue >= 0) {
            int i = r.getColor(R.color.gold_long_pink);
            lastPriceText.setTextColor(i);
            quotationChangeText.setTextColor(i);
        } else {
            int i = r.getColor(R.color.gold_short_lime);
            lastPriceText.setTextColor(i);
            quotationChangeText.setTextColor(i);
        }

    }

    private void loadProduct() {
        // The progress dialog is dismissed on both the success and error paths, so it is not left
        // open after the request ends.
        showProgressDialog();
        new RequestBuilder().url(ApiUrls.buildUrl("/market/futureCommodity/selectByType_new"))
                .put("lobby", 3)
                .put("token", (Object) UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<Product>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<Product>>() {
                    @Override
                    public void onResponse(ListResponse<Product> response) {
                        dismissProgressDialog();
                        if (response != null && response.isSuccess()
                                && response.hasData()) {
                            // Only the first product in the list is used, and hasData is checked
                            // before get(0).
                            product = response.getData().get(0);
                            productNameText.setText(product.getProductName());
                            // The quotation and position requests read product, so they start only
                            // after it is assigned here.
                            loadQuotation();
                            loadPositionOrders();
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissProgressDialog();
                    }
                })
                .build()
                .send(getRequestTag());
    }

    private void loadUserAmount() {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                .put("token", (Object) UserSession.getInstance().getToken())
                .type(new TypeToken<Response<UserFinances>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<UserFinances>>() {
                    @Override
                    public void onResponse(Response<UserFinances> response) {
                        // On success the finances are cached in UserSession before redrawing, so
                        // updateFinances reads the new values; a failed response shows the server
                        // message.
                        if (response != null) {
                            if (response.isSuccess()) {
                                UserFinances userFinances = response.getData();
                                UserSession.getInstance().setUserFinances(userFinances);
                                updateFinances();
                            } else {
                                ToastHelper.showGravityToast(response.getMsg());
                            }
                        }
                    }
                })
                .errorListener(new VolleyErrorListener())
                .build()
                .send(getRequestTag());
    }

    /**
     * Shared listener for the rule dialog buttons and the product area. Before holiday status has
     * loaded, product taps do nothing, and when the game has not started they show the holiday
     * dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_dialog_button:
                case R.id.close_dialog_button:
                    if (ruleDialog != null) ruleDialog.dismiss();
                    break;

                case R.id.container:
                case R.id.layout_product:
                    if (holidayModel != null) {
                        if (holidayModel.isHoliday()) {
                            onProductSelected(product);
                        } else {
                            showHolidayDialog();
                        }
                    }
                    break;
                case R.id.tv_check_rank:
                    ToastHelper.showOrderToastRes(R.string.features_coming_soon);
                    break;
            }

        }
    };

    /**
     * Receives the periodic messages from the job started in onCreate. It re-requests the
     * quotation only while resumed and after a product has loaded, so ticks before then or while
     * paused are dropped.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (resumed && product != null) {
                loadQuotation();
            }
        }
    };
}
