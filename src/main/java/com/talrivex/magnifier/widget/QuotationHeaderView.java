/*
 * Displays a header whose sections are switched by one of five account-state codes, and shows
 * profit, available funds and a set of buttons whose clicks are handed on to listeners. The layout
 * is inflated into this view in onFinishInflate, and bindViews looks up the children and makes
 * this view their click listener. setProduct must be called before showFund and before showState
 * with TYPE_HOLDING, because both read product without a null check. onClick routes each click by
 * view id to a dispatch method, which calls the matching listener only when one has been set.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.Product;

import java.math.BigDecimal;

import unnamed.DecimalMath;
import unnamed.PriceFormatter;
import unnamed.TextHelper;
import unnamed.UserSession;

/**
 * 头布局
 */
public class QuotationHeaderView extends LinearLayout implements View.OnClickListener {

    private TextView closeOutView, incomeText;
    private ImageView changeAccountIcon;
    private TextView everyChangeText, activateContentText, goldholdingStatusText, fundTagText, fundText;
    //不登录
    private LinearLayout notLoginLayout;
    //激活账户
    private LinearLayout activateAccountLayout, goldholdingLayout ,closeOutSuccessLayout;
    private Button loginButton, registerButton;
    private RelativeLayout activateLayout, changeAccountFrame;
    private LinearLayout accountFundLayout;
    private LinearLayout holdingLiveLayout;
    private LinearLayout tradeRuleLayout;
    private View goldholdingStatusLayout;
    private TextView uptoTypeText;
    /**
     * 未授权
     */
    public static final int TYPE_NOT_LOGIN = 100100;

    /**
     * 已授权,未激活
     */
    public static final int TYPE_ACTIVATE = 100200;

    /**
     * 已授权,已激活,持仓中
     */
    public static final int TYPE_HOLDING = 100300;

    /**
     * 已授权,已激活,未持仓现金
     */
    public static final int TYPE_NO_HOLDING_FUND = 100400;


    /**
     * 已授权,已激活,未持仓积分
     */
    public static final int TYPE_INTEGRAL = 100500;
    private TextView profitStatusText;
    /**
     * Set by setProduct. Its isMoneyFund result picks cash or score wording in showState and
     * showFund, and isMarketOpen sets whether the close-out view is enabled.
     */
    private Product product;

    public QuotationHeaderView(Context context) {
        super(context);
    }

    public QuotationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuotationHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void inflateLayout(Context context) {
        // With attachToRoot true, inflate returns this view itself, so bindViews searches the
        // whole header, including the new layout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_goldholding_headview, this, true);
        bindViews(view);
    }

    @Override
    protected void onFinishInflate() {
        // Runs once XML inflation of this view is done; the header layout is appended after any
        // children declared in XML.
        super.onFinishInflate();
        inflateLayout(getContext());
    }

    /**
     * Every lookup is cast and used directly, so the layout must hold the seven ids that get click
     * listeners below, or bindViews throws.
     */
    public void bindViews(View headView) {
        notLoginLayout = (LinearLayout) headView.findViewById(R.id.lr_notlogin);
        activateAccountLayout = (LinearLayout) headView.findViewById(R.id.lr_activateaccount);
        goldholdingLayout = (LinearLayout) headView.findViewById(R.id.lr_goldholding);
        closeOutSuccessLayout = (LinearLayout) headView.findViewById(R.id.closeout_success);
        loginButton = (Button) headView.findViewById(R.id.btn_login);
        registerButton = (Button) headView.findViewById(R.id.btn_register);
        activateLayout = (RelativeLayout) headView.findViewById(R.id.rl_activate);
        closeOutView = (TextView) headView.findViewById(R.id.ig_close_out);
        changeAccountIcon = (ImageView) headView.findViewById(R.id.ig_change_account);
        everyChangeText = (TextView) headView.findViewById(R.id.tv_everychange);
        incomeText = (TextView) headView.findViewById(R.id.tv_income);
        activateContentText = (TextView) headView.findViewById(R.id.tv_activate_content);
        goldholdingStatusText = (TextView) headView.findViewById(R.id.tv_goldholding_status);
        fundTagText = (TextView) headView.findViewById(R.id.tv_fund_tag);
        fundText = (TextView) headView.findViewById(R.id.tv_fund);
        uptoTypeText = (TextView) headView.findViewById(R.id.tv_upto_type);
        holdingLiveLayout = (LinearLayout) headView.findViewById(R.id.lr_holding_live);
        changeAccountFrame = (RelativeLayout) headView.findViewById(R.id.rl_frame_changeaccount);
        accountFundLayout = (LinearLayout) headView.findViewById(R.id.rl_account_fund);
        goldholdingStatusLayout = headView.findViewById(R.id.fl_goldholding_status);
        incomeText = (TextView) headView.findViewById(R.id.tv_income);
        profitStatusText = (TextView) headView.findViewById(R.id.tv_profit_status);
        tradeRuleLayout = (LinearLayout) headView.findViewById(R.id.trade_rule);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        activateLayout.setOnClickListener(this);
        incomeText.setOnClickListener(this);

        accountFundLayout.setOnClickListener(this);
        uptoTypeText.setOnClickListener(this);
        closeOutView.setOnClickListener(this);
    }

