/*
 * Binds a sectioned list of futures products, where each row shows market status, name and a price
 * quotation colored by direction. A row whose product has no quotation triggers loadQuotations.
 * That call requests quotations for every listed product in one comma-joined request, stores each
 * match on its Product and refreshes the whole list, so the next bind renders from the stored
 * quotation. loadQuotation does the same for one product and binds straight into the given holder,
 * while matchesQuotation pairs a quotation with a product by code.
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

import java.util.Iterator;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.LogUtil;
import unnamed.PriceFormatter;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class FuturesAdapter extends BaseSectionQuickAdapter {

	@Override
	protected void convertHead(BaseViewHolder baseViewHolder, SectionEntity sectionEntity) {
		// Both callbacks cast to FuturesSection, so every entry in the data list must be a
		// FuturesSection.
		bindHeader(baseViewHolder,  (FuturesSection) sectionEntity);
	}

	@Override
	protected void convert(BaseViewHolder baseViewHolder, Object o) {
		bindItem(baseViewHolder,  (FuturesSection) o);
	}

	public FuturesAdapter(int layoutResId,int sectionHeadResId, List data) {
		super(layoutResId,sectionHeadResId, data);
	}

	protected void bindHeader(BaseViewHolder view, FuturesSection section) {
		view.setText(R.id.title,section.header);
	}
	protected void bindItem(BaseViewHolder view, FuturesSection section) {
		final Product product = section.t;
		final ProductQuotation quotation = product.getQuotation();
		int marketStatus = product.getMarketStatus();
		// Status 0 shows the closed label and 4 the rest label; any other status hides the label.
		if (marketStatus == 0) {
			view.setVisible(R.id.market_status,true);
			view.setText(R.id.market_status, R.string.market_status_close);
		} else if (marketStatus == 4) {
			view.setVisible(R.id.market_status,true);
			view.setText(R.id.market_status, R.string.market_status_rest);
		} else {
			view.setGone(R.id.market_status,false);
		}

		view.setText(R.id.product_name,product.getProductName());
		if (quotation != null) {
			renderQuotation(view, quotation, product);
		} else {
			// Requests quotations for the whole list, not just this row; results arrive
			// asynchronously and appear when notifyDataSetChanged rebinds.
			loadQuotations();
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
						// Only the first returned quotation is checked, and if its code differs
						// from the product's the row falls back to the loading text.
						if (response.isSuccess() && response.hasData() && matchesQuotation(product, response.getData().get(0))) {
							product.setQuotation(response.getData().get(0));
						try {
								bindQuotationOrLoading(holder, product, response.getData().get(0));
						} catch (Exception e) {
							e.printStackTrace();
						}
						} else {
							try {
								bindQuotationOrLoading(holder, product, null);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				})
				.errorListener(new VolleyErrorListener(false))
				.build().send();

	}
	private void bindQuotationOrLoading(BaseViewHolder view, Product product, ProductQuotation quotation) {
		if (quotation == null) {
			// With no quotation, both the price and percentage fields show the loading text in the
			// neutral color.
			view.setTextColor(R.id.last_price, mContext.getResources().getColor(R.color.color9)).setTextColor(R.id.percentage, mContext.getResources().getColor(R.color.color9));
			view.setText(R.id.last_price, R.string.getting_data).setText(R.id.percentage, R.string.getting_data);
		} else {
			renderQuotation(view, quotation, product);
		}
	}
	private void renderQuotation(BaseViewHolder view, ProductQuotation quotation, Product product) {
		TextView lp = (TextView) view.getView(R.id.last_price);
		TextView ch = (TextView) view.getView(R.id.percentage);
		TextView cv = (TextView) view.getView(R.id.change_value);
		TextView name = (TextView) view.getView(R.id.product_name);


		if (product.getProductCode().contains("SC")) {
			LogUtil.info("FuturesAdapter",quotation);

		}
		if (lp != null && ch != null) {

			if (quotation != null) {
				Float lastPrice = quotation.getLastPrice();
				Float chg = quotation.getPercentage();
				int decimalPlaces = product.getDecimalPlaces();
				// lastPrice is unboxed here, so a quotation passed to this method must carry a
				// last price.
				String psrStr = PriceFormatter.formatPatternDecimals(lastPrice.doubleValue(), decimalPlaces);
				lp.setText(psrStr);

				// The percentage is divided by 100 before formatting, so 2.5 becomes 0.025; a null
				// percentage shows "--".
				String changeStr = chg == null ? "--" : PriceFormatter.formatRatioPercent(chg / 100f);
				ch.setText(changeStr);
				cv.setText(quotation.getChangeValue());
			}else{
				lp.setText("--");
				ch.setText("--");
				cv.setText("--");
			}
			Float change = quotation.getPercentage();
			int colorId = R.color.color9;
			// Coloring applies only while the market is open: a change of zero or more is orange
			// and a negative change is green; otherwise, or with no percentage, the neutral color
			// is used.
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
			cv.setTextColor(color);
		}
	}

	private boolean matchesQuotation(Product product, ProductQuotation quotation) {
		// False when the product or its code is null; the quotation itself must not be null.
		return product != null && product.getProductCode() != null && product.getProductCode().equals(quotation.getCode());
	}

	public void loadQuotations() {
		StringBuilder splitCode= new StringBuilder();
		// Joins the codes of entries from index 1 onward and skips section headers, which have no
		// product; with codes A, B and C at indexes 1 to 3 the parameter is "A,B,C".
		for(int i=1;i<mData.size();i++){
			if (((FuturesSection) mData.get(i)).t==null){
				continue;
			}
			String code=((FuturesSection) mData.get(i)).t.getProductCode();

			splitCode.append(code) ;
			// Stops before appending a comma after the final entry.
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
							List<ProductQuotation> codes1 = response.getData();
							Iterator<ProductQuotation> iterator1 = codes1.iterator();
							for(int i=0;i<mData.size();i++){
								Product thisProduct=((FuturesSection) mData.get(i)).t;
								if (thisProduct == null) {
									continue;
								}
								boolean ishave =false;

								  // Searches the returned quotations for this product's code; a
								  // quotation with a null code throws inside the try and is passed
								  // over.
								  for (int k=0;k<codes1.size();k++){
									  try {
										  if (codes1.get(k).getCode().equals(thisProduct.getProductCode())){
											  ishave=true;
											  break;
										  }
									  }catch (Exception e){
										  e.printStackTrace();
									  }

								  }
								// A product missing from the response gets a placeholder quotation
								// with zero prices, zero percentage and a "--" change value,
								// appended to the returned list.
								if (!ishave ){
									ProductQuotation quotation=new ProductQuotation();
									quotation.setChangeValue("--");
									quotation.setAskPrice(0f);
									quotation.setBidPrice(0f);
									quotation.setLastPrice(0f);
									quotation.setPercentage(0f);
									quotation.setCode(thisProduct.getProductCode());
									codes1.add(quotation);
								}
							}


							// The second pass copies each quotation whose code matches onto its
							// product; if several match, the later one wins.
							for(int p=0;p<mData.size();p++){
								//缺失项目不适用
								if (((FuturesSection) mData.get(p)).t==null){
									continue;
								}
								Product thisProduct=((FuturesSection) mData.get(p)).t;


								for (int m=0;m<response.getData().size();m++){
									ProductQuotation quotation = response.getData().get(m);
									if (matchesQuotation(thisProduct, quotation)) {
										((FuturesSection) mData.get(p)).t.setQuotation(quotation);
									}
								}
							}

							// Rebinding the whole list renders the stored quotations through
							// bindItem.
							notifyDataSetChanged();
						}
					}
				})
				.errorListener(new VolleyErrorListener(false))
				.build().send();
	}

}
