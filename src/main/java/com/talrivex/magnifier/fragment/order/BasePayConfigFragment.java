/*
 * Drives an order form with three inputs: lot count, stop profit and stop loss. It turns them,
 * together with a fee configuration, into margin, deferral fee, service charge and exchange-rate
 * texts. Subclasses supply the layout through createContentView and fill it in initContent, and
 * the shared views are looked up afterwards. bindFeeConfig stores the configuration, builds the
 * option grids and applies default values, then refreshFees redraws the reference prices and fee
 * texts. A text watcher on the lot count rebuilds the stop option grids scaled by lots.
 * deferState, pricingMode and referencePrice are shared between the click handlers and the redraw
 * methods.
 */
package com.talrivex.magnifier.fragment.order;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.order.OrderConfigIntroActivity;
import com.talrivex.magnifier.activity.order.OrderConfigureActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.OrderDataCache;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.view.OrderItem;

import unnamed.DecimalMath;
import unnamed.DisplayUtil;
import unnamed.HolidayPrefs;
import unnamed.InputViewUtil;
import unnamed.LogUtil;
import unnamed.PriceFormatter;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UserSession;

/**
 * Acts as the click listener for its own views and as the expand/collapse listener for all three
 * OrderItems, so collapsing an item can trigger a fee recalculation.
 */
public abstract class BasePayConfigFragment extends BaseFragment implements View.OnClickListener, OrderItem.OnOrderItemChangedListener {
	protected OrderItem buyAmountItem;
	protected OrderItem stopProfitItem;
	protected OrderItem stopLossItem;
	protected LinearLayout contentLayout;
	/**
	 * Fixed order: index 0 is lots, 1 is stop loss and 2 is stop profit. onItemSelected indexes
	 * into this array, and onClick passes matching indices.
	 */
	protected OrderItem[] orderItems;
	protected String productCode;
	protected Product product;
	protected int tradeType;
	/**
	 * updateReferencePrices treats 1 as the rising side (profit above, loss below the reference
	 * price) and any other value as the opposite.
	 */
	protected int direction;

	// 递延开关：0 关闭 1 打开
	protected int deferState = 0;

	protected ScrollView mainScrollView;
	protected ImageView nightSwitchIcon;
	protected TextView nightFeeText;
	protected TextView earnestFundsText;
	protected TextView earnestFundsRateText;
	protected TextView preferentialTagText;
	protected TextView serviceChargeText;
	protected TextView serviceChargeRateText;
	/**
	 * updateDeferVisibility hides this block in every case, although a click listener is still
	 * attached.
	 */
	protected RelativeLayout foundLayout;
	protected TextView shouldServiceChargeText;
	/**
	 * Visible only while push is enabled and deferState is 1, or after the switch is turned on in
	 * onClick.
	 */
	protected RelativeLayout nightEarnestBlock;
	//汇率模块
	protected RelativeLayout exchangeRateBlock;
	protected TextView exchangeRateText;
	//汇率提示
	protected TextView exchangeRateTipText;

	//递延的保证金
	protected TextView nightEarnestFundsText;
	protected TextView nightEarnestFundsRateText;

	/**
	 * Stays null until bindFeeConfig runs; most redraw methods return early while it is null.
	 */
	protected FeeRangConfig feeConfig;
	/**
	 * When true, applyDefaults keeps the values already entered and only refreshes the per-jump
	 * tip.
	 */
	private boolean userInputFlag = false;
	protected final int defaultMode = 0;
	protected final int alternateMode = 1;
	/**
	 * In defaultMode, initViews shows the status lines of the items and updateReferencePrices
	 * draws reference prices; alternateMode suppresses those reference prices.
	 */
	protected int pricingMode = defaultMode;
    /* 参考价格*/
    protected double referencePrice;

	public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract void initContent(View self, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout creation is delegated entirely to the subclass; the returned view must contain
		// every id looked up in initViews.
		return createContentView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after the view hierarchy exists so the findViewById calls below can succeed.
		initViews(view, savedInstanceState);
	}