    /**
     * Only the enabled state changes here; visibility is left to showState.
     */
    public void setCloseOutEnable(boolean clickable) {
        closeOutView.setEnabled(clickable);
    }

    /**
     * Red text with "+" is shown when DecimalMath.isNonNegative accepts the profit, otherwise
     * green with "-". A profit of -12.5 shows a green "-" next to the formatted 12.5.
     */
    public void showProfit(BigDecimal profit) {
        // The absolute value is formatted, so the sign shown comes only from profitStatusText.
        String format = PriceFormatter.formatGroupedTruncated((Number) profit.abs());
        if (DecimalMath.isNonNegative(profit)) {
            int red = getResources().getColor(R.color.red_main);
            profitStatusText.setTextColor(red);
            incomeText.setTextColor(red);
            profitStatusText.setText("+");
            incomeText.setText(format);
        } else {
            int green = getResources().getColor(R.color.green_main);
            profitStatusText.setTextColor(green);
            incomeText.setTextColor(green);
            profitStatusText.setText("-");
            incomeText.setText(format);
        }
    }

    /**
     * A null product throws here. The close-out view is enabled only when the product reports an
     * open market.
     */
    public void setProduct(Product product) {
        this.product = product;
        setCloseOutEnable(product.isMarketOpen());
    }

    /**
     * Each handled code sets the visibility of the not-logged-in, activation, holding-status,
     * account-switch, close-out and trade-rule views. TYPE_ACTIVATE and codes not listed here
     * change nothing, so the views keep the previous state.
     */
    public void showState(int state) {
        switch (state) {
            case TYPE_NOT_LOGIN:
                //未登录
                Log.e("showHeadView", "showHeadView: 未登录");
                notLoginLayout.setVisibility(View.VISIBLE);
                activateAccountLayout.setVisibility(View.GONE);
                goldholdingStatusLayout.setVisibility(View.GONE);
                changeAccountFrame.setVisibility(GONE);

                closeOutView.setVisibility(View.GONE);
                tradeRuleLayout.setVisibility(View.GONE);
                break;
            case TYPE_ACTIVATE:
                //未激活账户
                break;
            case TYPE_HOLDING:
                //持仓
                Log.e("showHeadView", "showHeadView: 持仓");
                notLoginLayout.setVisibility(View.GONE);
                activateAccountLayout.setVisibility(View.GONE);
                goldholdingStatusLayout.setVisibility(View.VISIBLE);
                // Needs product; the profit title takes one of two literal unit words, chosen by
                // isMoneyFund.
                goldholdingStatusText.setText(TextHelper.getFormattedString(getContext(), R.string.position_total_profit, product.isMoneyFund() ? "美元" : "积分"));
                changeAccountFrame.setVisibility(GONE);

                closeOutView.setVisibility(View.VISIBLE);
                tradeRuleLayout.setVisibility(GONE);

                break;
            case TYPE_NO_HOLDING_FUND:
                //未持仓现金
                Log.e("showHeadView", "showHeadView: 未持仓现金");

                notLoginLayout.setVisibility(View.GONE);
                activateAccountLayout.setVisibility(View.GONE);
                goldholdingStatusLayout.setVisibility(View.GONE);
                // The cash state shows the account-switch frame with the cash icon and a visible
                // top-up text.
                changeAccountFrame.setVisibility(View.VISIBLE);

                closeOutView.setVisibility(View.GONE);
                tradeRuleLayout.setVisibility(View.GONE);

                changeAccountIcon.setImageResource(R.drawable.goldholding_cainiu_account);
                // The tag is the resource string followed by a literal unit suffix.
                String fundAvailableTag = getContext().getString(R.string.available_fund_goldhoding) + "（美元）";
                fundTagText.setText(fundAvailableTag);
                uptoTypeText.setText(R.string.topup_fund_goldhoding);
                uptoTypeText.setVisibility(View.VISIBLE);

                break;
            case TYPE_INTEGRAL:
                //积分
                Log.e("showHeadView", "showHeadView: 积分");
                notLoginLayout.setVisibility(View.GONE);
                activateAccountLayout.setVisibility(View.GONE);
                goldholdingStatusLayout.setVisibility(View.GONE);
                changeAccountFrame.setVisibility(View.VISIBLE);

                closeOutView.setVisibility(View.GONE);
                tradeRuleLayout.setVisibility(GONE);

                changeAccountIcon.setImageResource(R.drawable.goldholding_integral);
                fundTagText.setText(R.string.available_score_goldhoding);
                uptoTypeText.setText(R.string.change_score_goldhoding);
                // INVISIBLE keeps the space the view takes in the row, and an invisible view
                // receives no clicks, so onUptop is not reached in this state.
                uptoTypeText.setVisibility(INVISIBLE);
                break;
        }
    }

