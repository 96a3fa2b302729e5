/*
 * Lists products with their market status, name, code and an attention checkbox, and can fill in a
 * row's price and change on request. The single-context constructor loads a cached product list
 * from ConfigStore, and buildAttentionStates seeds attentionStates with those codes as false. A
 * row is shown checked when its code is in that cache or is marked true in the map. Tapping the
 * checkbox or its layout calls addAttention, whose successful response marks the code true, shows
 * a toast, posts a "refresh" event on EventBus and redraws. loadQuotation requests one product's
 * quotation and writes it straight into that product's visible row, bypassing getView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;
import com.talrivex.magnifier.model.newmodel.Response;
import com.yy.qihuo.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductListAdapter2 extends BaseAdapter {

    /**
     * Maps a product code to its attention flag. A code missing from the map and a false value
     * both read as not attended in isAttended.
     */
    private Map<String, Boolean> attentionStates;
    private Context context;
    private LayoutInflater inflater;
    private List<Product> products = new ArrayList<>();
    /**
     * Loaded only by the single-context constructor and null with the list-taking constructor.
     * Every code in it is shown checked and unclickable.
     */
    private List<Product> cachedProducts;

    public ProductListAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The TypeToken gives ConfigStore the generic List<Product> type to read the stored value
        // as; buildAttentionStates and isCachedProduct both handle a null result.
        cachedProducts = (List<Product>) ConfigStore.getInstance().get("product_cache_cash",new TypeToken<List<Product>>(){}.getType());
    }

    /**
     * The given list is kept as the same reference, so getCount and getProduct read it directly.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
        // attentionStates is built only once, so codes that addAttention set to true are kept.
        // Cached codes start as false.
        if (attentionStates == null) {
            buildAttentionStates();
        }
        notifyDataSetChanged();
    }

    /**
     * This constructor does not read the cache, so cachedProducts stays null and attentionStates
     * starts empty.
     */
    public ProductListAdapter2(List<Product> products, Context context) {
        this.products = products;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        buildAttentionStates();
    }


    @Override
    public int getCount() {
        // products starts as an empty list, so the count is zero until the single-context
        // constructor's setProducts supplies a list.
        return products.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public Product getProduct(int position) {
        return products.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The holder is created once per inflated row and stored as its tag; bindHolder then refills
     * it for the current position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        ProductViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_optional_product_list, parent, false);
            itemViewHolder = new ProductViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ProductViewHolder) convertView.getTag();
        }

        bindHolder(itemViewHolder, position, parent);

        return convertView;
    }

    /**
     * Status 0 shows the market-closed text and status 4 the rest text. Any other status hides the
     * label with INVISIBLE, so the row keeps its space.
     */
    private void bindHolder(ProductViewHolder holder, final int position, ViewGroup parent) {
        Product product = getProduct(position);

        int status = product.getMarketStatus();
        if (status == 0) {
            holder.marketStatus.setVisibility(View.VISIBLE);
            holder.marketStatus.setText(R.string.market_status_close);
        } else if (status == 4) {
            holder.marketStatus.setVisibility(View.VISIBLE);
            holder.marketStatus.setText(R.string.market_status_rest);
        } else {
            holder.marketStatus.setVisibility(View.INVISIBLE);
        }


        holder.productName.setText(product.getProductName());
        holder.productCode.setText(product.getProductCode());
        // Both branches set the same name size; only the code line's visibility depends on
        // AppConfig.hideProductCode.
        if(!AppConfig.hideProductCode){
            holder.productCode.setVisibility(View.VISIBLE);
            holder.productName.setTextSize(15);
        }else {
            holder.productCode.setVisibility(View.GONE);
            holder.productName.setTextSize(15);
        }

        // The checkbox and its surrounding layout both request attention for this row's product,
        // but only while they are still clickable; the checked branch below turns that off.
        holder.attentionBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isClickable()) {
                    addAttention(getProduct(position).getProductCode());
                }
            }
        });

        holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.isClickable()){
                    addAttention(getProduct(position).getProductCode());
                }
            }
        });
        //如果是加缓存列表的商品或者被自选了
        if(isCachedProduct(product.getProductCode())||isAttended(product.getProductCode())){
            // Checked rows become unclickable, so the listeners above no longer send a request
            // from this row.
            holder.attentionBox.setChecked(true);
            holder.attentionBox.setClickable(false);
            holder.buttonLayout.setClickable(false);
        }else{
            holder.attentionBox.setChecked(false);
        }
    }

    /**
     * Sends the add-attention request with the user's token. State changes only on a successful
     * response, and errors go to VolleyErrorListener.
     */
    private void addAttention(final String code) {
        new RequestBuilder<Response>()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/addAttention"))
                .param("productCode", code)
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        if (response.isSuccess()) {
                            // Marking the code true makes isAttended report it, so the redraw
                            // below shows the row checked and unclickable.
                            attentionStates.put(code, true);
                            ToastHelper.showGravityToast("添加自选成功");
                            EventBus.getDefault().post("refresh");
                            notifyDataSetChanged();
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false))
                .build().send();
    }

    /**
     * Creates the map with every cached code set to false. It runs at most once per adapter, so
     * true flags added later by addAttention are not cleared.
     */
    private void buildAttentionStates() {
        attentionStates = new HashMap<>();
        if(cachedProducts!=null)
        for (int i = 0; i < cachedProducts.size(); i++) {
            attentionStates.put(cachedProducts.get(i).getProductCode(), false);
        }
    }


    /**
     * parent must be the ListView that shows this adapter, because it is cast directly; position
     * is the product's adapter position.
     */
    public void loadQuotation(final Product product, ViewGroup parent, final int position) {
        //加载报价
        final ListView listView = (ListView) parent;
        new RequestBuilder<ListResponse<ProductQuotation>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
                .param("productCode", product.getProductCode())
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<ProductQuotation>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<ProductQuotation>>() {

                    @Override
                    public void onResponse(ListResponse<ProductQuotation> res) {
                        // Only the first quotation in the response is used, and only if its code
                        // equals the product's code. A failed response, no data or a code mismatch
                        // falls back to the placeholder text.
                        if (res.isSuccess() && res.hasData() && matchesQuotation(product, res.getData().get(0))) {
                            updateQuotationView(position, product, listView, res.getData().get(0));
                        } else {
                            updateQuotationView(position, product, listView, null);
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false))
                .build().send();
    }

    private boolean matchesQuotation(Product product, ProductQuotation qt) {
        return product.getProductCode().equals(qt.getCode());
    }

    private void updateQuotationView(int position, Product product, ListView listView, ProductQuotation qt) {
        // Converts the adapter position into an index among the visible child rows. Position 12
        // with first visible position 10 gives child 2. If the row has scrolled out of view,
        // getChildAt returns null and nothing is updated.
        int childPosition = position - listView.getFirstVisiblePosition();
        View view = listView.getChildAt(childPosition);
        if (null != view) {
            TextView askPriceView = (TextView) view.findViewById(R.id.ask_price);
            TextView bidPriceView = (TextView) view.findViewById(R.id.bid_price);
            if (null == qt) {
                // The placeholder shows the read_price text in gray at size 8; bindQuotation later
                // sets size 12 when real values arrive.
                if (null != askPriceView && null != bidPriceView) {
                    askPriceView.setTextColor(this.context.getResources().getColor(R.color.stock_information_gray));
                    askPriceView.setText(R.string.read_price);
                    askPriceView.setTextSize(8);
                    bidPriceView.setTextColor(this.context.getResources().getColor(R.color.stock_information_gray));
                    bidPriceView.setText(R.string.read_price);
                    bidPriceView.setTextSize(8);
                }
            } else {
                bindQuotation(askPriceView, bidPriceView, qt, product);
            }
        }
    }

    /**
     * Writes the last price into the ask_price view and the percentage change into the bid_price
     * view, in the order updateQuotationView passes them. The price uses the product's decimal
     * places, and the change is divided by 100 before formatting, so 1.25 becomes 0.0125.
     */
    private void bindQuotation(TextView tvLastPrice, TextView tvGain, ProductQuotation qt, Product product) {
        int color;
        int status;
        if (null != tvLastPrice && null != tvGain) {
            if (null != qt) {
                Float lastPrice = qt.getLastPrice();
                Float gain = qt.getPercentage();
                status = product.getDecimalPlaces();
                tvLastPrice.setText(PriceFormatter.formatPatternDecimals(Double.valueOf((double) lastPrice), status));
                if (null != gain) {
                    tvGain.setText(PriceFormatter.formatRatioPercent(gain / 100.0F));
                } else {
                    tvGain.setText(R.string.read_price);
                }
                color = R.color.stock_information_gray;
            } else {
                color = R.color.stock_information_gray;
            }
            // The color stays gray unless the market is open and the change is nonzero: above zero
            // gives the red quotation color, below zero the green one.
            Float gain2 = qt.getPercentage();
            if (null != gain2 && product.isMarketOpen()) {
                if (gain2 > 0.0F) {
                    color = R.color.quotation_red;
                } else if (gain2 < 0.0F) {
                    color = R.color.quotation_green;
                }
            }
            tvLastPrice.setTextColor(this.context.getResources().getColor(color));
            tvLastPrice.setTextSize(12);
            tvGain.setTextColor(this.context.getResources().getColor(color));
            tvGain.setTextSize(12);
        }
    }

    /**
     * Scans the cached list linearly by product code, and returns false when there is no cache.
     */
    public boolean isCachedProduct(String productCode) {
        boolean result = false;
        if (cachedProducts != null) {
            for (int i = 0; i < cachedProducts.size(); i++) {
                if (cachedProducts.get(i).getProductCode().equals(productCode)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A code missing from the map gives a null Boolean whose unboxing throws. That exception is
     * caught, so the result stays false.
     */
    public boolean isAttended(String productCode) {
        boolean result = false;
        try {
            Boolean attendStatus = attentionStates.get(productCode);
            result = attendStatus.booleanValue();
        } catch (NullPointerException e) {
        }
        return result;
    }

    /**
     * Holds the views of one product row. bindHolder does not write askPrice or bidPrice, because
     * updateQuotationView finds those views again by id.
     */
    class ProductViewHolder {
        TextView holdingNum;
        CheckBox attentionBox;
        TextView marketStatus;

        TextView productName;
        TextView productCode;

        TextView askPrice;
        TextView bidPrice;

        View buttonLayout;

        public ProductViewHolder(View view) {
            holdingNum = (TextView) view.findViewById(R.id.tv_holding_num);
            attentionBox = (CheckBox) view.findViewById(R.id.attention_status);
            marketStatus = (TextView) view.findViewById(R.id.market_status);
            productName = (TextView) view.findViewById(R.id.product_name);
            productCode = (TextView) view.findViewById(R.id.advertisement);
            askPrice = (TextView) view.findViewById(R.id.ask_price);
            bidPrice = (TextView) view.findViewById(R.id.bid_price);
            buttonLayout = view.findViewById(R.id.layout_button);
        }
    }

}
