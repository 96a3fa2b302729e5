/*
 * Feeds a product list view whose backing list keeps a null placeholder at index 0, followed by
 * the products. Product rows show name, slogan, market status and an open-order marker, then
 * request quotations over the network. applyQuotation writes each reply straight into the matching
 * on-screen row instead of going through notifyDataSetChanged. setProducts and the list
 * constructor rebuild the list with the placeholder, and setPositionOrders supplies the codes that
 * hasOrder checks. The parent passed to getView must be a ListView, since loadQuotation casts it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class ProductListAdapter extends BaseAdapter {

    /**
     * A null list entry uses this type and a plain layout, while product rows use
     * VIEW_TYPE_PRODUCT. Keeping two types lets the ListView recycle each kind of row separately.
     */
    private static final int VIEW_TYPE_EMPTY        = 0;
    private static final int VIEW_TYPE_PRODUCT      = 1;

    private List<Product> products;
    private Context context;
    private LayoutInflater inflater;
    private List<PositionOrderCount> orderCounts;
    
    private Map<Integer, String> cachedNames;
    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    /**
     * Starts with empty product and order lists and, unlike the other constructor, adds no
     * placeholder row.
     */
    public ProductListAdapter(Context context) {
        this.context = context;
        this.products = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        orderCounts = new ArrayList<>();
    }

    /**
     * Leaves orderCounts null until setPositionOrders runs; hasOrder treats null as having no
     * orders.
     */
    public ProductListAdapter(List<Product> products, Context context) {
        this.products = products;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        addHeaderPlaceholder();
    }

    /**
     * The given list is not kept, because addHeaderPlaceholder replaces the field with a new list
     * that starts with null.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
        addHeaderPlaceholder();
        notifyDataSetChanged();
    }

    public void setPositionOrders(List<PositionOrderCount> orderList) {
        LogUtil.error("----------hasOrders------->setPositionOrders");
        orderCounts = orderList;
        notifyDataSetChanged();
    }

    /**
     * Builds a fresh list with null at index 0 followed by the products in order, so [A, B]
     * becomes [null, A, B] and a null or empty list becomes [null]. Adapter positions are
     * therefore one higher than positions in the caller's list.
     */
    private void addHeaderPlaceholder() {
        List<Product> list = new ArrayList<>();
        if (CollectionUtil.isEmpty(products)) {
            list.add(null);
        } else {
            for (int i = 0; i < products.size() + 1; i++) {
                if (i == 0) {
                    list.add(null);
                } else {
                    list.add(products.get(i - 1));
                }
            }
        }

        products = list;
    }

    @Override
    public int getCount() {
        // The size includes the null placeholder, so [null, A, B] gives 3. Whether a list holding
        // only the placeholder counts as empty is decided by CollectionUtil.hasNonNullElement.
        return CollectionUtil.hasNonNullElement(products) ? products.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The null placeholder at index 0 maps to the empty type.
        return products.get(position) == null ? VIEW_TYPE_EMPTY : VIEW_TYPE_PRODUCT;
    }

    public Product getProduct(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == VIEW_TYPE_PRODUCT) {
            ProductRowHolder productHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_product_list_majia, parent, false);
                productHolder = new ProductRowHolder(convertView);
                convertView.setTag(productHolder);
            } else {
                productHolder = (ProductRowHolder) convertView.getTag();
            }
            bindProductRow(productHolder, position, parent);
        } else if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_list_item1, parent, false);
        }
        return convertView;
    }

    private void bindProductRow(ProductRowHolder productHolder, int position, ViewGroup parent) {
        Product product = getProduct(position);
        if (!TextUtils.isEmpty(product.getImgs()) && product.getStatus() == 1) {
        }

        //判断是否有订单
        boolean hasOrder = hasOrder(product.getProductCode());
        // INVISIBLE keeps the marker's space, so the row layout does not shift between rows with
        // and without orders.
        if (hasOrder) {
            productHolder.holdingNumView.setVisibility(View.VISIBLE);

        } else {
            productHolder.holdingNumView.setVisibility(View.INVISIBLE);

        }
        //处理闭市, 休市
        int status = product.getMarketStatus();
        // Status 0 shows the closed label and status 4 the rest label; any other status hides the
        // label.
        if (status == 0) {
            productHolder.marketStatusView.setVisibility(View.VISIBLE);
            productHolder.marketStatusView.setText(R.string.market_status_close);
        } else if (status == 4) {
            productHolder.marketStatusView.setVisibility(View.VISIBLE);
            productHolder.marketStatusView.setText(R.string.market_status_rest);
        } else {
            productHolder.marketStatusView.setVisibility(View.INVISIBLE);
        }

        productHolder.nameView.setText(product.getProductName());
        productHolder.adView.setText(product.getSlogan());

        // With this flag false, every bind of a product row sends a fresh quotation request
        // through loadQuotation.
        boolean hasCachedQuotation = false;
        if (hasCachedQuotation) {
            applyQuotationViews(productHolder.askPriceView, productHolder.bidPriceView, null, product, productHolder.askLayout, productHolder.bidLayout);
        } else {
            loadQuotation(product, parent, position);
        }
    }


    /**
     * 加载行情数据
     */
    public void loadQuotation(final Product product, final ViewGroup parent, final int position) {
        // The cast throws ClassCastException if the parent is any other ViewGroup. The ListView is
        // captured here for use in the callback.
        final ListView listView = (ListView) parent;
        new RequestBuilder<ListResponse<ProductQuotation>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
                .param("productCode", product.getProductCode())
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<ProductQuotation>>() {
                }.getType())

                .listener(new Callbacks.ResponseListener<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(ListResponse<ProductQuotation> response) {
                        // The reply arrives later. If setProducts replaced the list, or another
                        // object now sits in this slot, the reply is dropped rather than painted
                        // over a row that now shows something else. The check compares object
                        // identity, not product code.
                        if (position >= products.size() || products.get(position) != product) {
                            return;
                        }
                        // Only the first quotation is used, and only when its code matches the
                        // product. A failed, empty or mismatched reply paints the row gray with
                        // the placeholder price text.
                        if (response.isSuccess() && response.hasData() && isSameProduct(product, response.getData().get(0))) {
                            applyQuotation(position, product, listView, response.getData().get(0));
                        } else {
                            applyQuotation(position, product, listView, null);
                        }
                    }
                })

                .errorListener(new VolleyErrorListener(false))
                .build()
                .send()
        ;
    }


    /**
     * Sends one request for several products and paints each visible row from the reply. Codes are
     * taken from index 1 onward, skipping the placeholder slot, and joined with commas, so [null,
     * A, B, C] gives "A,B,C". positionList.get(i) is the list view position for products.get(i),
     * so positionList needs at least products.size() entries.
     */
    public void loadQuotations(final List<Product> products, final ListView listview, final List<Integer> positionList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i < products.size(); i++) {
            builder.append(products.get(i).getProductCode());
            // Stopping at the last index keeps a trailing comma out of the parameter.
            if (i == products.size() - 1) {
                break;
            }
            builder.append(",");
        }

        new RequestBuilder<ListResponse<ProductQuotation>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
                .param("productCode", builder.toString())
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<ProductQuotation>>() {
                }.getType())

                .listener(new Callbacks.ResponseListener<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(ListResponse<ProductQuotation> response) {
                        // A failed or empty reply leaves every row as it is.
                        if (response.isSuccess() && response.hasData()) {
                            for (int position = 0; position < products.size(); position++) {
                                Product product = products.get(position);
                                ProductQuotation currQuotation = null;
                                // The loop has no break, so the last quotation with a matching
                                // code wins. A product with no match, including the null at index
                                // 0, is painted with null, which means gray.
                                for (int i = 0; i < response.getData().size(); i++) {
                                    ProductQuotation productQuotation = response.getData().get(i);
                                    if (isSameProduct(product, productQuotation)) {
                                        currQuotation = productQuotation;
                                    }
                                }
                                applyQuotation(positionList.get(position), product, listview, currQuotation);
                            }

                        }
                    }
                })

                .errorListener(new VolleyErrorListener(false))
                .build()
                .send()
        ;
    }

    /**
     * A null product or a null code never matches. The quotation itself must be non-null, since
     * getCode is called on it.
     */
    private boolean isSameProduct(Product product, ProductQuotation productQuotation) {
        return product != null && product.getProductCode() != null && product.getProductCode().equals(productQuotation.getCode());
    }

    /**
     * 应用行情数据
     */
    private void applyQuotation(int position, Product product, ListView listView, ProductQuotation productQuotation) {

        // 只获取当前屏幕中的对应行
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (view != null) {
            TextView askPriceView = (TextView) view.findViewById(R.id.ask_price);
            TextView bidPriceView = (TextView) view.findViewById(R.id.bid_price);
            RelativeLayout askLayout = (RelativeLayout) view.findViewById(R.id.rl_ask_price);
            RelativeLayout bidLayout = (RelativeLayout) view.findViewById(R.id.rl_bid_price);

            if (productQuotation == null) {
                // If the row has no price views, the lookups return null and nothing is changed.
                if (null != askPriceView && null != bidPriceView) {
                    askLayout.setBackgroundResource(R.drawable.bg_quotation_gray);
                    askPriceView.setText(R.string.read_price);
                    askPriceView.setTextSize(8);
                    bidLayout.setBackgroundResource(R.drawable.bg_quotation_gray);
                    bidPriceView.setText(R.string.read_price);
                    bidPriceView.setTextSize(8);
                }
                // Returning here keeps applyQuotationViews from overwriting the gray, size-8
                // state.
                return;
            }

            applyQuotationViews(askPriceView, bidPriceView, productQuotation, product, askLayout, bidLayout);

        }
    }
    private void applyQuotationViews(TextView askPriceView, TextView bidPriceView, ProductQuotation productQuotation, Product product, RelativeLayout askLayout, RelativeLayout bidLayout) {
        if (null != askPriceView && null != bidPriceView) {
            //填充行情数据
            if (productQuotation != null) {
                Float lastPrice = productQuotation.getLastPrice();
                Float rate = productQuotation.getPercentage();
                int decimalPlaces = product.getDecimalPlaces();
                if (lastPrice != null) {
                    // The last price is formatted with the product's own count of decimal places.
                    String priceText = PriceFormatter.formatPatternDecimals(lastPrice.doubleValue(), decimalPlaces);
                    askPriceView.setText(priceText);
                } else {
                    askPriceView.setText(R.string.read_price);
                }
                if (rate != null) {
                    // The percentage is divided by 100 before formatting, so 2.5 is passed as
                    // 0.025.
                    String rateText = PriceFormatter.formatRatioPercent(rate / 100f);
                    bidPriceView.setText(rateText);
                } else {
                    bidPriceView.setText(R.string.read_price);
                }
            }
            // Both backgrounds use one drawable. It is red by default and green only when the
            // market is open and the percentage is negative, so a closed market stays red whatever
            // the change.
            int bid_id = R.drawable.bg_quotation_red;
            Float percentage = productQuotation.getPercentage();
            if (percentage == null) {
                bid_id = R.drawable.bg_quotation_red;
            } else if (product.isMarketOpen()) {
                float percentValue = percentage;
                if (percentValue >= 0) {
                    bid_id = R.drawable.bg_quotation_red;
                } else {
                    bid_id = R.drawable.bg_quotation_green;
                }
            }

            // 涨跌颜色
            askLayout.setBackgroundResource(bid_id);
            // Size 12 undoes the size 8 that applyQuotation sets for the gray placeholder state.
            askPriceView.setTextSize(12);
            bidLayout.setBackgroundResource(bid_id);
            bidPriceView.setTextSize(12);
        }
    }

    /**
     * Scans orderCounts in order and returns true on the first matching product code. code must be
     * non-null, since equals is called on it.
     */
    private boolean hasOrder(String code) {
        LogUtil.error("----------hasOrders------->" + code);
        if (orderCounts != null) {
            for (int i = 0; i < orderCounts.size(); i++) {
                String orderCode = orderCounts.get(i).getProductCode();
                if (code.equals(orderCode)) {
                    LogUtil.error("----------hasOrders------->" + orderCounts.get(i).getProductCode());
                    return true;
                }
            }
        }
        return false;
    }

    class ProductRowHolder {
        ImageView iconView;
        TextView marketStatusView;
        TextView nameView;
        TextView adView;
        TextView askPriceView;
        TextView bidPriceView;
        RelativeLayout askLayout;
        RelativeLayout bidLayout;
        TextView holdingNumView;

        /**
         * Looks up each child view once, when the row is inflated, so recycled rows skip
         * findViewById.
         */
        public ProductRowHolder(View convertView) {
            holdingNumView = (TextView) convertView.findViewById(R.id.score_holding_num);
            iconView = (ImageView) convertView.findViewById(R.id.product_icon);
            marketStatusView = (TextView) convertView.findViewById(R.id.market_status);
            nameView = (TextView) convertView.findViewById(R.id.product_name);
            adView = (TextView) convertView.findViewById(R.id.advertisement);
            askPriceView = (TextView) convertView.findViewById(R.id.ask_price);
            bidPriceView = (TextView) convertView.findViewById(R.id.bid_price);
            askLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ask_price);
            bidLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bid_price);
        }
    }
}
