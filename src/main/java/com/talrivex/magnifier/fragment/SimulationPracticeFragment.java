/*
 * Lists simulated-trading products under a header that shows the user's available and frozen
 * score, and opens a product's quotation when its row is tapped. onActivityCreated builds the
 * views, starts up to three network loads (product lobby, position counts, user amounts) and fills
 * the list from the cached product list. Cached data therefore shows until the lobby reply
 * replaces it. These callbacks share productItems, positionCounts and categoryCount and push them
 * to the adapter through refreshAdapter. The timer started with refreshHandler makes
 * refreshVisibleItems fetch quotations for visible rows whose market is open.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.order.OrderRecordActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.ClickGuard;
import unnamed.CollectionUtil;
import unnamed.ConfigStore;
import unnamed.PriceFormatter;
import unnamed.ProductScoreAdapter;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class SimulationPracticeFragment extends BaseFragment {

    /**
     * 定时器刷新周期
     */
    private static final int REFRESH_INTERVAL_MS = 3000;// 周期

    /**
     * PER: 数据
     */
    private ProductScoreAdapter adapter;
    /**
     * Created once in initViews. loadProductLobby clears and refills this list rather than
     * replacing it.
     */
    private List<ProductListItem> productItems;
    /**
     * Number of category lists in the last lobby reply, passed to the adapter along with the
     * items. It stays 0 until a lobby reply arrives, including while items come from the cache.
     */
    private int categoryCount;
    /**
     * Null while logged out or before the count reply arrives; merged into items by
     * ProductListItem.updateProductList.
     */
    private List<PositionOrderCount> positionCounts;

    /**
     * PER: 视图
     */
    private ListView listView;
    /**
     * Both views live in the list header, not in the fragment's own layout.
     */
    private TextView availableScoreText, frozenScoreText;

    /**
     * PER: 消息
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each timer message triggers a quotation refresh for the visible rows.
            refreshVisibleItems();
        }
    };


    /**
     * GET: 创建新实例
     *
     * @return 新实例
     */
    public static SimulationPracticeFragment newInstance() {
        return new SimulationPracticeFragment();
    }

    /****************************************************
     * INITIALIZE
     ***************************************************/

    /**
     * OVR: 创建实例
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * OVR: 创建视图
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return 视图
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simulation_practice, container, false);
    }

    /**
     * OVR: 创建Activity
     *
     * @param savedInstanceState 保存状态
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must come first, because it creates listView, adapter and productItems, which the loads
        // below use.
        initViews();
        loadProductLobby();
        loadPositionCounts();
        // Shows the cached products at once. positionCounts is usually still null here because the
        // count request has not returned, and its reply merges the counts in later.
        loadCachedProducts();
        loadUserAmount();

        // Hands refreshHandler to the timer with REFRESH_INTERVAL_MS for both timing arguments.
        startTimer(refreshHandler, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
    }

    /**
     * PER: 刷新条目
     */
    private void refreshVisibleItems() {
        // Skips timer ticks that arrive before initViews has set up the list and adapter.
        if (listView == null || adapter == null) {
            return;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        ArrayList<ProductListItem> updateItems = new ArrayList<>();
        // Example with one header, first visible 0 and last visible 6 on an adapter of 5 items:
        // position 0 is skipped, positions 1 to 5 become items 0 to 4, and position 6 ends the
        // loop.
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; ++i) {
            // List positions include the header rows, which have no adapter item. The visible range
            // may extend past the adapter's items, so stop at its end.
            int index = i - listView.getHeaderViewsCount();
            if (index < 0) {
                continue;
            }
            if (index >= adapter.getCount()) {
                break;
            }

            ProductListItem item = (ProductListItem) adapter.getItem(index);
            // Only rows whose market is open are refreshed. Each one records its adapter index for
            // the adapter's use.
            if (item != null && item.getProduct().isMarketOpen()) {
                item.setPosition(index);
                updateItems.add(item);
            }
        }

        // Called even when no row qualifies, in which case the list is empty.
        adapter.fetchQuotations(updateItems, listView);
    }

    /**
     * PUB: 初始化用户界面
     */
    public void initViews() {
        View view;

        listView = (ListView) getView().findViewById(android.R.id.list);

        view = LayoutInflater.from(getContext()).inflate(R.layout.header_available_score, null);
        availableScoreText = (TextView) view.findViewById(R.id.tv_available_score);
        frozenScoreText = (TextView) view.findViewById(R.id.tv_frozen_score);
        // Fills the header from finances already held in the session; loadUserAmount refreshes
        // them later.
        updateScoreTexts();
        // Added before setAdapter below, so the header takes list position 0, which
        // refreshVisibleItems and the click handler both allow for.
        listView.addHeaderView(view);

        productItems = new ArrayList<>();
        // Starts with no items; refreshAdapter supplies productItems later.
        adapter = new ProductScoreAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that ClickGuard reports as too fast are ignored.
                if (ClickGuard.isFastClick()) return;
                // Positions here include the header. The header was added without data, so tapping
                // it yields null and is ignored below.
                ProductListItem item = (ProductListItem) parent.getItemAtPosition(position);
                if (item != null) {
                    onProductItemSelected(item);
                }
            }
        });

        TitleBar titleBar = (TitleBar) getView().findViewById(R.id.titleBar);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View view) {
                getActivity().onBackPressed();
            }
        });
        titleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View view) {
                OrderRecordActivity.launch(getContext(), 1);
            }
        });
    }

    /**
     * PER: 从缓存载入商品列表
     */
    private void loadCachedProducts() {
        // Reads the flattened product list that loadProductLobby stores under the same key.
        List<Product> products = (List<Product>) ConfigStore.getInstance().get("product_cache_score", new TypeToken<List<Product>>(){}.getType());
        ProductListItem.updateProductList(productItems, products, positionCounts, null);
        // refreshAdapter does nothing if the cache produced no items.
        refreshAdapter();
    }

    /**
     * PER: 载入操作数量
     */
    private void loadPositionCounts() {
        // When logged out, stored counts are cleared and removed from any existing items, so
        // counts from an earlier login are not shown.
        if (!UserSession.getInstance().isLoggedIn()) {
            positionCounts = null;
            if (CollectionUtil.isNotEmpty(productItems)) {
                ProductListItem.removePositionCounts(productItems);
                refreshAdapter();
            }
        } else {
            new RequestBuilder()
                    .url(ApiUrls.buildUrl("/lt-interface/api/order/findPosiOrderCount"))
                    .put("token", (Object) UserSession.getInstance().getToken())
                    .put("fundType", 1)
                    .type(new TypeToken<ListResponse<PositionOrderCount>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<ListResponse<PositionOrderCount>>() {
                        @Override
                        public void onResponse(ListResponse<PositionOrderCount> response) {
                            if (response != null && response.isSuccess()) {
                                positionCounts = response.getData();
                                // If no items exist yet, the counts are only stored; the later
                                // updateProductList call in the lobby reply or cache load receives
                                // them.
                                if (CollectionUtil.isNotEmpty(productItems)) {
                                    ProductListItem.updateProductList(productItems, positionCounts);
                                    refreshAdapter();
                                }
                            }
                        }
                    })
                    .errorListener(new VolleyErrorListener())
                    .build()
                    .send();
        }
    }

    /**
     * PUB: 加载商品大厅数据
     */
    public void loadProductLobby() {
        // The progress indicator is hidden again on both the reply and the error path.
        showProgress();

        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/product/queryProductLobby"))
                .put("fundType", 1)
                .put("token", (Object) UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<List<Product>>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<List<Product>>>() {
                    @Override
                    public void onResponse(ListResponse<List<Product>> response) {
                        hideProgress();

                        // A failed or empty reply keeps whatever the list already shows, such as
                        // cached items.
                        if (response.isSuccess() && response.hasData()) {
                            if (CollectionUtil.isNotEmpty(productItems)) {
                                // Cleared so the rebuilt list does not append to the old items.
                                productItems.clear();
                            }

                            List<List<Product>> data = response.getData();
                            // For data [[A, B], [C]], categoryCount becomes 2 and products becomes
                            // [A, B, C].
                            categoryCount = data.size();
                            List<Product> products = flattenProducts(data);
                            // Saved under the key that loadCachedProducts reads.
                            ConfigStore.getInstance().put("product_cache_score", products);
                            ProductListItem.updateProductList(productItems, products, positionCounts, null);
                            refreshAdapter();
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        hideProgress();
                    }
                })
                .build()
                .send();
    }

    /**
     * PER: 合并各分类的商品为一个列表, 无分类时返回null
     */
    private List<Product> flattenProducts(List<List<Product>> categorizedData) {
        // An empty outer list yields null rather than an empty list; inner categories that are
        // empty add nothing.
        if (categorizedData.isEmpty()) {
            return null;
        }
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < categorizedData.size(); ++i) {
            List<Product> list = categorizedData.get(i);
            for (int j = 0; j < list.size(); ++j) {
                Product product = list.get(j);
                products.add(product);
            }
        }

        return products;
    }

    private void refreshAdapter() {
        // Does nothing for an empty list, so the adapter keeps its current rows. The branch that
        // builds a new adapter is reached only when adapter is null, since initViews normally
        // creates one.
        if (CollectionUtil.isNotEmpty(productItems)) {
            if (adapter != null) {
                adapter.setItems(productItems, categoryCount);
            } else {
                adapter = new ProductScoreAdapter(productItems, categoryCount, getContext());
                listView.setAdapter(adapter);
            }
        }
    }

    private void onProductItemSelected(ProductListItem item) {
        openProduct(item.getProduct());
    }

    /**
     * 更新分数.
     */
    private void updateScoreTexts() {
        // The getView check lets network and visibility callbacks call this when the view no
        // longer exists.
        if (getView() != null) {
            UserFinances userFinances = UserSession.getInstance().getUserFinances();
            if (userFinances != null) {
                availableScoreText.setText(PriceFormatter.formatGroupedTruncated((Number) userFinances.getScoreAmt()));
                frozenScoreText.setText(PriceFormatter.formatGroupedTruncated((Number) userFinances.getHoldScoreFund()));
            } else {
                // With no finances in the session, both fields show 0.
                availableScoreText.setText("0");
                frozenScoreText.setText("0");
            }
        }
    }

    /**
     * 加载用户数据.
     */
    private void loadUserAmount() {
        if (isLoggedIn()) {
            new RequestBuilder()
                    .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                    .put("token", (Object) UserSession.getInstance().getToken())
                    .type(new TypeToken<Response<UserFinances>>(){}.getType())
                    .listener(new Callbacks.ResponseListener<Response<UserFinances>>() {
                        @Override
                        public void onResponse(Response<UserFinances> response) {
                            // The reply can arrive after the fragment is detached. It is then
                            // dropped, and the session is not updated either.
                            if (!isAdded()) {
                                return;
                            }
                            if (response.isSuccess()) {
                                if (response.getData() != null) {
                                    UserFinances userFinances = response.getData();
                                    // Stored in the session first, because updateScoreTexts reads
                                    // the values from there.
                                    UserSession.getInstance().setUserFinances(userFinances);
                                    updateScoreTexts();
                                }
                            }
                        }
                    })
                    .errorListener(new VolleyErrorListener())
                    .build()
                    .sendWithTag(getSimpleName());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment becomes visible, position counts are reloaded and scores are redrawn
        // from the session, without requesting user amounts again.
        if (!hidden) {
            loadPositionCounts();
            updateScoreTexts();
        }
    }

    public void openProduct(Product product) {
        Fragment fragment = getParentFragment();
        // Does nothing unless the parent is QuotationHomeFragment. The current quotation fragment
        // is removed before the selected product's quotation is shown.
        if (fragment instanceof QuotationHomeFragment) {
            ((QuotationHomeFragment) fragment).removeQuotationFragment();
            ((QuotationHomeFragment) fragment).showQuotation(this, product);
            // The activity's top layout is hidden only when the host is
            // NewSimulationPracticeActivity.
            if (getActivity() instanceof NewSimulationPracticeActivity) {
                ((NewSimulationPracticeActivity) getActivity()).setTopLayoutVisibility(View.GONE);
            }
        }
    }
}
