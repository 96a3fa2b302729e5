/*
 * Edits an open position's stop-loss, take-profit, overnight defer and trailing-stop settings.
 * newInstance packs the order and product into arguments, and handleArguments unpacks them.
 * onCreateView binds the views, seeds them from the order and requests the fee range config. When
 * that config arrives, it fills the stop option lists and the fee, margin and defer texts. While
 * the fragment is resumed, quote pushes for the product refresh the floating profit. The confirm
 * button is enabled only when one of the four settings differs from the order. Confirming sends
 * per-hand stop values and closes the activity on success.
 */
package com.talrivex.magnifier.fragment.position;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.position.EditOrderResponse;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;
import com.talrivex.magnifier.model.socket.SocketConfig;
import com.talrivex.magnifier.widget.OrderConfigItemView;

import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.DecimalMath;
import unnamed.HolidayPrefs;
import unnamed.KeyboardListener;
import unnamed.KeyboardRegistration;
import unnamed.KeyboardWatcher;
import unnamed.OrderRequester;
import unnamed.PriceFormatter;
import unnamed.QuotaManager;
import unnamed.RequestBuilder;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 持仓修改界面 （止损止盈等）
 */
public class PositionOrderEditFragment2 extends BaseFragment implements OrderConfigItemView.SelectorShowListener {
	
	/**
	 * Set from the arguments before the views are built. initViews, the quote subscription and the
	 * fee maths all dereference it without a null check.
	 */
	private Product product;
	private PositionOrder positionOrder;
	
	@BindView(R.id.layout_main)
    View mLayoutMain;
    @BindView(R.id.tv_order_info)
    TextView mTvOrderInfo;
    @BindView(R.id.tv_profit_tip)
    TextView mTvProfitTip;
    @BindView(R.id.item_stop_loss)
    OrderConfigItemView mItemLoss;
    @BindView(R.id.item_stop_profit)
    OrderConfigItemView mItemProfit;
    @BindView(R.id.tv_trade_fee)
    TextView mTvTradeFee;
    @BindView(R.id.tv_margin)
    TextView mTvMargin;
    @BindView(R.id.btn_confirm)
    TextView mBtnConfirm;
	@BindView(R.id.layout_defer_margin)
	View mLayDeferMargin;
    @BindView(R.id.tv_defer_margin)
    TextView mTvDeferMargin;
    @BindView(R.id.tv_profit)
    TextView mTvProfit;
	@BindView(R.id.layout_rate)
	View mLayRate;
    @BindView(R.id.tv_rate)
    TextView mTvRate;


    @BindView(R.id.box_trail)
    CheckBox mBoxTrail;
	@BindView(R.id.box_defer)
    CheckBox mBoxDefer;
	

    /**
     * The keyboard watcher registration made in initViews, released in onDestroy.
     */
    private KeyboardRegistration keyboardHelper;
	
