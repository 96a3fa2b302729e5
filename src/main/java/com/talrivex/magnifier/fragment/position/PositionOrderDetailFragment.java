/*
 * Shows a read-only summary of one position order. onCreate reads the order from the fragment
 * arguments, and onCreateView inflates the layout. onViewCreated then runs three binders in turn,
 * which fill the trade, overnight and purchase sections from that order. The binders look up their
 * views through getView(), so they can only run after onCreateView has returned the view.
 */
package com.talrivex.magnifier.fragment.position;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;

import unnamed.LogUtil;
import unnamed.PriceFormatter;

public class PositionOrderDetailFragment extends Fragment {
	
	private PositionOrder order;
	
	private View contentView;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set before onCreate and must hold the order under the
		// PositionOrder simple name. With no arguments, getArguments() returns null and the next
		// line throws.
		Bundle args = getArguments();
		order = (PositionOrder)args.getSerializable(PositionOrder.class.getSimpleName());
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_position_order_detail, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding happens here, not in onCreate, because getView() is null until onCreateView has
		// returned.
		bindAllViews();
	}
	
	private void bindAllViews() {
		bindTradeInfo();
		bindOvernightInfo();
		bindPurchaseInfo();
	}
	
	private void bindTradeInfo() {
		TextView tvTradeVariety = (TextView)getView().findViewById(R.id.tv_trade_variety);
		TextView tvTradeType = (TextView)getView().findViewById(R.id.tv_trade_type);
		TextView tvEntrustCount = (TextView)getView().findViewById(R.id.tv_entrust_count);
		TextView tvDealCount = (TextView)getView().findViewById(R.id.tv_deal_count);
		TextView tvTradeMargin = (TextView)getView().findViewById(R.id.tv_trade_margin);
		TextView tvTradeCost = (TextView)getView().findViewById(R.id.tv_trade_cost);
		TextView tvRate=(TextView)getView().findViewById(R.id.tv_rate);
		View rate=getView().findViewById(R.id.tab_row_3);
		tvTradeVariety.setText(order.getProductCode());
		// The exchange-rate row is hidden only for an exact 1.0. Any other value, 0 included,
		// leaves the row visible with that value shown.
		if (order.getRate()==1.0)
		{

			rate.setVisibility(View.GONE);
		}
		// Only trade type 1 shows the long label; every other value shows the short label.
		if (order.getTradeType().intValue() == 1) {
			tvTradeType.setText(R.string.buy_long_position);
		} else {
			tvTradeType.setText(R.string.buy_short_position);
		}
		// Counts are shown raw, followed by the hands string, so 3 shows as "3" plus that suffix.
		tvEntrustCount.setText(order.getCount() + getString(R.string.hands));
		tvDealCount.setText(order.getBuySuccCount() + getString(R.string.hands));
		// Logs the same formatted margin string that the next line displays.
		LogUtil.error(PriceFormatter.formatGroupedTwoDecimals(order.getHoldFund())+"美元");
		tvTradeMargin.setText(PriceFormatter.formatGroupedTwoDecimals(order.getHoldFund()) +"美元");
		tvTradeCost.setText(PriceFormatter.formatGroupedTwoDecimals(order.getActualCounterFee())+"美元");
		tvRate.setText(String.valueOf(order.getRate()));
	}
	
	private void bindOvernightInfo() {
		// There are three layouts. With neither defer nor trail, the whole overnight block is
		// hidden. With trail only, the trail row is shown and the two defer rows are hidden. With
		// defer, the defer amounts are filled in and the trail row is shown when trail is also
		// set.
		if(!order.isDeferOrder()) {
			if (order.isTrailStopOrder()) {
				getView().findViewById(R.id.tab_row_trail).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.tab_row_defer_fund).setVisibility(View.GONE);
				getView().findViewById(R.id.tab_row_defer_fee).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.layout_overnight).setVisibility(View.GONE);
			}
		} else {
			if (order.isTrailStopOrder()){
				getView().findViewById(R.id.tab_row_trail).setVisibility(View.VISIBLE);
			}
			TextView tvOvernightMargin = (TextView)getView().findViewById(R.id.tv_overnight_fund);
			TextView tvOvernightFee = (TextView)getView().findViewById(R.id.tv_overnight_interest);
			// A null amount shows "--" instead of a formatted value.
			tvOvernightMargin.setText(order.getDeferFund() != null ?(PriceFormatter.formatGroupedTwoDecimals(order.getDeferFund())+"美元"): "--");
			tvOvernightFee.setText(order.getDeferInterest() != null ? (PriceFormatter.formatGroupedTwoDecimals(order.getDeferInterest())+"美元"): "--");
		}
	}
	
	private void bindPurchaseInfo() {
		TextView tvPurchasePrice = (TextView)getView().findViewById(R.id.tv_purchase_price);
		TextView tvPurchaseType = (TextView)getView().findViewById(R.id.tv_buy_type);
		TextView tvPurchaseDate = (TextView)getView().findViewById(R.id.tv_purchase_date);
		TextView tvPurchaseId = (TextView)getView().findViewById(R.id.tv_order_id);
		// The average buy price is shown with String.valueOf, without the grouped formatting used
		// for the amounts above.
		tvPurchasePrice.setText(String.valueOf(order.getSysBuyAvgPrice()));
		// If the order is neither a market nor a limit buy, the buy-type text keeps whatever the
		// layout set.
		if (order.isNormalBuyType()) {
			tvPurchaseType.setText(R.string.market_price_buy);
		} else if (order.isLimitBuyType()) {
			tvPurchaseType.setText(R.string.limit_price_buy);
		}
		tvPurchaseDate.setText(order.getSysCommitBuyDateShow());
		tvPurchaseId.setText(order.getOrderId());
	}
	
}