	public void initViews(View self, Bundle savedInstanceState) {
		// The subclass prepares its content first. The lookups that follow dereference their
		// results without checks, so each id must be present in the layout.
		initContent(self, savedInstanceState);

		buyAmountItem = (OrderItem) self.findViewById(R.id.oi_buy_amount);
		stopProfitItem = (OrderItem) self.findViewById(R.id.oi_input_stop_profit);
		stopLossItem = (OrderItem) self.findViewById(R.id.oi_input_stop_lost);
		contentLayout = (LinearLayout) self.findViewById(R.id.linearLayout);
		//递延的开关
		nightSwitchIcon = (ImageView) self.findViewById(R.id.iv_stay_night);
		mainScrollView = (ScrollView) self.findViewById(R.id.scrollView_main_pay);

		nightFeeText = (TextView) self.findViewById(R.id.tv_stay_the_night_fee);
		earnestFundsText = (TextView) self.findViewById(R.id.earnest_funds_tv);
		earnestFundsRateText = (TextView) self.findViewById(R.id.earnest_funds_tv_rate);
		preferentialTagText = (TextView) self.findViewById(R.id.preferential_tag_tv);
		serviceChargeText = (TextView) self.findViewById(R.id.service_charge_tv);
		//按费率计算
		serviceChargeRateText = (TextView) self.findViewById(R.id.service_charge_tv_rate);
		shouldServiceChargeText = (TextView) self.findViewById(R.id.should_service_charge_tv);
		// setFlags replaces the whole flag set, which also clears anti-aliasing; that is why
		// anti-aliasing is switched back on in the next step.
		shouldServiceChargeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		//去除锯齿
		shouldServiceChargeText.getPaint().setAntiAlias(true);
		//汇率块
		exchangeRateBlock = (RelativeLayout) self.findViewById(R.id.exchange_rate_rmb_block);
		nightEarnestBlock = (RelativeLayout) self.findViewById(R.id.rl_order_pay_night_earnest_money);
		foundLayout = (RelativeLayout) self.findViewById(R.id.ry_right_found);


		//汇率
		exchangeRateText = (TextView) self.findViewById(R.id.exchange_rate_rmb);
		//汇率提示
		exchangeRateTipText = (TextView) self.findViewById(R.id.tv_exchange_rate_rmb_tip);
		nightEarnestFundsText = (TextView) self.findViewById(R.id.earnest_funds_night_tv);
		nightEarnestFundsRateText = (TextView) self.findViewById(R.id.earnest_funds_night_tv_rate);

		buyAmountItem.setOnClickListener(this);
		stopProfitItem.setOnClickListener(this);
		stopLossItem.setOnClickListener(this);

		//递延的开关
		nightSwitchIcon.setOnClickListener(this);

		foundLayout.setOnClickListener(this);
		contentLayout.setOnClickListener(this);

		// These two labels open explanation screens; onClick handles them.
		self.findViewById(R.id.tv_name_trail_stop).setOnClickListener(this);
		self.findViewById(R.id.tv_defer_name).setOnClickListener(this);

		buyAmountItem.setOnOrderItemChangedListener(this);
		stopProfitItem.setOnOrderItemChangedListener(this);
		stopLossItem.setOnOrderItemChangedListener(this);
		// Built after the lookups so that onItemSelected, resetItems and collapseItems can iterate
		// over non-null items.
		orderItems = new OrderItem[] { buyAmountItem, stopLossItem, stopProfitItem };
		// Stop profit is drawn in the red colour and stop loss in the green colour through
		// setBuyColor.
		stopProfitItem.setBuyColor(ContextCompat.getColor(getActivity(), R.color.red_main));
		stopLossItem.setBuyColor(ContextCompat.getColor(getActivity(), R.color.green_main));
		// setUserInputFlag has no effect before a view exists, so only an earlier setPricingMode
		// call can change the mode at this point.
		if (pricingMode == defaultMode) {
			buyAmountItem.showStatus();
			stopProfitItem.showStatus();
			stopLossItem.showStatus();
		}
		updateDeferVisibility();
		buyAmountItem.addTextWatcher(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only runs once the profit and loss tables exist. It rebuilds both grids scaled
				// by the new lot count and resets both values to their defaults times lots. For
				// example, a default stop profit of 10 with 3 lots gives the sign followed by
				// "30.00".
				if (feeConfig != null && !(feeConfig.getProfits() == null || feeConfig.getLosses() == null)) {
					// parseBuyAmount falls back to 1 when the text cannot be parsed, so an empty
					// field scales everything by one lot.
					int buyAccount = parseBuyAmount();
					//每次跳动
					updateJumpText();
					stopProfitItem.setGvFinancing(buildProfitOptions(buyAccount),0);
					stopProfitItem.setText();
					stopProfitItem.setAcountValue(feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(feeConfig.getDefaultStopProfit() * buyAccount));
					stopLossItem.setGvFinancing(buildLossOptions(buyAccount),0);
					stopLossItem.setText();
					stopLossItem.setAcountValue("-" + feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(feeConfig.getDefaultStopLoss() * buyAccount));
				}
			}
		});
	}

	//是否 买入数量为空
	protected boolean isBuyAmountEmpty(){
		return TextUtils.isEmpty(buyAmountItem.getValue());
	}
	//是否 止损为空
	protected boolean isStopLossEmpty(){
		return TextUtils.isEmpty(stopLossItem.getValue());
	}
	//是否 止盈位空
	protected boolean isStopProfitEmpty(){
		return TextUtils.isEmpty(stopProfitItem.getValue());
	}

    /* 获取主scrollview*/
    public ScrollView getMainScrollView(){
        return mainScrollView;
    }

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProduct(Product product) {
		this.product = product;
		// product must be non-null; the product code is derived from it here, and onClick later
		// reads its id and plate.
		this.productCode = this.product.getProductCode();
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public FeeRangConfig getFeeConfig() {
		return feeConfig;
	}

	/*=============手续费相关===============*/

	public void updateNightFeeText() {
		// Skips the update while the fragment is not attached to an activity.
		if (getActivity() == null) {
			return;
		}

		if (feeConfig != null) {
			LogUtil.error("setDatasetNightFee" + feeConfig.getDeferFee());
			FeeRangConfig feeRang = feeConfig;
			// The per-lot fee is deferFee times rate, rounded to two decimals before it is
			// multiplied by lots. For example, a fee of 1.5 at rate 6.8 gives 10.20, and 2 lots
			// give "递延费$20.40".
			String nighFee = "递延费$" + PriceFormatter.formatTwoDecimalsHalfUp(PriceFormatter.roundTwoDecimalsValue(feeRang.getDeferFee() * feeRang.getRate()).doubleValue() * parseBuyAmount());
			nightFeeText.setText(nighFee);
		}

	}

	/*保证金相关的*/
	protected void updateFeeTexts() {
		if (feeConfig == null) {
			return;
		}
		//买入数
		int buyAccount = parseBuyAmount();
		//止损*买入数 / 买入数就是单价
		double priceOfPerPoint = Double.parseDouble(TextHelper.stripNonNumeric(stopLossItem.getValue())) / buyAccount;

		// In this branch the rate texts and the exchange block are hidden. The margin is not
		// converted: (per-lot 100 + surcharge 5) rounded, times 3 lots, shows "  $315.00".
		if (feeConfig.isOriginRate()) {
			//汇率区块
			exchangeRateBlock.setVisibility(View.GONE);
			//保证金费率
			earnestFundsRateText.setVisibility(View.GONE);
			//递延费（隔夜）
			nightEarnestFundsRateText.setVisibility(View.GONE);
			//手续费费率
			serviceChargeRateText.setVisibility(View.GONE);
			//底部保证金
			earnestFundsText.setText("  $" + PriceFormatter.formatTwoDecimalsHalfUp(PriceFormatter.roundTwoDecimalsValue(priceOfPerPoint + feeConfig.getSurcharge()).doubleValue() * buyAccount));
			//底部的递延费用(隔夜)
			nightEarnestFundsText.setText("  $" + PriceFormatter.formatTwoDecimalsHalfUp(PriceFormatter.roundTwoDecimalsValue(feeConfig.getDeferFund()).doubleValue() * buyAccount));

			// The service charge text is written only for a positive counterfee; otherwise it
			// keeps whatever it showed before.
			if (feeConfig.getCounterfee() > 0) {
				//手续费=反佣*费率
				double louGoodsFee = feeConfig.getCounterfee() * feeConfig.getRate();
				//底部手续费
				serviceChargeText.setText("  $" + PriceFormatter.formatTwoDecimalsHalfUp(PriceFormatter.roundTwoDecimalsValue(louGoodsFee).doubleValue() * buyAccount));
			}

			//汇率文字提示
			exchangeRateTipText.setText(TextHelper.getFormattedString(getActivity(), R.string.exchange_rate_rmb, feeConfig.getUnit()));
			//汇率文字提示
			exchangeRateText.setText(TextHelper.getFormattedString(getActivity(), R.string.foreign_currency_to_rmb, feeConfig.getUnit(), String.valueOf(feeConfig.getRate())));
		} else {
			// In this branch the amounts are converted by the rate and the unconverted figures are
			// shown in parentheses. For example, per-lot 100, surcharge 5 and rate 6.8 give 714.00
			// per lot, so 3 lots show "  $2142.00", with the sign followed by "315.00" in the rate
			// text.
			exchangeRateBlock.setVisibility(View.VISIBLE);
			earnestFundsRateText.setVisibility(View.VISIBLE);
			nightEarnestFundsRateText.setVisibility(View.VISIBLE);
			serviceChargeRateText.setVisibility(View.VISIBLE);
			//保证金 = (止损单价+附加费)*汇率
			Number earnestFundsBuyAmount = (Number) DecimalMath.multiply(priceOfPerPoint + feeConfig.getSurcharge(), feeConfig.getRate());
			earnestFundsText.setText("  $" + PriceFormatter.formatTwoDecimalsHalfUp(buyAccount * PriceFormatter.roundTwoDecimalsValue(earnestFundsBuyAmount).doubleValue()));
			//保证金费率
			earnestFundsRateText.setText(" ( " + feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp((priceOfPerPoint + feeConfig.getSurcharge()) * buyAccount) + " )");

			//（隔夜）递延费
			nightEarnestFundsText.setText("  $" + PriceFormatter.formatTwoDecimalsHalfUp(PriceFormatter.roundTwoDecimalsValue(feeConfig.getDeferFund() * feeConfig.getRate()).doubleValue() * buyAccount));
			//（隔夜）递延费费率
			nightEarnestFundsRateText.setText(" ( " + feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(feeConfig.getDeferFund() * buyAccount) + " )");

			if (feeConfig.getCounterfee() > 0) {
				//反佣
				double feeNum = feeConfig.getCounterfee() * feeConfig.getRate();
				//手续费
				serviceChargeText.setText("  $" + PriceFormatter.formatTwoDecimalsHalfUp(PriceFormatter.roundTwoDecimalsValue(feeConfig.getCounterfee() * feeConfig.getRate()).doubleValue() * buyAccount));
				//手续费费率
				serviceChargeRateText.setText(" ( " + feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(feeConfig.getCounterfee() * buyAccount) + " )");
			}

			//汇率文字提示
			exchangeRateTipText.setText(TextHelper.getFormattedString(getActivity(), R.string.exchange_rate_rmb, feeConfig.getUnit()));
			//汇率文字提示
			exchangeRateText.setText(TextHelper.getFormattedString(getActivity(), R.string.foreign_currency_to_rmb, feeConfig.getUnit(), String.valueOf(feeConfig.getRate())));

		}


	}

	public void updateDeferVisibility() {

		// When push is disabled, both deferral blocks are hidden whatever deferState holds.
		// Otherwise the night block follows deferState. Called from initViews and again on every
		// resume.
		if (!UserSession.getInstance().isPushEnabled()) {
			nightEarnestBlock.setVisibility(View.GONE);
			foundLayout.setVisibility(View.GONE);
			return;
		}

		if (deferState == 1) {
			nightEarnestBlock.setVisibility(View.VISIBLE);
		} else {
			nightEarnestBlock.setVisibility(View.GONE);
		}

		foundLayout.setVisibility(View.GONE);

	}

	/*=============设置止盈止损等===============*/

	public void bindFeeConfig(FeeRangConfig feeConfig) {
		// The argument is dereferenced straight away, so it must not be null. The option setters
		// also dereference the items, so initViews must have run first.
		this.feeConfig = feeConfig;
		double defFeeNum = this.feeConfig.getCounterfee() * this.feeConfig.getRate();

		if (this.feeConfig != null) {
			setBuyAmountOptions();
			setStopProfitOptions();
			setStopLossOptions();
		}
		if (buyAmountItem != null) {
			// Lots use the "手" unit and the stop items use the currency sign; stop loss also gets
			// a leading "-".
			buyAmountItem.setAcount("手", 1);
		}
		if (stopProfitItem != null) {
			stopProfitItem.setAcount(this.feeConfig.getSign(), 0);
		}
		if (stopLossItem != null) {
			stopLossItem.setAcount("-" + this.feeConfig.getSign(), 0);
		}

		defFeeNum = this.feeConfig.getCounterfee() * this.feeConfig.getRate();
		// Fills default values and then calls refreshFees, so the fee texts are current once
		// binding returns.
		applyDefaults();
		defFeeNum = this.feeConfig.getCounterfee() * this.feeConfig.getRate();
	}

	public void setPricingMode(int mode) {
		pricingMode = mode;
	}

	public void setUserInputFlag(boolean userInputFlag) {
		// Ignored until the fragment has a view. Setting it also switches to alternateMode, which
		// stops reference prices from being redrawn.
		if (getView() == null) {
			return;
		}

		this.userInputFlag = userInputFlag;
		pricingMode = alternateMode;
	}


	protected void setBuyAmountOptions() {
		// Reads exactly the first six multiples, so the array must have at least six entries. Each
		// label is a grouped integer followed by "手".
		if (feeConfig.getMultiples() == null) {
			return;
		}
		// 买入数量选项

		String[] options = new String[6];
		for (int i = 0; i < 6; i++) {
			options[i] = PriceFormatter.formatGroupedInteger("" + feeConfig.getMultiples()[i]) + "手";
		}
		buyAmountItem.setGvFinancing(options, 0);
	}

	protected void setStopLossOptions() {
		if (feeConfig.getLosses() == null) {
			return;
		}
		// Labels here are per lot and unscaled; the lot-count watcher later replaces them with
		// values multiplied by lots.
		stopLossItem.setJumpPrice(feeConfig.getJumpPrice());
		String[] options = new String[6];
		for (int i = 0; i < 6; i++) {
			double option = feeConfig.getLosses()[i];
			options[i] = "-" + feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(option);
		}
		stopLossItem.setGvFinancing(options, 0);
	}

	protected void setStopProfitOptions() {
		if (feeConfig.getProfits() == null) {
			return;
		}
		// Same six-entry requirement as the loss grid, with no minus prefix.
		stopProfitItem.setJumpPrice(feeConfig.getJumpPrice());
		String[] options = new String[6];
		for (int i = 0; i < 6; i++) {
			double option = feeConfig.getProfits()[i];
			options[i] = feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(option);
		}
		stopProfitItem.setGvFinancing(options, 0);
	}

	protected void applyDefaults() {
		// Needs both the configuration and all three items; until then it does nothing, not even
		// the fee refresh.
		if (feeConfig == null || buyAmountItem == null || stopLossItem == null || stopProfitItem == null) {
			return;
		}

		if (userInputFlag) {
			// Values the user already entered are kept, and only the per-jump tip follows the
			// current lot count.
			updateJumpText();
		} else {
			OrderDataCache orderData;
			String userSecretStr = UserSession.getInstance().getUserSecret();
			String proCode = productCode;
			int positionType = tradeType;
			HolidayPrefs.getInstance().getOrderDataCache(positionType, userSecretStr, proCode);
			// 不使用缓存的下单数据
			orderData = null;

			if (feeConfig != null) {
				if (orderData != null) {
					buyAmountItem.setAcountValue("" + orderData.getCount());
					stopProfitItem.setAcountValue(feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp("" + orderData.getStopProfit()));
					stopLossItem.setAcountValue("-" + feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp("" + orderData.getStopLoss()));
					int[] multiples = feeConfig.getMultiples();
					if (orderData.getCount() < multiples[0] || orderData.getCount() > multiples[multiples.length - 1]) {
						buyAmountItem.setAcountValue("" + feeConfig.getDefaultCount());
					}

					float tmp = orderData.getStopProfit() / orderData.getCount();
					double[] profits = feeConfig.getProfits();
					if (tmp < profits[0] || tmp > profits[profits.length - 1]) {
						stopProfitItem.setAcountValue(feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp("" + feeConfig.getDefaultCount() * feeConfig.getDefaultStopProfit()));
					}

					tmp = orderData.getStopLoss() / orderData.getCount();
					double[] losses = feeConfig.getLosses();
					if (tmp < losses[0] || tmp > losses[losses.length - 1]) {
						stopLossItem.setAcountValue("-" + feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp("" + feeConfig.getDefaultCount() * feeConfig.getDefaultStopLoss()));
					}
				} else {
					// Defaults are defaultCount lots, with stop values of defaultCount times the
					// per-lot default. For example, 2 lots with a default stop profit of 50 gives
					// the sign followed by "100.00".
					buyAmountItem.setAcountValue("" + feeConfig.getDefaultCount());
					stopProfitItem.setAcountValue(feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp("" + feeConfig.getDefaultCount() * feeConfig.getDefaultStopProfit()));
					stopLossItem.setAcountValue("-" + feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp("" + feeConfig.getDefaultCount() * feeConfig.getDefaultStopLoss()));
				}

				updateJumpText();
			}
		}

		// Both branches end here, so the fee texts always match the values that were just set.
		refreshFees();
	}

    /* 每次跳动*/
	private void updateJumpText() {
		// Jump tip = jump price × lots, to two decimals: 0.5 × 4 gives 2.00.
		buyAmountItem.setStatus("每次跳动=" + feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(feeConfig.getJumpPrice() * parseBuyAmount()));
	}

    /* 更新参考价格文字*/
    protected void updateReferencePrices() {
        // Reference prices are drawn only in defaultMode and only once both stop values contain a
        // number.
        if (feeConfig == null || pricingMode == alternateMode) {
            return;
        }
        if(stopProfitItem == null || stopLossItem == null){
            return;
        }
       String tempStopProfit =  TextHelper.stripNonNumeric(stopProfitItem.getValue());
        if(tempStopProfit.equals("")){
            return;
        }
        String tempStopLoss = TextHelper.stripNonNumeric(stopLossItem.getValue());
        if(tempStopLoss.equals("")){
          return;
        }

        // Two decimals is the fallback when the host is not an OrderConfigureActivity.
        int decimalPlaces = 2;
        if(getActivity() instanceof OrderConfigureActivity){
            OrderConfigureActivity orderConfigureActivity = (OrderConfigureActivity) getActivity();
            decimalPlaces = orderConfigureActivity.getDecimalPlaces();
        }

		//买涨止损=参考价格-（止损额/手数/每次跳动数）*跳动一次的数值
        if(!isStopProfitEmpty()){
            // Offset = amount / lots / jumpPrice × jumpValue. For example, stop profit 300 with 3
            // lots, jumpPrice 10 and jumpValue 0.5 gives 5, so with a reference price of 1000 on
            // side 1 the profit shows 1005.00. Stop loss 200 gives 3.33 below, showing 996.67.
            if(direction == 1){
                stopProfitItem.setStatus("参考价格" + PriceFormatter.formatPatternDecimals(referencePrice + Float.parseFloat(tempStopProfit) / parseBuyAmount() / feeConfig.getJumpPrice() * feeConfig.getJumpValue(), decimalPlaces));
            }else{
                stopProfitItem.setStatus("参考价格" + PriceFormatter.formatPatternDecimals(referencePrice - Float.parseFloat(tempStopProfit) / parseBuyAmount() / feeConfig.getJumpPrice() * feeConfig.getJumpValue(), decimalPlaces));
            }
        }
        if(!isStopLossEmpty()){
            if(direction == 1){
                stopLossItem.setStatus("参考价格" +PriceFormatter.formatPatternDecimals(referencePrice - Float.parseFloat(tempStopLoss) / parseBuyAmount() / feeConfig.getJumpPrice() * feeConfig.getJumpValue(), decimalPlaces));
            }else{
                stopLossItem.setStatus("参考价格" +PriceFormatter.formatPatternDecimals(referencePrice + Float.parseFloat(tempStopLoss) / parseBuyAmount() / feeConfig.getJumpPrice() * feeConfig.getJumpValue(), decimalPlaces));
            }
		}
    }
	/*=============OnClick===============*/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {//移动止损
			case R.id.tv_name_trail_stop:
				OrderConfigIntroActivity.startTrailLossRule(getActivity());
				break;
			case R.id.tv_defer_name:
				if (getActivity() instanceof OrderConfigureActivity) {
					((OrderConfigureActivity) getActivity()).openOrderIntro();
				}
				break;

			//递延开关
			case R.id.iv_stay_night:
				// Turning the switch on or off only works when the configuration supports
				// deferral; otherwise a toast explains whether deferral is unsupported or its time
				// has passed.
				if (feeConfig != null) {
					if (deferState == 0 && feeConfig.isSupportDefer()) {
						deferState = 1;

						//设置为打开
						nightSwitchIcon.setImageResource(R.drawable.ic_switch_checked);
						//显示递延手续费明细
						nightFeeText.setVisibility(View.VISIBLE);
						//递延费按钮
						nightEarnestBlock.setVisibility(View.VISIBLE);
					} else if (deferState == 1 && feeConfig.isSupportDefer()) {
						deferState = 0;
						//设置为关闭
						nightSwitchIcon.setImageResource(R.drawable.ic_switch_unchecked);
						//隐藏递延手续费明细
						nightFeeText.setVisibility(View.INVISIBLE);
						//递延费按钮
						nightEarnestBlock.setVisibility(View.GONE);
					} else if (!feeConfig.isSupportDefer()) {
						if (feeConfig.isDeferNotSup()) {
							ToastHelper.showGravityToastRes(R.string.defer_not_support);
						} else if (feeConfig.isDeferTimeUp()) {
							ToastHelper.showGravityToastRes(R.string.defer_tip_time_up);
						}
					}
					// The deferral rules screen opens after any tap on a supported switch, but
					// only while the stored preference still asks for it, and the preference is
					// then marked as shown.
					if (feeConfig.isSupportDefer()) {
						if (HolidayPrefs.getInstance().shouldShowDeferIntro()) {
							// Requires setProduct to have been called, because the product id and
							// plate are read here.
							OrderConfigIntroActivity.startDeferRule(getActivity(), product.getId().intValue(), product.getPlate());
							HolidayPrefs.getInstance().markDeferIntroShown();

						}
					}

				}
				break;
			case R.id.ry_right_found:
			case R.id.linearLayout:
				// Tapping the background commits the text of every expanded item without
				// collapsing it.
				if(orderItems != null){
					for(OrderItem orderItem:orderItems){
						if(orderItem.isExpanded()){
							orderItem.setText();
						}
					}
				}
				break;

			case R.id.oi_buy_amount:
				onItemSelected(0);
				break;
			case R.id.oi_input_stop_lost:
				// Both stop inputs can open only after a lot count is entered.
				if(isBuyAmountEmpty()){
					ToastHelper.showGravityToastRes(R.string.please_input_buy_acount);
				}else{
					onItemSelected(1);
				}
				break;
			case R.id.oi_input_stop_profit:
				if (isBuyAmountEmpty()) {
					ToastHelper.showGravityToastRes(R.string.please_input_buy_acount);
				}else{
					onItemSelected(2);
				}
				break;

			default:
				break;
		}
	}

	protected void onItemSelected(int index) {
		// A tap first collapses any expanded item and commits its text; the target opens only if
		// nothing was expanded. For example, with stop loss open, a tap on stop profit just closes
		// stop loss, and a second tap opens stop profit.
		boolean flag = true;
		for (OrderItem item : orderItems) {
			if (item.isExpanded()) {
				item.setText();
				item.collapse();
				flag = false;
			}
		}
		if (flag) {
			orderItems[index].expand();
			orderItems[index].showKeyboard();
			if (index == 2) {
				// Opening stop profit lifts the content by 60dp; resetItems and onCollapse restore
				// the margin to zero.
				InputViewUtil.setMargins(contentLayout, 0, -(int) DisplayUtil.dpToPx(60), 0, 0);
			}
		}
	}

	public void refreshFees() {
		// Reference prices first, then margin and service texts, then the deferral fee; each step
		// returns early on its own missing preconditions.
		updateReferencePrices();
		updateFeeTexts();
		updateNightFeeText();
	}

	public int getDeferState() {
		return deferState;
	}

	public void resetItems() {
		// Does nothing before initViews has built the array; otherwise it collapses any open item
		// and restores the content margin.
		if (orderItems != null) {
			for (OrderItem orderItem : orderItems) {
				if (orderItem.isExpanded()) {
					orderItem.collapse();
				}
			}
			InputViewUtil.setMargins(contentLayout, 0, 0, 0, 0);
		}
	}

    public void commitFocusedItem() {
        for (OrderItem orderItem : orderItems) {
            // Only an item that both holds focus and is expanded gets the keyboard shown again.
            if (orderItem.hasFocus() && orderItem.isExpanded()) {
                orderItem.showKeyboard();
            }
        }
    }


	@Override
	public void onExpand() {

	}

	@Override
    public void onCollapse() {
		// Fees are recalculated only once both stop values contain a number, which also protects
		// the parse in updateFeeTexts.
		if (TextHelper.stripNonNumeric(stopLossItem.getValue()).equals("")
				|| TextHelper.stripNonNumeric(stopProfitItem.getValue()).equals("")) {
			return;
		}

		InputViewUtil.setMargins(contentLayout, 0, 0, 0, 0);
		refreshFees();
	}

	public int getBuyAmount() {
		LogUtil.error("oiBuyAmount.getValue()" + buyAmountItem.getValue());
		// Returns -1 when the field is empty. Integer.parseInt rejects fractional text, unlike
		// parseBuyAmount, which truncates it.
		if (isBuyAmountEmpty()) {
			return -1;
		}
		return Integer.parseInt(TextHelper.stripNonNumeric(buyAmountItem.getValue()));
	}

	public float getStopProfitValue() {
		// -1 means empty; otherwise the stripped numeric part of the text is parsed.
		if (isStopProfitEmpty()) {
			return -1;
		}
		return Float.parseFloat(TextHelper.stripNonNumeric(stopProfitItem.getValue()));
	}

	public float getStopLossValue() {
		if (isStopLossEmpty()) {
			return -1;
		}
		return Float.parseFloat(TextHelper.stripNonNumeric(stopLossItem.getValue()));
	}

    /* 重置并且刷新*/
	public void resetAndRefresh() {
		// Collapses any open item first, then realigns the stop values to the lot-based step.
		collapseItems();
		updateStopPrices();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the push setting each time the fragment resumes, so the deferral blocks follow
		// changes made elsewhere.
		updateDeferVisibility();
	}

	protected void collapseItems() {
		for (OrderItem orderItem : orderItems) {
			if (orderItem.isExpanded()) {
				orderItem.collapse();
			}
		}
	}

	private void updateStopPrices() {
		int buyAccount = parseBuyAmount();
		float stopLossValue = getStopLossValue();
		// The step becomes the per-lot jump times lots: 10 with 3 lots gives 30.
		stopLossItem.setJumpPrice(buyAccount * feeConfig.getJumpPrice());
		//止损填写的报价不是手数的倍数
		if (stopLossValue % buyAccount != 0) {
			stopLossItem.setAcountValue("-" + feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(stopLossValue));
			stopLossItem.setText();
		}

		float stopProfitValue = getStopProfitValue();
		stopProfitItem.setJumpPrice(buyAccount * feeConfig.getJumpPrice());
		//止盈填写的报价不是手数的倍数
		if (stopProfitValue % buyAccount != 0) {
			stopProfitItem.setAcountValue(feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(stopProfitValue));
			stopProfitItem.setText();
		}
	}


	//买入数量
	private int parseBuyAmount() {
		int buyAmount;
		try {
			// Parsing as a float and casting truncates, so "2.7" becomes 2; text that fails to
			// parse yields 1 lot.
			buyAmount = (int) Float.parseFloat(TextHelper.stripNonNumeric(buyAmountItem.getValue()));
		} catch (NumberFormatException e) {
			LogUtil.error(e);
			buyAmount = 1;
		}
		return buyAmount;
	}


	//止赢范围
	private String[] buildProfitOptions(int buyAmount) {
		// Each per-lot profit is multiplied by lots: 10 with 3 lots gives the sign followed by
		// "30.00". At least six profits are required.
		String[] options = new String[6];
		for (int i = 0; i < 6; i++) {
			double option = feeConfig.getProfits()[i];
			option = (option * buyAmount);
			options[i] = feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(option);
		}
		return options;
	}

	//止损范围
	private String[] buildLossOptions(int buyAmount) {
		// Same scaling as the profit grid, with a leading "-" before the sign.
		String[] options = new String[6];
		for (int i = 0; i < 6; i++) {
			double option = feeConfig.getLosses()[i];
			option = (option * buyAmount);
			options[i] = "-" + feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(option);
		}
		return options;
	}

    public void setReferencePrice(double referencePrice){
        // Storing the price immediately redraws the reference texts under the current mode and
        // values.
        this.referencePrice = referencePrice;
        updateReferencePrices();
    }

    public void clearAllItems(){
        buyAmountItem.clearAmount();
        stopLossItem.clearAmount();
        stopProfitItem.clearAmount();
    }
}