    /**
     * Requires product. For a cash product, the amount appears only when UserSession reports a
     * cash account, and otherwise the null_replace string is shown; for a score product, the
     * amount is always shown.
     */
    public void showFund(Number fund) {
        if (product.isMoneyFund()) {
            if (UserSession.getInstance().hasCashAccount()) {
                //美金
                fundText.setText(PriceFormatter.formatGroupedTruncated(fund));
            } else {
                fundText.setText(R.string.null_replace);
            }
        } else {
            //积分
            fundText.setText(PriceFormatter.formatGroupedTruncated(fund));
        }
    }

    @Override
    public void onClick(View v) {
        // Routes by view id to the dispatch methods, each of which passes the clicked view on to
        // its listener.
        switch (v.getId()) {
            case R.id.btn_login:
                dispatchLogin(v);
                break;
            case R.id.btn_register:
                dispatchRegister(v);
                break;

            case R.id.ig_close_out:
                dispatchCloseOut(v);
                break;
            case R.id.tv_income:
                dispatchIncome(v);
                break;
            case R.id.tv_upto_type:
                dispatchUptop(v);
                break;
            default:
                break;

        }
    }

    /**
     * As in every dispatch method, a click with no listener set is ignored.
     */
    private void dispatchLogin(View widget) {
        if (loginListener != null) {
            loginListener.onLogin(widget);
        }
    }

    private void dispatchRegister(View widget) {
        if (registerListener != null) {
            registerListener.onRegister(widget);
        }
    }

    private void dispatchIncome(View widget) {
        if (quotationListener != null) {
            quotationListener.onQuotation(widget);
        }
    }

    private void dispatchUptop(View widget) {
        if (uptopListener != null) {
            uptopListener.onUptop(widget);
        }
    }


    private void dispatchCloseOut(View widget) {
        if (closeOutListener != null) {
            closeOutListener.onCloseOut(widget);
        }
    }

    /**
     * Holds one listener per kind, package-private. Each setter overwrites the previous listener,
     * and passing null turns that click off.
     */
    LoginListener loginListener;
    RegisterListener registerListener;
    QuotationListener quotationListener;
    UptopListener uptopListener;
    CloseOutListener closeOutListener;

    public void setOnLoginClickListener(LoginListener listener) {
        this.loginListener = listener;
    }

    public void setOnRegisterListener(RegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    public void setOnQuotationListener(QuotationListener quotationListener) {
        this.quotationListener = quotationListener;
    }

    public void setOnUptopListener(UptopListener uptopListener) {
        this.uptopListener = uptopListener;
    }

    public void setOnCloseOutListener(CloseOutListener closeOutListener) {
        this.closeOutListener = closeOutListener;
    }


    public interface LoginListener {
        /**
         * Called by dispatchLogin with the login button that was clicked.
         */
        void onLogin(View view);
    }

    public interface RegisterListener {
        /**
         * Called by dispatchRegister with the register button that was clicked.
         */
        void onRegister(View view);
    }

    /**
     * 行情
     */
    public interface QuotationListener {
        /**
         * Called with the income text view when it is clicked.
         */
        void onQuotation(View view);
    }

    /**
     * 充值
     */
    public interface UptopListener {
        /**
         * Called with the top-up text view; in TYPE_INTEGRAL that view is invisible and gets no
         * clicks.
         */
        void onUptop(View view);
    }

    /**
     * 平仓
     */
    public interface CloseOutListener {
        /**
         * Called with the close-out view, which reacts only while it is enabled by setProduct or
         * setCloseOutEnable.
         */
        void onCloseOut(View view);
    }
}
