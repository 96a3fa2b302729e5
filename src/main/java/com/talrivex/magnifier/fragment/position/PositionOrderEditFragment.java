/*
 * Shows an open position's stop-loss, stop-profit, overnight-defer and trailing-stop settings,
 * lets the user change them, and submits the change. onCreate reads the order, the product and the
 * fund type from the arguments. initViews wires the two OrderItem inputs and the two checkboxes,
 * shows the order, and asks the server for the fee range config. When that config arrives,
 * refreshFeeDisplay fills the option lists, restores the order's current stop values and computes
 * the fee labels. Later edits flow through selectItem and onCollapse into refreshInputs, and the
 * confirm listener converts the totals back to per-lot values, range-checks them and posts an
 * OrderEditData.
 */
package com.talrivex.magnifier.fragment.position;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.order.OrderConfigIntroActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.OrderEditData;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.position.EditOrderResponse;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;
import com.talrivex.magnifier.view.OrderItem;

import java.text.DecimalFormat;

import unnamed.Callbacks;
import unnamed.ApiUrls;
import unnamed.ClickGuard;
import unnamed.DecimalMath;
import unnamed.HolidayPrefs;
import unnamed.LogUtil;
import unnamed.OrderRequester;
import unnamed.PriceFormatter;
import unnamed.RequestBuilder;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 订单编辑
 */
public class PositionOrderEditFragment extends BaseFragment implements View.OnClickListener, OrderItem.OnOrderItemChangedListener {

	/**
	 * Read from the "fundType" argument and passed unchanged into the edit request; getInt yields
	 * 0 when the key is absent.
	 */
	private int fundType = 0;

	private CheckBox trailStopCheck;
	private TextView productName;

	private CheckBox stayNightCheck;
	private TextView tradeType;

	private TextView stopLoss;
	private TextView stopProfit;
	private TextView newStopLoss;
	private TextView newStopProfit;
	private TextView endTime;
	private TextView tradeAccount;

	/**
	 * The order being edited. Its stop rates, hold count, defer flag and trail-stop flag are the
	 * baseline for every comparison that enables or disables the confirm button.
	 */
	private PositionOrder positionOrder;

	private LinearLayout changeLayout;
	private LinearLayout footer;
	private RelativeLayout rightFoundBlock;

	private RelativeLayout nightEarnestBlock;

	/**
	 * Stop-loss sits at index 0 and stop-profit at index 1. onClick passes these same indices to
	 * selectItem, so the order must not change.
	 */
	private OrderItem[] orderItems;

	private OrderItem stopLossInput;
	private OrderItem stopProfitInput;

	private TextView shouldServiceCharge;
	private TextView earnestFunds;
	private TextView serviceCharge;
	private TextView preferentialTag;
	private TextView serviceChargeRate;
	private TextView earnestFundsRate;
	private TextView earnestFundsNight;
	private TextView stayNightFee;//递延费
	private TextView earnestFundsNightRate;
	private RelativeLayout exchangeRateBlock;
	private TextView exchangeRateRmb;
	private TextView exchangeRateTip;
	/**
	 * Stays null until requestFeeConfig succeeds. It supplies the currency sign, the jump price,
	 * the per-lot profit and loss ranges, the fees and the rate, and its rate is overwritten with
	 * the order's rate.
	 */
	private FeeRangConfig feeConfig;
	private Product product;

	/**
	 * Several listeners below set this button's state, and the last one to run decides whether it
	 * is enabled.
	 */
	private TextView confirmButton;

