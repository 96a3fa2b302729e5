/*
 * Binds a sectioned list of futures products, with a checkbox showing whether each product is in a
 * locally cached optional list. The cache is read from ConfigStore when the adapter is built;
 * isOptional, addOptional and removeOptional query and change it, and the last two write it back.
 * A row without a quotation requests one for its own product, and the reply is bound only if the
 * row still shows that product, which is checked through a tag set in bindItem. loadQuotations
 * fetches quotations for all listed products in one call and refreshes the list.
 */
package com.talrivex.magnifier.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.account.FuturesSection;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;

import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.ConfigStore;
import unnamed.PriceFormatter;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class FuturesOptionalAdapter extends BaseSectionQuickAdapter {

	@Override
	protected void convertHead(BaseViewHolder baseViewHolder, SectionEntity sectionEntity) {
			bindHeader(baseViewHolder,  (FuturesSection) sectionEntity);
	}

	@Override
	protected void convert(BaseViewHolder baseViewHolder, Object o) {
			bindItem(baseViewHolder,  (FuturesSection) o);
	}

	public FuturesOptionalAdapter(int layoutResId,int sectionHeadResId, List data) {
		super(layoutResId,sectionHeadResId, data);
	}

	/**
	 * Null when nothing is stored under the key; then isOptional always returns false and
	 * addOptional and removeOptional do nothing.
	 */
	private List<Product> cachedProducts;
	private Map<String, Boolean> attentionMap;
	{
		 // Instance initializer that runs during construction after the superclass constructor, so
		 // the cache is loaded before the first bind.
		 cachedProducts = (List<Product>) ConfigStore.getInstance().get("product_cache_cash",
				new TypeToken<List<Product>>() {}.getType());
	}

	public boolean isOptional(String productCode) {
		if (cachedProducts != null) {
			for (int i = 0; i < cachedProducts.size(); i++) {
				// Each cached entry must have a non-null product code for this comparison.
				if (cachedProducts.get(i).getProductCode().equals(productCode)) {
					return true;
				}
			}
		}
		return false;
	}

	public void removeOptional(String productCode) {
		if (cachedProducts != null) {
			for (int i = 0; i < cachedProducts.size(); i++) {
				if (cachedProducts.get(i).getProductCode().equals(productCode)) {
					// Removes only the first matching entry, then saves the list and redraws so
					// the checkboxes update.
					cachedProducts.remove(i);
					ConfigStore.getInstance().put("product_cache_cash", cachedProducts);
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	public void addOptional(Product product) {
		if (cachedProducts != null) {
			// Appends without checking for an existing entry and saves, but does not redraw the
			// list.
			cachedProducts.add(product);
			ConfigStore.getInstance().put("product_cache_cash", cachedProducts);
		}
	}
	protected void bindHeader(BaseViewHolder view,FuturesSection section){
			view.setText(R.id.title,section.header);
	}
	protected void bindItem(BaseViewHolder view,FuturesSection section){
		final Product product = section.t;
		final ProductQuotation quotation = product.getQuotation();
		int marketStatus = product.getMarketStatus();
		if (marketStatus == 0) {
			view.setVisible(R.id.market_status,true);
			view.setText(R.id.market_status, R.string.market_status_close);
		} else if (marketStatus == 4) {
			view.setVisible(R.id.market_status,true);
			view.setText(R.id.market_status, R.string.market_status_rest);
		} else {
			view.setVisible(R.id.market_status,false);
		}

		// Tags the row with the product it shows, so an asynchronous quotation reply can tell
		// whether the recycled row now shows a different product.
		view.itemView.setTag(R.id.product_name, product);
		view.setText(R.id.product_name,product.getProductName());
		view. setText(R.id.advertisement,product.getSlogan());
		if (isOptional(product.getProductCode())) {
			view.setChecked(R.id.attention_status,true);
		} else {
			view.setChecked(R.id.attention_status,false);
		}

		// Lets clicks on the checkbox reach the adapter's child click listener.
		view.addOnClickListener(R.id.attention_status);
		if (quotation != null) {
			renderQuotation(view, quotation, product);
		} else {
			loadQuotation(product, view);
		}
	}

	public void loadQuotation(final Product product, final BaseViewHolder holder) {
		new RequestBuilder<ListResponse<ProductQuotation>>().url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
				.param("productCode", (Object) product.getProductCode())
				.param("token", (Object) UserSession.getInstance().getToken())
				.type(new TypeToken<ListResponse<ProductQuotation>>() {
				}.getType())
				.listener(new Callbacks.ResponseListener<ListResponse<ProductQuotation>>() {
					@Override
					public void onResponse(ListResponse<ProductQuotation> response) {
						// Identity comparison: true only while this holder still carries the same
						// Product object the request was made for.
						boolean bound = holder.itemView.getTag(R.id.product_name) == product;
						if (response.isSuccess() && response.hasData() && matchesQuotation(product, response.getData().get(0))) {
							// The quotation is stored on the product even if the row has moved on,
							// so the next bind of that product renders it without a new request.
							product.setQuotation(response.getData().get(0));
							if (bound) {
								bindQuotationOrLoading(holder, product, response.getData().get(0));
							}
						} else if (bound) {
							bindQuotationOrLoading(holder, product, null);
						}
					}
				})
				.errorListener(new VolleyErrorListener(true))
				.build().send();

	}

	private void bindQuotationOrLoading(BaseViewHolder view, Product product, ProductQuotation quotation) {
		if (quotation == null) {
			view.setTextColor(R.id.ask_price, mContext.getResources().getColor(R.color.color9)).setTextColor(R.id.bid_price, mContext.getResources().getColor(R.color.color9));
			view.setText(R.id.ask_price, R.string.getting_data).setText(R.id.bid_price, R.string.getting_data);
		} else {
			renderQuotation(view, quotation, product);
		}
	}

	private void renderQuotation(BaseViewHolder view, ProductQuotation quotation, Product product) {
		// Despite the ids, the ask_price view receives the formatted last price and the bid_price
		// view the change percentage.
		TextView lp = (TextView) view.getView(R.id.ask_price);
		TextView ch = (TextView) view.getView(R.id.bid_price);
		TextView name= (TextView) view.getView(R.id.product_name);
		if (lp != null && ch != null) {
			if (quotation != null) {
				Float lastPrice = quotation.getLastPrice();
				Float chg = quotation.getPercentage();
				int decimalPlaces = product.getDecimalPlaces();
				// A null last price shows empty text, as does a null percentage; the percentage is
				// divided by 100 first, so 1.5 becomes 0.015.
				String psrStr = lastPrice == null ? "" : PriceFormatter.formatPatternDecimals(lastPrice.doubleValue(), decimalPlaces);
				lp.setText(psrStr);

				String changeStr = chg == null ? "" : PriceFormatter.formatRatioPercent(chg / 100f);
				ch.setText(changeStr);
			}
			Float change = quotation.getPercentage();
			int colorId = R.color.color9;
			// Orange for a change of zero or more and green for a negative change, but only while
			// the market is open; otherwise the neutral color is used.
			if (change != null && product.isMarketOpen()) {
				if (change >= 0) {
					colorId = R.color.quotation_orange;
				} else {
					colorId = R.color.quotation_green_new;
				}
			}
			int color = mContext.getResources().getColor(colorId);
			lp.setTextColor(color);
			ch.setTextColor(color);
		}
	}

	private boolean matchesQuotation(Product product, ProductQuotation quotation) {
		return product != null && product.getProductCode() != null && product.getProductCode().equals(quotation.getCode());
	}

	public void loadQuotations() {
		StringBuilder splitCode= new StringBuilder();
		// Builds the same comma-joined code list as FuturesAdapter, from index 1 onward and
		// skipping entries without a product.
		for(int i=1;i<mData.size();i++){
			if (((FuturesSection) mData.get(i)).t==null){
				continue;
			}
			String code=((FuturesSection) mData.get(i)).t.getProductCode();
			splitCode.append(code) ;
			if (i==mData.size()-1){
				break;
			}
			splitCode.append(",");
		}
		new RequestBuilder<ListResponse<ProductQuotation>>().url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
				.param("productCode", (Object) splitCode.toString())
				.param("token", (Object) UserSession.getInstance().getToken())
				.type(new TypeToken<ListResponse<ProductQuotation>>() {
				}.getType())
				.listener(new Callbacks.ResponseListener<ListResponse<ProductQuotation>>() {
					@Override
					public void onResponse(ListResponse<ProductQuotation> response) {
						if (response.isSuccess()&&response.hasData()) {
							for(int p=0;p<mData.size();p++){
								//缺失项目不适用
								if (((FuturesSection) mData.get(p)).t==null){
									continue;
								}
								Product thisProduct=((FuturesSection) mData.get(p)).t;


								// Only products with a matching code receive a quotation; a row
								// still lacking one requests it on its own at its next bind.
								for (int m=0;m<response.getData().size();m++){
									ProductQuotation quotation = response.getData().get(m);
									if (matchesQuotation(thisProduct, quotation)) {
										((FuturesSection) mData.get(p)).t.setQuotation(quotation);
									}
								}
							}

							notifyDataSetChanged();
						}
					}
				})
				.errorListener(new VolleyErrorListener(false))
				.build().send();
	}
}