	/**
	 * Stays null until the config request succeeds. refreshFeeTexts, refreshInputData and
	 * onDeferBoxClick check for null before using it.
	 */
	protected FeeRangConfig feeRangeConfig;
    
    
    /**
     * These keys must match handleArguments: the order goes under the PositionOrder simple name,
     * and the product under "product".
     */
    public static PositionOrderEditFragment2 newInstance(PositionOrder positionOrder, Product product) {
    	PositionOrderEditFragment2 fragment = new PositionOrderEditFragment2();
    	Bundle args = new Bundle();
    	args.putSerializable(PositionOrder.class.getSimpleName(), positionOrder);
	    args.putSerializable("product", product);
    	fragment.setArguments(args);
    	return fragment;
    }
    
    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
	    product = (Product)args.getSerializable("product");
        positionOrder = (PositionOrder)args.getSerializable(PositionOrder.class.getSimpleName());
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_edit, container, false);
        ButterKnife.bind(this, view);
        initViews();
        // The request starts after initViews so the bound views exist when the response arrives. A
        // progress indicator shows until the response or the error callback.
        loadFeeRangeConfig();
        return view;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Subscribe and unsubscribe are paired with resume and pause, so profit updates only while
		// the screen is in the foreground.
		QuotaManager.getInstance().subscribe(quotaListener, product.getProductCode());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		QuotaManager.getInstance().unsubscribe(product.getProductCode());
	}
	
	@Override
	public void onDestroy() {
		if (keyboardHelper != null) {
			keyboardHelper.unregister();
		}
		super.onDestroy();
	}
	
	private QuotaManager.QuotaListener quotaListener = new QuotaManager.QuotaListener() {
		@Override
		public void onMarketData(String data) {
			// Each quote recomputes profit with PositionOrder.calculateProfit. The result is shown
			// rounded half-up to two decimals, followed by two spaces and the order's profit scale
			// at 0.75 relative size.
			if (data != null) {
				FuturesQuotaData quotaData = SocketConfig.getQuotaData(data);
				if (quotaData != null) {
					double profit = PositionOrder.calculateProfit(positionOrder, quotaData);
					mTvProfit.setText(TextHelper.buildRelativeSizeSpan(
							PriceFormatter.formatTwoDecimalsHalfUp(profit) + "  ",
							0.75f, positionOrder.getProfitScaleShow()));
				}
			}
		}
		
		@Override
		public void onReconnect() {}
		
		@Override
		public void onCommand(String command) {}
	};
	
    private void initViews() {
	    mTvProfitTip.setText(getString(R.string.position_total_profit, product.getCurrencyName()));
	    // Until the first quote arrives, the profit shown is the order's stored origin profit.
	    mTvProfit.setText(PriceFormatter.formatTwoDecimalsHalfUp(positionOrder.getProfitOrigin()));
		StringBuilder orderInfo = new StringBuilder();
	    // The summary line shows the freeze amount as "$" plus the raw hold fund, then the hold
	    // count followed by the hands string.
	    orderInfo.append(getString(R.string.freeze_amount)).append("：")
			    .append("$").append(positionOrder.getHoldFund()).append(" ")
			    .append(getString(R.string.buy_amount)).append("：")
			    .append(positionOrder.getHoldCount()).append(getString(R.string.hands));
	    mTvOrderInfo.setText(orderInfo);
	    mItemLoss.setInputColor(ContextCompat.getColor(getContext(), R.color.green_main1));
	    mItemProfit.setInputColor(ContextCompat.getColor(getContext(), R.color.red_main1));
	    mItemLoss.setInfoVisible(false);
	    mItemProfit.setInfoVisible(false);
	    // The loss field is prefixed with a minus and the currency sign; the profit field gets the
	    // currency sign only.
	    mItemLoss.setInputBeforeSign("-"+product.getCurrencySign());
	    mItemProfit.setInputBeforeSign(product.getCurrencySign());
		mItemLoss.setSelectorShowListener(this);
		mItemProfit.setSelectorShowListener(this);
	    mItemLoss.setInfo2(getString(R.string.stop_lost_amount)+"：", positionOrder.getStopLossRate());
	    mItemProfit.setInfo2(getString(R.string.stop_profit_amount)+"：", positionOrder.getStopProfitRate());
	    // When the soft keyboard hides, both selector lists collapse.
	    keyboardHelper = KeyboardWatcher.observe(getActivity(), new KeyboardListener() {
		    @Override
		    public void onKeyboardChanged(boolean visible) {
			    if (!visible) {
				    dismissSelectors();
			    }
		    }
	    });
	    mLayoutMain.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
			    dismissSelectors();
			    // Returns false so the touch is not consumed and still reaches the layout's other
			    // handlers.
			    return false;
		    }
	    });
	
	    mBoxTrail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    updateConfirmEnabled();
		    }
	    });
	
	    mBoxDefer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    updateConfirmEnabled();
			    mLayDeferMargin.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		    }
	    });
	    
	    // The listeners are attached first, so a state change caused here also runs
	    // updateConfirmEnabled and the defer-margin visibility toggle.
	    mBoxDefer.setChecked(positionOrder.isDeferOrder());
	    mBoxTrail.setChecked(positionOrder.isTrailStopOrder());
	    // The rate row appears only when the order's rate is not exactly 1.0. For example, a rate
	    // of 7.0 shows "1" plus the currency name, then "=7.0" and the dollar suffix.
	    if (1.0!=getRate())
	    {
		    mLayRate.setVisibility(View.VISIBLE);
			mTvRate.setText("1"+product.getCurrencyName()+"="+getRate()+"美元");
	    }
	    if (positionOrder.isDeferOrder())
	    {
		    mLayDeferMargin.setVisibility(View.VISIBLE);
	    }
	    
	    
    }
	
	private void loadFeeRangeConfig() {
		showProgress();
		HashMap<String, Object> reqData = new HashMap<>();
		String token = UserSession.getInstance().getToken();
		reqData.put("token", token);
		reqData.put("productId", product.getId());
		reqData.put("productCode", product.getProductCode());
		reqData.put("investorId", "");
		TypeToken<Response<FeeRangConfig>> type = new TypeToken<Response<FeeRangConfig>>(){};
		new RequestBuilder()
				.url(ApiUrls.buildUrl("/lt-interface/api/user/getFeeRangeConfig"))
				.params(reqData)
				.type(type.getType())
				.errorListener(new VolleyErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						super.onErrorResponse(e);
						hideProgress();
					}
				})
				.listener(new Callbacks.ResponseListener<Response<FeeRangConfig>>() {
					@Override
					public void onResponse(Response<FeeRangConfig> t) {
						// Both the success flag and data are required. Otherwise the server
						// message is shown, which showErrorDialog skips when it is empty.
						if (t.isSuccess() && t.hasData()) {
							feeRangeConfig = t.getData();
							applyFeeConfig();
							hideProgress();
						} else {
							hideProgress();
							showErrorDialog(t.getMsg());
						}
					}
				})
				.build()
				.send(getSimpleName());
	}
	
	private void applyFeeConfig() {
		feeRangeConfig.setBelongProduct(product);
		mItemLoss.setName(getString(R.string.stop_lost));
		mItemProfit.setName(getString(R.string.stop_profit));
		// The step between stop values is the hold count times the jump price. For example, 3
		// hands with a jump price of 0.5 gives a step of 1.5.
		mItemLoss.setInterval(positionOrder.getHoldCount() * feeRangeConfig.getJumpPrice());
		mItemProfit.setInterval(positionOrder.getHoldCount() * feeRangeConfig.getJumpPrice());
		refreshInputData();
		refreshFeeTexts();
	}
	
	
	@OnClick(R.id.tv_trail_stop_loss)
	void onTrailClick() {
		OrderConfigIntroActivity.startTrailLossRule(getActivity());
	}

	
	@OnClick(R.id.tv_defer_fund)
	void onDeferClick() {
		OrderConfigIntroActivity.startDeferRule(getActivity(), product.getId().intValue(), product.getPlate());
	}
	
	@OnClick(R.id.box_trail)
	void onTrailBoxClick() {
		// The intro page opens only while the preference says it has not yet been shown, then the
		// flag is marked.
		if (HolidayPrefs.getInstance().shouldShowTrailIntro()) {
			onTrailClick();
			HolidayPrefs.getInstance().markTrailIntroShown();
		}
	}
	
	@OnClick(R.id.box_defer)
	void onDeferBoxClick() {
		// Before the config has loaded, a click reverts the box to the order's current defer
		// state.
		if (feeRangeConfig == null) {
			mBoxDefer.setChecked(positionOrder.isDeferOrder());
			return;
		}
		// 如果支持递延，则显示提示页面
		if (feeRangeConfig.isSupportDefer()) {
			if (HolidayPrefs.getInstance().shouldShowDeferIntro()) {
				onDeferClick();
				HolidayPrefs.getInstance().markDeferIntroShown();
			}
		} else {
			// When defer is unsupported, the box is forced off. The toast depends on the reason,
			// and no toast appears if neither flag is set.
			mBoxDefer.setChecked(false);
			if (feeRangeConfig.isDeferNotSup()) {
				ToastHelper.showGravityToastRes(R.string.defer_not_support);
			} else if (feeRangeConfig.isDeferTimeUp()) {
				ToastHelper.showGravityToastRes(R.string.defer_tip_time_up);
			}
		}
	}
	
	@OnClick(R.id.btn_confirm)
	void onConfirmClick() {
		// The input fields hold totals for all held hands, and these lines divide them down to
		// per-hand values. For example, a loss of 300 on 3 hands is sent as 100.
		double stopLossRate = getLossValue() / getHoldCount();
		double stopProfitRate = getProfitValue() / getHoldCount();
		OrderEditData orderEditData = new OrderEditData();
		orderEditData.setOrderId(positionOrder.getOrderId());
		orderEditData.setFundType(product.getFundType());
		orderEditData.setNewStopProfit(stopProfitRate);
		orderEditData.setNewStopLoss(stopLossRate);
		// Checkbox states are sent as 1 for checked and 0 for unchecked.
		orderEditData.setDeferStatus(isDeferChecked() ? 1 : 0);
		orderEditData.setTrailStopLossStatus(isTrailChecked() ? 1 : 0);
		String token = UserSession.getInstance().getToken();
		new OrderRequester(token, orderEditData).updateDeferAndStopLoss(new OrderRequester.UpdateOrderListener() {
			@Override
			public void onRequest(Request<Response<EditOrderResponse>> request) {
			
			}
			
			@Override
			public void onResponse(Response<EditOrderResponse> response) {
				if (response.isSuccess()) {
					ToastHelper.showSucceedOrderToast("修改成功");
					getActivity().finish();
				} else if (OrderRequester.isSpecialFutures(response.getCode())) {
					if (product.isMoneyFund()){
						showBalanceNotEnough();
					}else {
						showPointsInsufficient();
					}
				} else {
					showErrorDialog(response.getMsg());
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				hideProgress();
				showSubmitFailed();
			}
		});
	}
	
	private void showErrorDialog(String message) {
		// A null or empty message shows no dialog at all.
		if (!TextUtils.isEmpty(message)) {
			new SimpleAlertDialog.SimpleAlertDialogBuilder(getActivity())
					.setMessage(message)
					.setPositiveButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	}
 public void showPointsInsufficient() {
        new AlertDialog.AlertDialogBuilder(getActivity())
                .setMessage("您当前积分余额不足，无法买入")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();


    }
	private void showSubmitFailed() {
		showErrorDialog("申报失败");
	}
	
	private void showBalanceNotEnough() {
		new SimpleAlertDialog.SimpleAlertDialogBuilder(getActivity())
				.setMessageRes(R.string.balance_is_not_enough)
				.setPositiveButtonRes(R.string.recharge, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The recharge button closes the dialog and opens the money-in page.
						WebActivity.openMoneyIn(getActivity());
					}
				})
				.setNegativeButtonRes(R.string.back, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}
	
	public boolean isDeferChecked() {
		return mBoxDefer.isChecked();
	}

	public boolean isTrailChecked() {
		return mBoxTrail.isChecked();
	}

	public double getLossValue() {
		return mItemLoss.getNumberValue();
	}

	public double getProfitValue() {
		return mItemProfit.getNumberValue();
	}

	/**
	 * Each amount is converted per hand and rounded to two decimals, then multiplied by the hold
	 * count. The fee uses the counter fee times the rate, the margin uses the surcharge plus the
	 * per-hand loss times the rate, and the defer margin uses the defer fund times the rate. For
	 * example, a counter fee of 2.5 at rate 7 rounds to 17.5, and times 3 hands shows "$52.50".
	 */
	private void refreshFeeTexts() {
		if (feeRangeConfig == null) {
			return;
		}
		int holdCount = getHoldCount();
		boolean isOrigin = feeRangeConfig.isOriginRate();
		// The per-hand loss comes from the current input, which is why loss edits trigger this
		// refresh.
		double lossRate = getLossValue() / holdCount;
		String fee = "$" + PriceFormatter.formatTwoDecimalsHalfUp(
				// 单边要转换
				PriceFormatter.roundTwoDecimalsValue(feeRangeConfig.getCounterfee()*getRate()).doubleValue() * holdCount);

		String margin = "$" + PriceFormatter.formatTwoDecimalsHalfUp(holdCount
				// (止损 + 附加费) * 汇率
				* PriceFormatter.roundTwoDecimalsValue(
						DecimalMath.multiply(feeRangeConfig.getSurcharge() + lossRate, Double.valueOf(getRate()))).doubleValue());


		String deferMargin = "$" + PriceFormatter.formatTwoDecimalsHalfUp(
				PriceFormatter.roundTwoDecimalsValue(feeRangeConfig.getDeferFund()*getRate()).doubleValue() * holdCount);

		// For non-origin rates, each dollar amount is followed by the unconverted amount in the
		// product's own currency sign. For example, a 2.5 fee on 3 hands adds "( sign7.50 )".
		if (!isOrigin) {
			fee += " ( " + feeRangeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(feeRangeConfig.getCounterfee()*holdCount) + " )";
			margin += " ( " + feeRangeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp((lossRate + feeRangeConfig.getSurcharge()) * holdCount) + " )";
			deferMargin += " ( " + feeRangeConfig.getSign() + PriceFormatter.formatTwoDecimalsHalfUp(feeRangeConfig.getDeferFund()*holdCount) + " )";
		}
		mTvTradeFee.setText(fee);
		mTvMargin.setText(margin);
		mTvDeferMargin.setText(deferMargin);
	}

	private double getRate() {
		return positionOrder.getRate();
	}

	private void refreshInputData() {
		if (feeRangeConfig == null) {
			return;
		}
		int holdCount = getHoldCount();
		// The options come from the config's per-hand values scaled by hold count. The inputs are
		// then prefilled with the order's stored stop values plus their sign prefixes.
		mItemLoss.setData(buildLossOptions(holdCount), "");
		mItemProfit.setData(buildProfitOptions(holdCount), "");
		mItemLoss.setInputValue("-"+product.getCurrencySign()+" "+positionOrder.getStopLossRate());
		mItemProfit.setInputValue(product.getCurrencySign()+" "+positionOrder.getStopProfitRate());
	}

	private void dismissSelectors() {
		mItemLoss.collapse();
		mItemProfit.collapse();
	}
	private int getHoldCount(){
		return positionOrder.getHoldCount();
	}
	/**
	 * Each configured profit is multiplied by the hold count and formatted with formatTwoDecimals.
	 * For example, profits {100, 200} on 3 hands give two entries built from 300 and 600.
	 */
	private String[] buildProfitOptions(int holdCount) {
		String[] profitOptions = new String[feeRangeConfig.getProfits().length];
		for (int i = 0, count = profitOptions.length; i < count; ++i) {
			profitOptions[i] = PriceFormatter.formatTwoDecimals(feeRangeConfig.getProfits()[i] * holdCount);
		}
		return profitOptions;
	}

	/**
	 * Loss options are built the same way as profit options, from the config's losses array.
	 */
	private String[] buildLossOptions(int holdCount) {
		String[] lossOptions = new String[feeRangeConfig.getLosses().length];
		for (int i = 0, count = lossOptions.length; i < count; ++i) {
			lossOptions[i] = PriceFormatter.formatTwoDecimals(feeRangeConfig.getLosses()[i] * holdCount);
		}
		return lossOptions;
	}

	@Override
	public void onExpand(OrderConfigItemView view) {
		updateConfirmEnabled();
		// Opening one selector collapses the other, so at most one list is expanded at a time.
		if (view == mItemLoss) {
			mItemProfit.collapse();
		} else if (view == mItemProfit) {
			mItemLoss.collapse();
		}
	}

	@Override
	public void onCollapse(OrderConfigItemView view) {
		updateConfirmEnabled();
	}

	@Override
	public void onInputChanged(OrderConfigItemView view, CharSequence s) {
		updateConfirmEnabled();
		// Only the loss input feeds into the margin calculation, so profit edits do not refresh
		// the fee texts.
		if(view==mItemLoss){
			refreshFeeTexts();
		}
	}

	private void updateConfirmEnabled() {
		// Each setting is compared with the order's value using plain != on doubles and booleans,
		// so any difference at all enables the button.
		boolean isDeferChanged = isDeferChecked() != positionOrder.isDeferOrder();
		boolean isTailStopLossChanged = isTrailChecked() != positionOrder.isTrailStopOrder();
		boolean isStopLossRateChanged = getLossValue() != positionOrder.getStopLossRate();
		boolean isStopProfitRateChanged = getProfitValue() != positionOrder.getStopProfitRate();
		mBtnConfirm.setEnabled(isDeferChanged || isTailStopLossChanged || isStopLossRateChanged || isStopProfitRateChanged);
	}

		
	
}