	/**
	 * Cached in onCreate and used as the context for the SimpleAlertDialog builders.
	 */
	private Activity activity;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Each Serializable argument is keyed by the simple name of its class.
		positionOrder = (PositionOrder) getArguments().getSerializable(
				PositionOrder.class.getSimpleName());
		product = (Product) getArguments().getSerializable(
				Product.class.getSimpleName());
		fundType = getArguments().getInt("fundType");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_position_order_edit, container, false);
		initViews(root);
		return root;
	}

	private void initViews(View rootView) {
		productName = (TextView) rootView.findViewById(R.id.name);
		tradeType = (TextView) rootView.findViewById(R.id.trade_type);

		stopLoss = (TextView) rootView.findViewById(R.id.stop_loss);
		stopProfit = (TextView) rootView.findViewById(R.id.stop_profit);

		newStopLoss = (TextView) rootView.findViewById(R.id.stop_loss_new);
		newStopProfit = (TextView) rootView.findViewById(R.id.stop_profit_new);

		changeLayout = (LinearLayout) rootView.findViewById(R.id.lr_change);
		footer = (LinearLayout) rootView.findViewById(R.id.footer);

		endTime = (TextView) rootView.findViewById(R.id.tv_end_time);
		tradeAccount = (TextView) rootView.findViewById(R.id.tv_trade_account);

		stopProfitInput = (OrderItem) rootView
				.findViewById(R.id.oi_input_stop_profit);
		stopLossInput = (OrderItem) rootView
				.findViewById(R.id.oi_input_stop_lost);
		stayNightCheck = (CheckBox) rootView.findViewById(R.id.iv_stay_night);
		confirmButton = (TextView) rootView.findViewById(R.id.tv_confirm);
		stayNightFee = (TextView) rootView.findViewById(R.id.tv_stay_the_night_fee);
		stopProfitInput.setOnClickListener(this);
		stopProfitInput.setOnOrderItemChangedListener(this);
		stopLossInput.setOnClickListener(this);
		stopLossInput.setOnOrderItemChangedListener(this);

		rightFoundBlock = (RelativeLayout) rootView.findViewById(R.id.ry_right_found);
		nightEarnestBlock = (RelativeLayout) rootView.findViewById(R.id.rl_order_pay_night_earnest_money);

		// Profit and loss inputs get different highlight colours through setBuyColor.
		stopProfitInput.setBuyColor(getResources().getColor(R.color.quotation_orange));
		stopLossInput.setBuyColor(getResources().getColor(R.color.quotation_green_new));

		// Built after both inputs are found. selectItem, resetItems, resetFocusedItem and
		// deselectItems all iterate this array.
		orderItems = new OrderItem[]{stopLossInput, stopProfitInput};

		earnestFunds = (TextView) rootView.findViewById(R.id.earnest_funds_tv);
		earnestFundsRate = (TextView) rootView.findViewById(R.id.earnest_funds_tv_rate);
		preferentialTag = (TextView) rootView.findViewById(R.id.preferential_tag_tv);
		serviceCharge = (TextView) rootView.findViewById(R.id.service_charge_tv);
		serviceChargeRate = (TextView) rootView.findViewById(R.id.service_charge_tv_rate);
		shouldServiceCharge = (TextView) rootView.findViewById(R.id.should_service_charge_tv);
		// setFlags replaces all paint flags, so antialiasing is turned back on by the next line.
		shouldServiceCharge.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		shouldServiceCharge.getPaint().setAntiAlias(true);
		exchangeRateBlock = (RelativeLayout) rootView.findViewById(R.id.exchange_rate_rmb_block);
		exchangeRateRmb = (TextView) rootView.findViewById(R.id.exchange_rate_rmb);
		exchangeRateTip = (TextView) rootView.findViewById(R.id.tv_exchange_rate_rmb_tip);
		earnestFundsNight = (TextView) rootView.findViewById(R.id.earnest_funds_night_tv);
		earnestFundsNightRate = (TextView) rootView.findViewById(R.id.earnest_funds_night_tv_rate);

		trailStopCheck = (CheckBox) rootView.findViewById(R.id.chbox_trail_stop);
		// Runs on every tap, alongside the check-change listener below. It opens the trailing-stop
		// rule page only while HolidayPrefs still says the intro is due, then marks it shown.
		trailStopCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (HolidayPrefs.getInstance().shouldShowTrailStopIntro()) {
					OrderConfigIntroActivity.startTrailLossRule(getActivity());
					HolidayPrefs.getInstance().markTrailStopIntroShown();
				}
			}
		});

		// The initial state is set before the check-change listener is attached at 213, so this
		// setChecked call triggers none of that listener's logic.
		if (positionOrder.isDeferOrder()) {
			//开启
			stayNightCheck.setChecked(true);
			stayNightFee.setVisibility(View.VISIBLE);
			nightEarnestBlock.setVisibility(View.VISIBLE);
		} else {
			//关闭
			stayNightCheck.setChecked(false);
			stayNightFee.setVisibility(View.INVISIBLE);
			nightEarnestBlock.setVisibility(View.GONE);
		}

		for (OrderItem orderItem : orderItems) {
			orderItem.setOnClickListener(this);
		}

		// The defer intro opens only once the fee config has loaded and reports defer support.
		// Before the config arrives, taps show nothing.
		stayNightCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (feeConfig != null && feeConfig.isSupportDefer()) {
					if (HolidayPrefs.getInstance().shouldShowDeferIntro()) {
						OrderConfigIntroActivity.startDeferRule(getActivity(), product.getId(), product.getPlate());
						HolidayPrefs.getInstance().markDeferIntroShown();
					}
				}
			}
		});

		stayNightCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				// Turning defer on is reverted only when the config is loaded, defer is
				// unsupported, and the order was not already deferred. The setChecked(false) call
				// re-enters this listener with isChecked false, which hides the night blocks and
				// recomputes the button state before this call returns.
				if (feeConfig != null && !feeConfig.isSupportDefer()
						&& isChecked
						&& !positionOrder.isDeferOrder()){
					stayNightCheck.setChecked(false);
					if (feeConfig.isDeferNotSup()) {
						ToastHelper.showGravityToastRes(R.string.defer_not_support);
					} else if (feeConfig.isDeferTimeUp()) {
						ToastHelper.showGravityToastRes(R.string.defer_tip_time_up);
					}
					return;
				}
				// The night-earnest block is removed from layout (GONE), while the defer-fee label
				// keeps its space (INVISIBLE).
				nightEarnestBlock.setVisibility(isChecked?View.VISIBLE:View.GONE);
				stayNightFee.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
				// Only the two checkboxes are compared here. The button turns on when either one
				// differs from the order, and off when both match. Stop-value edits are judged
				// separately in refreshStopRates.
				if (isChecked != positionOrder.isDeferOrder()){
					confirmButton.setEnabled(true);
				} else {
					if (trailStopCheck.isChecked() != positionOrder.isTrailStopOrder()) {
						confirmButton.setEnabled(true);
					} else {
						confirmButton.setEnabled(false);
					}
				}
			}
		});
		trailStopCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Mirrors the defer listener: either checkbox differing from the order enables
				// confirm.
				if (isChecked != positionOrder.isTrailStopOrder()) {
					confirmButton.setEnabled(true);
				} else {
					if (stayNightCheck.isChecked() != positionOrder.isDeferOrder()) {
						confirmButton.setEnabled(true);
					} else {
						confirmButton.setEnabled(false);
					}
				}
			}
		});

		// These two labels route through onClick to open the defer and trailing-stop rule pages.
		rootView.findViewById(R.id.tv_defer_name).setOnClickListener(this);
		rootView.findViewById(R.id.tv_name_trail_stop).setOnClickListener(this);

		// showOrder calls trailStopCheck.setChecked after the listener above is attached, so that
		// listener runs once. The fee request is asynchronous, so the button is disabled here
		// before any response can arrive.
		showOrder(positionOrder);
		requestFeeConfig();
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(confirmClickListener);

		refreshRightFound();
	}

	/**
	 * 错误提示对话框
	 *
	 */
	private void showErrorDialog(String msg) {
		// A null or empty message shows no dialog at all.
		if (!TextUtils.isEmpty(msg)) {
			new SimpleAlertDialog.SimpleAlertDialogBuilder(activity).setMessage(msg)
					.setPositiveButtonRes(R.string.positive, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	}

	/**
	 * 提示余额不足
	 */

	public void showInsufficientBalanceDialog() {
		new AlertDialog.AlertDialogBuilder(getActivity())
				.setMessage("您当前积分余额不足，无法买入")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 提交订单失败
	 *
	 */
	private void showSubmitFailure() {
		showErrorDialog("申报失败");
	}

	/**
	 * The positive button dismisses the dialog and opens the money-in web page. The negative
	 * button only dismisses.
	 */
	private void showRechargeDialog() {
		new SimpleAlertDialog.SimpleAlertDialogBuilder(activity).setMessageRes(R.string.balance_is_not_enough)
				.setPositiveButtonRes(R.string.recharge, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						WebActivity.openMoneyIn(activity);
					}
				}).setNegativeButtonRes(R.string.back, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 订单变更成功提示
	 *
	 */
	private void showModifySuccess() {
		// The success toast is shown, then RequestBuilder.refresh() runs, before the caller
		// finishes the activity.
		ToastHelper.showSucceedOrderToast("修改成功");
		RequestBuilder.refresh();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void showOrder(PositionOrder holdDO) {
		// Trade type 1 is labelled 看多 on red and 2 is labelled 看空 on green. Any other value leaves
		// the label as the layout defines it.
		int red = getActivity().getResources().getColor(R.color.red_main);
		int green = getActivity().getResources().getColor(R.color.green_main);

		productName.setText(holdDO.getProductName() != null ? holdDO
				.getProductName() : "--");
		if (holdDO.getTradeType() == 1) {
			tradeType.setText("看多");
			tradeType.setBackgroundColor(red);
		} else if (holdDO.getTradeType() == 2) {
			tradeType.setText("看空");
			tradeType.setBackgroundColor(green);
		}

		// The hold count is shown followed by 手.
		tradeAccount.setText(holdDO.getHoldCount()+"手");
		endTime.setText("本时段持仓时间至"+holdDO.getClearanceTimeShow());
		// This fires the trailing-stop check listener, which compares the value with the same
		// order flag and so finds no change.
		trailStopCheck.setChecked(holdDO.isTrailStopOrder());
	}

	/**
	 * 请求费率配置信息
	 *
	 */
	private void requestFeeConfig() {

		RequestBuilder requestBuilder = new RequestBuilder();
		requestBuilder
				.url(ApiUrls.buildUrl("/lt-interface/api/user/getFeeRangeConfig"))
				.addParam("token", (Object) UserSession.getInstance().getToken())
				.addParam("productCode", (Object) product.getProductCode())
				.addParam("productId", product.getId())
				.addParam("investorId", (Object) "")
				.setResultType(new TypeToken<Response<FeeRangConfig>>() {
				}.getType())
				.setResponseListener(new Callbacks.ResponseListener<Response<FeeRangConfig>>() {
					@Override
					public void onResponse(Response<FeeRangConfig> response) {
						// A null response, a failure or missing data leaves feeConfig null. The
						// fee labels then stay unset, and isLossInRange returns false, so
						// confirming shows the loss error.
						if (response == null) {
							return;
						} else if (response.isSuccess() && response.hasData()) {
							feeConfig = response.getData();
							feeConfig.setBelongProduct(product);
							// The server's rate is replaced with the rate stored on the order, so
							// every currency conversion below uses the order's own rate.
							feeConfig.setRate(positionOrder.getRate());

							refreshFeeDisplay();
						}
					}
				}).setErrorListener(new VolleyErrorListener(false)).build().send();
	}

	/**
	 * The order matters: the input prefixes are set first, then the option lists are built, and
	 * then showOriginalStopValues writes the current values and computes fees.
	 */
	public void refreshFeeDisplay(){
		if (feeConfig == null) {
			return;
		}
		if (stopProfitInput != null){
			stopProfitInput.setAcount(feeConfig.getSign(), 0);
		}
		if (stopLossInput != null){
			// Loss values always carry a leading "-" before the currency sign. Profit values carry
			// the sign alone.
			stopLossInput.setAcount("-" + feeConfig.getSign(), 0);
		}
		showProfitOptions();
		showLossOptions();
		showOriginalStopValues();
	}

	/**
	 * 递延费
	 */
	public void showDeferFee() {
		if (getActivity() != null) {
			LogUtil.error("setDatasetNightFee" + feeConfig.getDeferFee());
			// The per-lot defer fee is multiplied by the rate and passed through
			// roundTwoDecimalsValue before it is scaled by lots. For example, a fee of 2 at rate 7
			// gives 14 per lot, and 3 lots show 递延费$ followed by the formatted 42. This reads
			// feeConfig without a null check, so it needs the config to be loaded.
			float fundsNight = PriceFormatter.roundTwoDecimalsValue(feeConfig.getDeferFee() * feeConfig.getRate()).floatValue();
			String deferFee =  "递延费$"
					+ PriceFormatter.formatTwoDecimalsHalfUp((fundsNight
					* positionOrder.getHoldCount()));
			stayNightFee.setText(deferFee);
		}
	}

	public void showProfitOptions() {
		if (getActivity() != null) {
			// The config's per-lot profit table is scaled by hold count into exactly six entries,
			// so getProfits must hold at least six values. For example, 100 per lot with 2 lots
			// gives the sign followed by the formatted 200.
			String[] options = new String[6];
			stopProfitInput.setJumpPrice(feeConfig.getJumpPrice());
			FeeRangConfig range = feeConfig;
			for (int i = 0; i < 6; i++) {
				float profit = (float) (range.getProfits()[i] * positionOrder.getHoldCount());
				options[i] = feeConfig.getSign() + PriceFormatter.formatTwoDecimals(profit);
			}
			stopProfitInput.setGvFinancing(options, 0);
		}
	}

	public void showLossOptions() {
		if (getActivity() != null) {
			stopLossInput.setJumpPrice(feeConfig.getJumpPrice());
			// Built the same way as the profit options, from getLosses, with a "-" before the
			// sign.
			String[] options = new String[6];
			FeeRangConfig range = feeConfig;
			for (int i = 0; i < 6; i++) {
				float loss = (float) (range.getLosses()[i] * positionOrder.getHoldCount());
				options[i] = "-" + feeConfig.getSign() + PriceFormatter.formatTwoDecimals(loss);
			}
			stopLossInput.setGvFinancing(options, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The right-found block is re-evaluated every time the fragment resumes.
		refreshRightFound();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.oi_input_stop_lost:
				selectItem(0); // 止损
				break;
			case R.id.oi_input_stop_profit:
				selectItem(1); // 止盈
				break;
			case R.id.tv_defer_name:
				OrderConfigIntroActivity.startDeferRule(getActivity(), product.getId(), product.getPlate());
				break;
			case R.id.tv_name_trail_stop:
				OrderConfigIntroActivity.startTrailLossRule(getActivity());
				break;
		}
	}

	/**
	 * The first pass hides the keyboard of any expanded input and blocks expansion for this tap.
	 * The second pass collapses the tapped input if it was open and expands it only if nothing was
	 * open; every other input collapses. So tapping stop-profit while stop-loss is open only
	 * closes stop-loss, and a second tap opens stop-profit.
	 */
	private void selectItem(int pos) {
		boolean expandable = true;
		for (int i = 0; i < orderItems.length; i++) {
			if (orderItems[i].isExpanded()) {
				orderItems[i].hideKeyboard();
				expandable = false;
			}
		}

		for (int i = 0; i < orderItems.length; i++) {
			if (i == pos) {
				if (orderItems[i].isExpanded()) {
					orderItems[i].collapse();
				} else if (expandable) {
					orderItems[i].expand();
					orderItems[i].showKeyboard();
				}
			} else {
				orderItems[i].collapse();
			}
		}
		// The values are recomputed after every tap, even when nothing was expanded.
		refreshInputs();
	}

	private DecimalFormat decimalFormat;

	public void refreshInputs() {
		// Only the digits of each input are kept. An input with no digits skips its own refresh.
		String profit = TextHelper.stripNonNumeric(stopProfitInput.getValue());
		String loss = TextHelper.stripNonNumeric(stopLossInput.getValue());

		if (decimalFormat == null) {
			decimalFormat = new DecimalFormat("0.00");
		}

		if (!profit.equals("")) {
			stopProfitInput.setText();
			boolean profitEmpty = isStopProfitEmpty();
			if (!profitEmpty) {
				stopProfitInput.refreshSelection();
			}
		}

		if (!loss.equals("")) {
			stopLossInput.setText();
			boolean lossEmpty = isStopLossEmpty();
			if (!lossEmpty) {
				stopLossInput.refreshSelection();
			}
		}

		// The stop comparison, the fee labels and the defer fee are recomputed only when both
		// inputs hold digits, because updateFeeLabels parses the loss value.
		if (!loss.equals("") && !profit.equals("")) {
			refreshStopRates();
			updateFeeLabels();
			showDeferFee();
		}
	}

	public boolean isStopProfitEmpty() {
		String value = stopProfitInput.getValue();
		return TextUtils.isEmpty(value);
	}

	public boolean isStopLossEmpty() {
		String value = stopLossInput.getValue();
		return TextUtils.isEmpty(value);
	}
	/**
	 * Returns -1 for an empty input. The confirm handler divides that -1 by the hold count, and
	 * the range check then decides.
	 */
	public float getStopProfitValue(){
		if (isStopProfitEmpty()){
			return -1;
		} else {
			String value = stopProfitInput.getValue();
			value = TextHelper.stripNonNumeric(value);
			return Float.parseFloat(value);
		}
	}
	public float getStopLossValue(){
		if (isStopLossEmpty()){
			return -1;
		} else {
			String value = stopLossInput.getValue();
			value = TextHelper.stripNonNumeric(value);
			return Float.parseFloat(value);
		}
	}

	/**
	 * 更新界面上的各项费用的值
	 *
	 */
	private void updateFeeLabels() {
		if (feeConfig == null) {
			return;
		}

		// The loss input holds a total for all lots, so dividing by the lot count gives the
		// per-lot loss. For example, 300 over 3 lots gives 100.
		int handNum = positionOrder.getHoldCount();
		String countStr = stopLossInput.getValue();
		countStr = TextHelper.stripNonNumeric(countStr);
		double loss = Float.parseFloat(countStr) / handNum;
		// Origin-rate branch: earnest = (loss × lots + surcharge × lots) × rate. With a per-lot
		// loss of 100, a surcharge of 20, 3 lots and rate 1, the label shows $ with the formatted
		// 360. The rate breakdown labels and the exchange block are hidden, although their text is
		// still set below.
		if (feeConfig.isOriginRate()) {

			exchangeRateBlock.setVisibility(View.GONE);
			earnestFundsRate.setVisibility(View.GONE);
			earnestFundsNightRate.setVisibility(View.GONE);
			serviceChargeRate.setVisibility(View.GONE);

			earnestFunds.setText("  $"+PriceFormatter.formatTwoDecimalsHalfUp(
					(loss * handNum + feeConfig.getSurcharge() * handNum)
									* feeConfig.getRate()));

			earnestFundsNight.setText("  $"+PriceFormatter.formatTwoDecimalsHalfUp(feeConfig.getDeferFund()
					* handNum));

			// When the counter fee is not positive, the service-charge label is not written and
			// keeps whatever it showed before.
			if (feeConfig.getCounterfee()>0) {
				serviceCharge.setText("  $"+PriceFormatter.formatTwoDecimalsHalfUp(feeConfig.getCounterfee()
						* handNum * feeConfig.getRate()));

			}

			exchangeRateTip.setText(TextHelper.getFormattedString(getActivity(), R.string.exchange_rate_rmb,
							feeConfig.getUnit()));
			exchangeRateRmb.setText(
					TextHelper.getFormattedString(getActivity(), R.string.foreign_currency_to_rmb,
							feeConfig.getUnit(),
							PriceFormatter.formatTwoDecimalsHalfUp(feeConfig.getRate())));

		} else {

			exchangeRateBlock.setVisibility(View.VISIBLE);
			earnestFundsRate.setVisibility(View.VISIBLE);
			earnestFundsNightRate.setVisibility(View.VISIBLE);
			serviceChargeRate.setVisibility(View.VISIBLE);

			// Converted branch: the per-lot (surcharge + loss) × rate is rounded before it is
			// multiplied by lots. With a surcharge of 20, a loss of 100, rate 6.5 and 3 lots, that
			// is 780 per lot and $2340 in total. The bracket shows the unconverted sign total of
			// 360.
			earnestFunds.setText("  $"+PriceFormatter.formatTwoDecimalsHalfUp(handNum *
					PriceFormatter.roundTwoDecimalsValue(
							DecimalMath.multiply(feeConfig.getSurcharge() + loss, feeConfig.getRate())).doubleValue()));
			earnestFundsRate.setText(" ( "+ feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp((loss + feeConfig.getSurcharge())
					* handNum)+ " )");

			// The night earnest uses the same scheme: the per-lot converted amount is rounded
			// first, then multiplied by lots. The bracket holds the unconverted per-lot defer fund
			// times lots.
			float fundsNight = PriceFormatter.roundTwoDecimalsValue(feeConfig.getDeferFund() * feeConfig.getRate()).floatValue();
			earnestFundsNight.setText("  $"+PriceFormatter.formatTwoDecimalsHalfUp(fundsNight
					* handNum));
			earnestFundsNightRate.setText(" ( "+ feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(feeConfig.getDeferFund()	* handNum)+ " )");

			if (feeConfig.getCounterfee()>0) {
				serviceCharge.setText("  $"+PriceFormatter.formatTwoDecimalsHalfUp(PriceFormatter.roundTwoDecimalsValue(feeConfig.getCounterfee() * feeConfig.getRate()).floatValue() *
						handNum));
				serviceChargeRate.setText(" ( "+ feeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(feeConfig.getCounterfee() * handNum) + " )");
			}

			exchangeRateTip.setText(TextHelper.getFormattedString(getActivity(), R.string.exchange_rate_rmb,
							feeConfig.getUnit()));
			exchangeRateRmb.setText(
					TextHelper.getFormattedString(getActivity(), R.string.foreign_currency_to_rmb,
							feeConfig.getUnit(), String.valueOf(feeConfig.getRate())));
		}
	}

	public void refreshStopRates() {

		changeLayout.setVisibility(View.VISIBLE);

		// This is an exact equality test between the order's stored rate and the parsed total in
		// the input, so any difference, however small, counts as a change.
		boolean lossMatched = (positionOrder.getStopLossRate() == getStopLossValue());

		// When the values match, the old label is hidden and the new label shows the original
		// value in grey. When they differ, the old label shows the original and the new label
		// shows 修改后 with the new value in gold.
		if (lossMatched) {
			stopLoss.setVisibility(View.INVISIBLE);
			newStopLoss.setText("止损 - "+PriceFormatter.formatWanOrPlainHuge(positionOrder.getStopLossRate()));
			newStopLoss.setTextColor(getResources().getColor(R.color.txt_gary4));
		} else {
			stopLoss.setVisibility(View.VISIBLE);
			newStopLoss.setTextColor(getResources().getColor(R.color.gold_main_lt));
			stopLoss.setText("止损 - "+PriceFormatter.formatWanOrPlainHuge(positionOrder.getStopLossRate()));
			newStopLoss.setText("修改后止损 - " + PriceFormatter.formatWanOrPlain((double) getStopLossValue()));
		}

		boolean profitMatched = (positionOrder.getStopProfitRate() == getStopProfitValue());


		if (profitMatched) {
			stopProfit.setVisibility(View.INVISIBLE);
			newStopProfit.setText("止盈 +"+PriceFormatter.formatWanOrPlainHuge(positionOrder.getStopProfitRate()));
			newStopProfit.setTextColor(getResources().getColor(R.color.txt_gary4));
		} else {
			stopProfit.setVisibility(View.VISIBLE);
			newStopProfit.setTextColor(getResources().getColor(R.color.gold_main_lt));
			stopProfit.setText("止盈 +"+PriceFormatter.formatWanOrPlainHuge(positionOrder.getStopProfitRate()));
			newStopProfit.setText("修改后止盈 +" + PriceFormatter.formatWanOrPlain((double) getStopProfitValue()));
		}

		// This sets the button from the stop values alone, overwriting whatever the checkbox
		// listeners decided. A changed checkbox with matching stops ends up disabled when this
		// runs after it.
		if (lossMatched && profitMatched) {
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setEnabled(true);
		}
	}

	/**
	 * Writes the order's stop rates into the inputs, resets both labels to the grey unchanged
	 * look, and recomputes the fees. It returns at once while the config is missing.
	 */
	public void showOriginalStopValues() {
		if (feeConfig == null)
			return;
		this.stopProfitInput.setAcountValue(feeConfig.getSign() + PriceFormatter.formatTwoDecimals((positionOrder.getStopProfitRate())));

		this.stopLossInput.setAcountValue("-" + feeConfig.getSign() + PriceFormatter.formatTwoDecimals(positionOrder.getStopLossRate()));
		newStopLoss.setText("止损 - "+PriceFormatter.formatWanOrPlainHuge(positionOrder.getStopLossRate()));
		newStopLoss.setTextColor(getResources().getColor(R.color.txt_gary4));
		newStopProfit.setText("止盈 +"+PriceFormatter.formatWanOrPlainHuge(positionOrder.getStopProfitRate()));
		newStopProfit.setTextColor(getResources().getColor(R.color.txt_gary4));

		stopLoss.setVisibility(View.INVISIBLE);
		stopProfit.setVisibility(View.INVISIBLE);

		updateFeeLabels();
		showDeferFee();
	}

	public void refreshRightFound() {
		// Both branches hide the block, so it stays hidden whatever the push setting is.
		if (!UserSession.getInstance().isPushEnabled()) {
			rightFoundBlock.setVisibility(View.GONE);
		} else {
			rightFoundBlock.setVisibility(View.GONE);
		}
	}

	/**
	 * Every expanded input is collapsed and its keyboard hidden. Collapsed inputs are left as they
	 * are.
	 */
	public void resetItems() {
		for (int i = 0; i < orderItems.length; i++) {
			if (orderItems[i].isExpanded()) {
				orderItems[i].collapse();
				orderItems[i].hideKeyboard();
			}
		}
	}

	/**
	 * Re-expands any input that still holds focus but is collapsed.
	 */
	public void resetFocusedItem() {
		for (int i = 0; i < orderItems.length; i++) {
			if (orderItems[i].hasFocus() && !orderItems[i].isExpanded()) {
				orderItems[i].expand();
			}
		}
	}

	public void setFooterVisibility(int visibility) {
		footer.setVisibility(visibility);
	}

	@Override
	public void onExpand() {

	}

	@Override
	public void onCollapse() {
		// Every collapse recomputes the inputs, labels and fees through refreshInputs.
		refreshInputs();
	}

	/**
	 * Takes a per-lot loss. The first and last entries of the config's loss table are treated as
	 * the lower and upper bounds, so the table must be ascending. For example, a table of 50 to
	 * 300 accepts 120. It returns false while the config is missing.
	 */
	public boolean isLossInRange(float loss) {
		boolean ok = false;
		if (feeConfig != null) {
			double[] allowed = feeConfig.getLosses();
			ok = loss >= allowed[0] && loss <= allowed[allowed.length - 1];
		}
		return ok;
	}

	/**
	 * The same check as isLossInRange, against the profit table.
	 */
	public boolean isProfitInRange(float profit) {
		boolean ok = false;
		if (feeConfig != null) {
			double[] allowed = feeConfig.getProfits();
			ok = profit >= allowed[0] && profit <= allowed[allowed.length - 1];
		}
		return ok;
	}

	public int getHoldCount() {
		return positionOrder.getHoldCount();
	}

	protected void deselectItems() {
		for (OrderItem orderItem : orderItems) {
			if (orderItem.isExpanded()) {
				orderItem.collapse();
			}
		}
	}

	public void hideFooter() {
		setFooterVisibility(View.GONE);
	}
	/**
	 * Collapses the inputs, rescales the jump prices, recompares the stops, and then shows the
	 * footer after a 150 ms delay posted on the footer view.
	 */
	public void restoreLayout() {
		deselectItems();
		updateJumpPrices();
		refreshStopRates();
		footer.postDelayed(new Runnable() {
			@Override
			public void run() {
				footer.setVisibility(View.VISIBLE);
			}
		}, 150);
	}
	/**
	 * The input step becomes the per-lot jump price times the lot count. A total that is not a
	 * multiple of the lot count is rewritten through formatTwoDecimals and redrawn. For example, 3
	 * lots and a stop loss of 100 leave a remainder of 1. This reads feeConfig without a null
	 * check.
	 */
	private void updateJumpPrices() {
		int count = getHoldCount();
		float stopLoss = getStopLossValue();
		stopLossInput.setJumpPrice(count * feeConfig.getJumpPrice());
		if (stopLoss % count != 0) {
			stopLossInput.setAcountValue("-" + feeConfig.getSign() + PriceFormatter.formatTwoDecimals(stopLoss));
			stopLossInput.setText();
		}
		float stopProfit = getStopProfitValue();
		stopProfitInput.setJumpPrice(count * feeConfig.getJumpPrice());
		if (stopProfit % count != 0) {
			stopProfitInput.setAcountValue(feeConfig.getSign() + PriceFormatter.formatTwoDecimals(stopProfit));
			stopProfitInput.setText();
		}
	}

	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ClickGuard drops taps that come too fast after a previous one.
			if (ClickGuard.isFastClick())
				return;
			if (positionOrder == null) {
				return;
			}

			// The totals are divided back to per-lot values, which are the units the range checks
			// and the request use. For example, a total of 600 over 3 lots gives 200.
			float stopLoss = getStopLossValue() / positionOrder.getHoldCount();
			float stopProfit = getStopProfitValue() / positionOrder.getHoldCount();
			// Loss is checked before profit, and only the first failing check shows its message.
			if (!isLossInRange(stopLoss)) {
				showMessageDialog(R.string.loss_error);
			} else if (!isProfitInRange(stopProfit)) {
				showMessageDialog(R.string.profit_error);
			} else {

				OrderEditData editData = new OrderEditData();

				editData.setOrderId(positionOrder.getOrderId());
				editData.setFundType(fundType);

				editData.setNewStopProfit(stopProfit);
				editData.setNewStopLoss(stopLoss);
				// Both checkbox states are sent as 1 for checked and 0 for unchecked.
				editData.setDeferStatus(stayNightCheck.isChecked() ? 1 : 0);
				editData.setTrailStopLossStatus(trailStopCheck.isChecked() ? 1 : 0);

				String authToken = UserSession.getInstance().getToken();

				OrderRequester orderRequester = new OrderRequester(authToken, editData);
				orderRequester.updateDeferAndStopLoss(new OrderRequester.UpdateOrderListener() {
					@Override
					public void onRequest(Request<Response<EditOrderResponse>> request) {
					}

					@Override
					public void onResponse(Response<EditOrderResponse> response) {
						// On success the toast is shown and the host activity finishes.
						if (response.isSuccess()) {
							showModifySuccess();
							getActivity().finish();
						} else {
							// For codes matched by isSpecialFutures, a money-fund product gets the
							// recharge dialog and any other product gets the insufficient-points
							// dialog. All other failures show the server message, which shows
							// nothing if that message is empty.
							if (OrderRequester.isSpecialFutures(response.getCode())) {
								if (product.isMoneyFund()) {
									showRechargeDialog();
								} else {
									showInsufficientBalanceDialog();
								}
							} else {
								showErrorDialog(response.getMsg());
							}
						}
					}

					@Override
					public void onError(VolleyError error) {
						// On a network error the progress indicator is hidden and the generic 申报失败
						// dialog is shown.
						hideProgress();
						showSubmitFailure();
					}

				});

			}
		}
	};

}
