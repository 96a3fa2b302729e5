/*
 * Feeds a ListView with a leading blank header row followed by one row per product, each showing
 * name, code, market-status label, holding badge and live price and change figures. setProducts
 * wraps the list through rebuildRows so that row 0 holds null, and getItemViewType uses that null
 * to pick the header layout. Prices are not held in the adapter. Binding a product row starts a
 * network request, and its callback finds the row's on-screen child through the ListView and
 * writes the figures into it, or dashes when no matching quotation comes back. setOrders supplies
 * the open positions that hasOrder checks for the badge.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;
import com.yy.qihuo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductQuotaAdapter extends BaseAdapter{
	
	/**
	 * View type for the null slot at row 0; getViewTypeCount returns 2 so the list keeps separate
	 * recycle pools for header and product rows.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_PRODUCT = 1;

	private Context context;
	/**
	 * Rows as displayed: after rebuildRows this is a new list whose first entry is null, so row i
	 * > 0 holds the caller's product i - 1.
	 */
	private List<Product> products;
	/**
	 * Open positions, matched by product code for the holding badge; hasOrder treats a null list
	 * as no positions.
	 */
	private List<PositionOrderCount> orders;
	private LayoutInflater inflater;
    private Map<Integer, String> categoryNames;
	
	/**
	 * Starts with empty lists and without the header slot that rebuildRows adds; rows appear once
	 * setProducts is called.
	 */
	public ProductQuotaAdapter(Context context) {
		this.context = context;
		products = new ArrayList<Product>();
		inflater = LayoutInflater.from(context);
		orders = new ArrayList<PositionOrderCount>();
	}
	
	/**
	 * Wraps the given list at once; the field then points to the rebuilt copy, so later edits to
	 * the caller's list are not seen.
	 */
	public ProductQuotaAdapter(List<Product> products, Context context) {
        this.products = products;
        this.context = context;
        inflater = LayoutInflater.from(context);
        rebuildRows();
    }
	
	/**
	 * Callers pass plain products, because the header slot is added here before the redraw.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
		rebuildRows();
		notifyDataSetChanged();
	}
	
	/**
	 * Only redraws: the rows stay the same, but each product row rechecks hasOrder against the new
	 * list when it is bound again.
	 */
	public void setOrders(List<PositionOrderCount> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}
	
	/**
	 * Builds a new list with a null header slot in front: [A, B] becomes [null, A, B], and an
	 * input that CollectionUtil.isEmpty reports as empty becomes just [null].
	 */
	private void rebuildRows() {
        List<Product> newList = new ArrayList<Product>();
        if (CollectionUtil.isEmpty(products)) {
            newList.add(null);
        } else {
            // Runs size + 1 times so that index 0 takes the header slot and each later index i
            // copies product i - 1.
            for (int i = 0; i < products.size() + 1; i++) {
                if (i == 0) {
                    newList.add(null);
                } else
                    newList.add(products.get(i - 1));
            }
        }
        products = newList;
    }

    @Override
    public int getCount() {
        // Counts every slot, header included, only when CollectionUtil.hasNonNullElement accepts
        // the list; otherwise the list shows no rows.
        return CollectionUtil.hasNonNullElement(products) ? products.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The null entry that rebuildRows places at row 0 selects the header layout.
        return (products.get(position) == null) ? TYPE_HEADER : TYPE_PRODUCT;
    }

    @Override
    public Object getItem(int row) {
        return getProductAt(row);
    }

    /**
     * Returns null for row 0, the header slot.
     */
    public Product getProductAt(int row) {
        return products.get(row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Product rows reuse the ProductViewHolder tagged on a recycled view; the header row is
     * inflated once and returned without binding.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_PRODUCT) {
            ProductViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_product_list,
                                               parent, false);
                viewHolder = new ProductViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProductViewHolder) convertView.getTag();
            }
            bindProductRow(viewHolder, position, parent);
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simple_list_item1,
                                               parent, false);
            }
        }

        return convertView;
    }

    /**
     * Fills a product row from the list, then hands the price columns to fetchQuotation, which
     * fills them when the response arrives.
     */
    private void bindProductRow(ProductViewHolder viewHolder, int position,
            ViewGroup parent) {
        Product product = getProductAt(position);

        if (TextUtils.isEmpty(product.getImgs())
                || product.getStatus() != 1) {
        }

        // 持仓标识
        if (hasOrder(product.getProductCode())) {
            viewHolder.holdingNum.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // between products.
            viewHolder.holdingNum.setVisibility(View.INVISIBLE);
        }

        // /市场状态
        int marketStatus = product.getMarketStatus();

        // Status 0 shows the closed label and 4 the rest label; any other value hides the label
        // but keeps its space.
        if (marketStatus == 0) {
            viewHolder.marketStatus.setVisibility(View.VISIBLE);
            viewHolder.marketStatus
                    .setText(R.string.market_status_close);
        } else if (marketStatus == 4) {
            viewHolder.marketStatus.setVisibility(View.VISIBLE);
            viewHolder.marketStatus.setText(R.string.market_status_rest);
        } else {
            viewHolder.marketStatus.setVisibility(View.INVISIBLE);
        }

        viewHolder.productName.setText(product.getProductName());
        // The second text line shows the product code.
        viewHolder.advertisement.setText(product.getProductCode());
        // With quo left null, binding always goes through fetchQuotation, so each bind of a
        // product row sends a request.
        ProductQuotation quo = null;
        if (quo != null) {
            applyQuotationColors(viewHolder.askPrice, viewHolder.bidPrice, quo, product);
        } else {
            fetchQuotation(product, parent, position);
        }
    }

    /**
     * Requests one product's quotation and writes it into the row at position once it arrives.
     * parent must be the ListView, because it is cast here and later used to find the visible
     * child.
     */
    public void fetchQuotation(final Product product, ViewGroup parent, final int position) {
        final ListView listView = (ListView) parent;

        // The request carries the product code and session token; the TypeToken lets the response
        // be parsed into a list of ProductQuotation.
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
                .param("productCode", product.getProductCode())
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<ProductQuotation>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(
                            ListResponse<ProductQuotation> response) {
                        if (response.isSuccess()
                            && response.hasData()) {
                            // Only the first returned entry is checked; a code mismatch is handled
                            // like missing data and shows dashes.
                            if (isSameProduct(product,response.getData().get(0))) {
                                updateQuotationRow(position, product, listView,
                                        response.getData().get(0));
                            } else {
                                updateQuotationRow(position, product, listView, null);
                            }
                        } else {
                            updateQuotationRow(position, product, listView, null);
                        }
                    }
                }).errorListener(new VolleyErrorListener(false)).build().execute();
    }

    /**
     * Batch form: one request for many products, after which each product's row is updated from
     * the returned quotation whose code matches. A failed or empty response updates nothing.
     */
    public void fetchQuotations(final List<Product> products, final ListView parent,
            final List<Integer> positions) {
        StringBuilder builder = new StringBuilder();
        // Starts at index 1, so entry 0 is left out of the request: [null, A, B] gives "A,B". The
        // break skips the comma after the last code.
        for (int i = 1; i < products.size(); i++) {
            builder.append(products.get(i).getProductCode());
            if (i == products.size() - 1){
                break;
            }else {
                builder.append(",");
            }
        }
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
                .param("productCode", builder.toString())
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<ProductQuotation>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(
                            ListResponse<ProductQuotation> response) {
                        if (response.isSuccess()
                                && response.hasData()) {
                            ProductQuotation quotation;
                            // Here entry 0 is visited too; isSameProduct rejects a null product,
                            // so that entry's row gets dashes. If several quotations share a code,
                            // the last one wins.
                            for (int i =0; i < products.size(); i++) {
                                quotation = null;
                                Product product = products.get(i);
                                for (int j = 0; j < response.getData().size(); j++){
                                   if (isSameProduct(product,response.getData().get(j))){
                                       quotation = response.getData().get(j);
                                   }
                                }
                                // positions must line up with products index by index, giving the
                                // adapter row of each product.
                                updateQuotationRow(positions.get(i), product, parent,
                                        quotation);
                            }
                        }
                    }
                }).errorListener(new VolleyErrorListener(false)).build().execute();
    }

    /**
     * Matches by product code; a null product or null code never matches.
     */
    private boolean isSameProduct(Product product,ProductQuotation followingProduct){
        return product != null && product.getProductCode() != null
                && product.getProductCode().equals(followingProduct.getCode());
    }

    private void updateQuotationRow(int position, Product product,
            ListView list, ProductQuotation quo) {
        // Converts the adapter row to an index among the ListView's visible children: row 7 with
        // row 4 first visible and no header views gives child 3. A row scrolled out of view gives
        // null and the update is dropped.
        int viewPosition = position - list.getFirstVisiblePosition()
                + list.getHeaderViewsCount();
        View view = list.getChildAt(viewPosition);
        if (view != null) {
            final TextView askPriceView = (TextView) view
                    .findViewById(R.id.ask_price);
            final TextView bidPriceView = (TextView) view
                    .findViewById(R.id.bid_price);
            // With no quotation, both columns turn gray and show dash placeholders.
            if (quo == null) {
                if (askPriceView != null && bidPriceView != null) {
                    askPriceView.setTextColor(context.getResources()
                            .getColor(R.color.gray_main2));
                    askPriceView.setText("-- --");
                    bidPriceView.setTextColor(context.getResources()
                            .getColor(R.color.gray_main2));
                    bidPriceView.setText("-- --%");
                }
            } else {
                applyQuotationColors(askPriceView, bidPriceView, quo, product);
            }
        }
    }

    /**
     * Writes the price and percentage change and colors them. With the market open, a change at or
     * above zero is red and a change below zero is green; otherwise the color stays gray_main2.
     * While the market is open the price uses text_color, and only the change carries the up or
     * down color.
     */
    private void applyQuotationColors(TextView askPriceView,
            TextView bidPriceView, ProductQuotation quo, Product product) {

        int color = R.color.gray_main2;
        int mainColor = R.color.text_color;

        if (askPriceView != null && bidPriceView != null) {
            if (quo != null) {

                Float price = quo.getLastPrice();
                Float rises = quo.getPercentage();
                // The price is formatted to the product's own number of decimal places.
                int priceDecimals = product.getDecimalPlaces();

                askPriceView.setText(PriceFormatter.formatPatternDecimals(
                        price.doubleValue(), priceDecimals));
                // A missing percentage shows the dash placeholder; otherwise it is divided by 100
                // before ratio formatting, so 2.5 becomes 0.025.
                bidPriceView.setText(rises == null ? "-- --%" : PriceFormatter.decimalSpan(
                        PriceFormatter.formatRatioPercent(rises / 100), 1.25f));
            }

            Float rises = quo.getPercentage();
            if (rises != null && product.isMarketOpen()) {
                // Example: rises -0.8 with the market open gives green, and rises 0 gives red.
                color = rises >= 0 ? R.color.quotation_red
                        : R.color.quotation_green;
            }
            askPriceView.setTextColor(ContextCompat.getColor(context,
                    product.isMarketOpen() ? mainColor : color));
            bidPriceView.setTextColor(ContextCompat.getColor(context, color));
        }
    }

    /**
     * 判断该商品相应的持仓订单是否存在
     *
     * @param productCode
     *            商品代号
     */
    private boolean hasOrder(String productCode) {
        // Linear scan over orders; a null list means no positions, and the first matching code
        // ends the search.
        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                if (productCode.equals(orders.get(i).getProductCode())) {
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
	 * Caches a product row's subviews so recycled rows skip repeated findViewById lookups; getView
	 * stores it as the view's tag.
	 */
	class ProductViewHolder {

		TextView holdingNum;
		ImageView icon;
		TextView marketStatus;
		TextView productName;
		TextView advertisement;
		TextView askPrice;
		TextView bidPrice;

		public ProductViewHolder(View view) {
			holdingNum = (TextView) view.findViewById(R.id.score_holding_num);
			icon = (ImageView) view.findViewById(R.id.product_icon);
			marketStatus = (TextView) view.findViewById(R.id.market_status);
			productName = (TextView) view.findViewById(R.id.product_name);
			advertisement = (TextView) view.findViewById(R.id.advertisement);
			askPrice = (TextView) view.findViewById(R.id.ask_price);
			bidPrice = (TextView) view.findViewById(R.id.bid_price);
		}
	}

}
