/*
 * Feeds a ListView of ProductListItem rows, each pairing a product with its order count and an
 * optional cached quotation. Null header slots sit among the rows, and their titles are kept in
 * sectionTitles by row index. setItems passes the list through insertHeaders, which adds one
 * header slot at the top titled with the first product's category. Binding a row that has no
 * cached quotation shows placeholders, records the row index on the item and requests the
 * quotation. The callback finds the visible child by that index, fills in the prices and stores
 * the quotation on the item, so the next bind uses it without a request.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.yy.qihuo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductScoreAdapter extends BaseAdapter {

    /**
     * View type for null header slots, and also the sectionTitles key for the first header, which
     * is always at row 0.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PRODUCT = 1;

    private Context context;
    /**
     * Rows as displayed: a null entry is a header slot and the others are product items.
     */
    private List<ProductListItem> items;
    private LayoutInflater inflater;
    /**
     * Header titles keyed by the header's row index in items; getView looks them up by position.
     */
    private Map<Integer, String> sectionTitles = new HashMap<Integer, String>();
    /**
     * Number of product type ids, 1 through sectionCount, that buildSections groups by;
     * insertHeaders does not use it.
     */
    private int sectionCount;

    /**
     * Starts empty with no header slot, so getCount is 0 until setItems is called.
     */
    public ProductScoreAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<ProductListItem>();
    }

    public ProductScoreAdapter(List<ProductListItem> items, int sectionCount,
            Context context) {
        this.context = context;
        this.sectionCount = sectionCount;
        this.items = items;
        inflater = LayoutInflater.from(context);
        insertHeaders();
    }

    /**
     * Replaces the rows, adds the header slot and redraws. sectionTitles is not cleared, so titles
     * stored for other rows by earlier calls stay in the map.
     */
    public void setItems(List<ProductListItem> items, int sectionCount) {
        this.items = items;
        this.sectionCount = sectionCount;
        insertHeaders();
        notifyDataSetChanged();
    }

    /**
     * Regroups items by product type id: for each id from 1 to sectionCount it adds a null header
     * slot, then every item of that type in original order. Example: sectionCount 2 and types [1,
     * 2, 1] give rows [null, a, c, null, b], with titles keyed 0 and 3. A type with no items still
     * gets a header, titled null. Items whose type id falls outside 1..sectionCount are left out.
     */
    private void buildSections() {
        List<ProductListItem> sections = new ArrayList<ProductListItem>();
        for (int i = 0; i < sectionCount; i++) {
            List<ProductListItem> section = new ArrayList<ProductListItem>();
            String title = null;
            for (int j = 0; j < items.size(); j++) {
                Product prod = items.get(j).getProduct();
                if (prod.getProductTypeId() == (i + 1)) {
                    // The title is the category name of the first matching item; later items of
                    // the same type do not change it.
                    title = title == null ? prod.getCategoryName() : title;
                    section.add(items.get(j));
                }
            }
            // For the first section sections.size() is also 0, so both branches key the title by
            // the header's row.
            if (i == 0) {
                sectionTitles.put(TYPE_HEADER, title);
            } else {
                sectionTitles.put(sections.size(), title);
            }
            sections.add(null);
            sections.addAll(section);
        }
        items = sections;
    }

    /**
     * Puts one null header slot before the first item and titles it with that item's category, so
     * [a, b] becomes [null, a, b]. An empty list stays empty, so no header row shows.
     */
    private void insertHeaders() {
        List<ProductListItem> newItems = new ArrayList<ProductListItem>();
        for (int i = 0; i < items.size(); i++) {
            Product prod = items.get(i).getProduct();
            if (i == 0) {
                sectionTitles.put(TYPE_HEADER, prod.getCategoryName());
                newItems.add(null);
                newItems.add(items.get(i));
            } else {
                items.get(i - 1).getProduct();
                newItems.add(items.get(i));

            }
        }
        items = newItems;
    }

    @Override
    public int getCount() {
        // Header slots count as rows.
        return items.size();
    }

    @Override
    public Object getItem(int row) {
        return items.get(row);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries, which are header slots, get the header layout.
        return (items.get(position) == null) ? TYPE_HEADER : TYPE_PRODUCT;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_PRODUCT) {
            ProductScoreViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_product_score,
                                               parent, false);
                viewHolder = new ProductScoreViewHolder(convertView);
            } else {
                // The ProductScoreViewHolder constructor set this tag when the row was first
                // inflated.
                viewHolder = (ProductScoreViewHolder) convertView.getTag();
            }

            bindRow(viewHolder, position, parent);
        } else {
            if (convertView == null) {
                // The platform's one-line row, whose text1 shows the section title.
                convertView = inflater.inflate(android.R.layout.simple_list_item_1,
                                               parent, false);
            }
            // Titles are keyed by their header's row: the first at TYPE_HEADER (0), the others at
            // the index buildSections gave them.
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(sectionTitles.get(position));
        }
        return convertView;
    }

    /**
     * Binds one item. Its order count drives the badge, its product drives the status, name and
     * slogan, and its cached quotation, if any, drives the prices.
     */
    private void bindRow(ProductScoreViewHolder viewHolder, int position,
            ViewGroup parent) {
        ProductListItem productItem = (ProductListItem) getItem(position);
        Product product = productItem.getProduct();
        PositionOrderCount orderCount = productItem.getOrderCount();
        ProductQuotation quo = productItem.getQuotation();

        // 持仓标识
        if (orderCount != null && orderCount.hasOrders()) {
            viewHolder.holdingNum.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the badge's space when the item has no order count or no orders.
            viewHolder.holdingNum.setVisibility(View.GONE);
        }

        // /市场状态
        if (product != null) {
            // Status 0 shows the closed label and 4 the rest label; other values and a null
            // product hide it.
            int marketStatus = product.getMarketStatus();

            if (marketStatus == 0) {
                viewHolder.marketStatus.setVisibility(View.VISIBLE);
                viewHolder.marketStatus.setText(R.string.market_status_close);
            } else if (marketStatus == 4) {
                viewHolder.marketStatus.setVisibility(View.VISIBLE);
                viewHolder.marketStatus.setText(R.string.market_status_rest);
            } else {
                viewHolder.marketStatus.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.marketStatus.setVisibility(View.INVISIBLE);
        }

        viewHolder.productName.setText(product.getProductName());
        // This line shows the product's slogan.
        viewHolder.productCode.setText(product.getSlogan());

        // A quotation cached on the item by an earlier response is shown at once without a
        // request.
        if (quo != null) {
            applyQuotationColors(viewHolder.askPrice, viewHolder.bidPrice, quo,
                                 product);
        } else {
            // Placeholder state: gray read_price text at size 8, in scaled pixels because that is
            // the setTextSize default. applyQuotationColors sets size 12 once prices arrive while
            // the market is open.
            viewHolder.askPrice.setTextColor(context.getResources().getColor(
                    R.color.stock_information_gray));
            viewHolder.askPrice.setText(R.string.read_price);
            viewHolder.askPrice.setTextSize(8);
            viewHolder.bidPrice.setTextColor(context.getResources().getColor(
                    R.color.stock_information_gray));
            viewHolder.bidPrice.setText(R.string.read_price);
            viewHolder.bidPrice.setTextSize(8);
            // Records the adapter row on the item so the callback in fetchQuotation can find this
            // row's child view later.
            productItem.setPosition(position);
            fetchQuotation(productItem, parent);
        }
    }

    /**
     * Writes the last price, rounded to the product's decimal places, and the percentage, or
     * read_price text when the percentage is missing. Color and size change only while the market
     * is open: orange for a change at or above zero, green below zero, color9 when the change is
     * missing, all at size 12. With the market closed the views keep their earlier color and size,
     * such as the size-8 placeholder look.
     */
    private void applyQuotationColors(TextView askPriceView,
            TextView bidPriceView, ProductQuotation quo, Product product) {
        Float rises = quo.getPercentage();
        if (quo != null) {
            Float price = quo.getLastPrice();
            int priceDecimals = product.getDecimalPlaces();
            askPriceView.setText(PriceFormatter.formatPatternDecimals(
                price.doubleValue(), priceDecimals));
            bidPriceView.setText(rises == null ? context.getString(R.string.read_price)
                    : PriceFormatter.formatPercent(rises));
        }
        int color = R.color.color9;
        if (product.isMarketOpen()) {
            if (rises != null) {
                color = (rises) >= 0 ? R.color.quotation_orange
                        : R.color.quotation_green_new;
            }
            askPriceView.setTextColor(ContextCompat.getColor(context, color));
            askPriceView.setTextSize(12);
            bidPriceView.setTextColor(ContextCompat.getColor(context, color));
            bidPriceView.setTextSize(12);
        }
    }

    /**
     * Requests a single item's quotation; viewGroup must be the ListView. The row is found through
     * item.getPosition(), so setPosition must be called first, as bindRow does.
     */
    public void fetchQuotation(final ProductListItem item,
            final ViewGroup viewGroup) {
        final ListView parent = (ListView) viewGroup;

        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
                .param("productCode", item.getProduct().getProductCode())
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<ProductQuotation>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(
                            ListResponse<ProductQuotation> response) {
                        if (response.isSuccess()
                                && response.hasData()) {
                            // Only the first returned entry is checked; a mismatch is handled like
                            // a failed response and restores the placeholder.
                            if (isSameProduct(item, response.getData().get(0))) {
                                updateQuotationRow(item.getPosition(), item,
                                        parent, response.getData().get(0));
                            } else {
                                updateQuotationRow(item.getPosition(), item,
                                        parent, null);
                            }
                        } else {
                            updateQuotationRow(item.getPosition(), item,
                                    parent, null);
                        }
                    }
                }).errorListener(new VolleyErrorListener(false)).build().execute();
    }

    /**
     * Requests quotations for several items in one call, with codes joined by commas: items A, B
     * and C give "A,B,C". Every item, index 0 included, is sent, so the list must hold no null
     * header slots. Each item needs its position set. A failed or empty response updates nothing.
     */
    public void fetchQuotations(final List<ProductListItem> items,
            final ViewGroup viewGroup) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            builder.append(items.get(i).getProduct().getProductCode());
            if (i == items.size() - 1){
                break;
            }else{
                builder.append(",");
            }
        }

        final ListView parent = (ListView) viewGroup;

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
                            for (int i = 0; i < items.size(); i++) {
                                quotation = null;
                                // When several entries share a code the last one wins; an item
                                // with no match gets the placeholder.
                                for (int j = 0; j < response.getData().size(); j++){
                                    if (isSameProduct(items.get(i),response.getData().get(j))){
                                        quotation = response.getData().get(j);
                                    }
                                }
                                updateQuotationRow(items.get(i).getPosition(), items.get(i),
                                        parent, quotation);
                            }
                        }
                    }
                }).errorListener(new VolleyErrorListener(false)).build().execute();
    }

    /**
     * Compares the item's product code with the quotation code; the item, its product and its code
     * must be non-null.
     */
    private boolean isSameProduct(ProductListItem item,ProductQuotation followingProduct){
        return item.getProduct().getProductCode().equals(
                followingProduct.getCode());
    }

    private void updateQuotationRow(int position, ProductListItem item,
            ListView list, ProductQuotation quo) {
        // Turns the row into a visible child index with a fixed offset of 1 rather than the
        // ListView's header count: row 5 with row 3 first visible gives child 3. Rows out of view
        // give null and are skipped.
        int viewPosition = position - list.getFirstVisiblePosition()
                + 1;
        View view = list.getChildAt(viewPosition);
        if (view != null) {
            final TextView askPriceView = (TextView) view
                    .findViewById(R.id.ask_price);
            final TextView bidPriceView = (TextView) view
                    .findViewById(R.id.bid_price);
            // A child without the price views, such as a header row landing at that index, is left
            // alone.
            if (askPriceView == null || bidPriceView == null) {
                return;
            }
            if (quo == null) {
                askPriceView.setTextColor(context.getResources().getColor(
                        R.color.stock_information_gray));
                askPriceView.setText(R.string.read_price);
                askPriceView.setTextSize(8);
                bidPriceView.setTextColor(context.getResources().getColor(
                        R.color.stock_information_gray));
                bidPriceView.setText(R.string.read_price);
                bidPriceView.setTextSize(8);
            } else {
                // Caching the quotation on the item lets the next bindRow show it without another
                // request.
                item.setQuotation(quo);
                applyQuotationColors(askPriceView, bidPriceView, quo,
                                     item.getProduct());
            }
        }
    }

    /**
     * Holds a product row's subviews and tags itself onto the row, so getView can recover it from
     * a recycled view.
     */
    class ProductScoreViewHolder {

        TextView holdingNum;
        TextView marketStatus;
        TextView productName;
        TextView productCode;
        TextView askPrice;
        TextView bidPrice;

        public ProductScoreViewHolder(View view) {
            holdingNum = (TextView) view.findViewById(R.id.score_holding_num);
            marketStatus = (TextView) view.findViewById(R.id.market_status);
            productName = (TextView) view.findViewById(R.id.product_name);
            productCode = (TextView) view.findViewById(R.id.puduct_code);
            askPrice = (TextView) view.findViewById(R.id.ask_price);
            bidPrice = (TextView) view.findViewById(R.id.bid_price);
            view.setTag(this);
        }
    }
}
