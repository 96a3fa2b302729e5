/*
 * Shows a sectioned list of tradable products and lets the user follow or unfollow each one. On
 * creation it requests the product kinds, takes the first kind's id and requests that kind's
 * products. Those products are split by plate into an international and a domestic section and
 * handed to showSections, which keeps them in the shared sections list that also backs the
 * adapter. Checkbox taps on a row call addAttention or removeAttention, which change the adapter's
 * followed set only after the server confirms. Row taps load the full product and open
 * MainActivity for it. The two list requests and the product load are started with the activity's
 * request tag.
 */
package com.talrivex.magnifier.activity.optional;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.adapter.FuturesOptionalAdapter;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.account.FuturesSection;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductKinds;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.ClickGuard;
import unnamed.ConfigStore;
import org.greenrobot.eventbus.EventBus;
import unnamed.ProductLoader;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class NewOptionalMarketActivity extends BaseActivity {

    TitleBar titleBar;
    RecyclerView recyclerView;
    FuturesOptionalAdapter adapter;
    /**
     * Backing list given to the adapter when it is first built; showSections refills this same
     * instance, so the adapter sees new rows without being recreated.
     */
    List<FuturesSection> sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_new_optional_market);
    }

    @Override
    public void initViews(int layoutResID) {
        super.initViews(layoutResID);
        titleBar = (TitleBar) findViewById(R.id.title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View backButton) {
                finish();
            }
        });
        // Created before any request is sent, since showSections clears it when the product list
        // arrives.
        sections = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts the chain: kinds first, then the products of the first kind.
        loadProductKinds();
    }

    public void loadProductKinds() {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/getProductKinds"))
                .param("token", (Object) UserSession.getInstance().getToken())
                .responseType(new TypeToken<ListResponse<ProductKinds>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<ProductKinds>>() {

                    @Override
                    public void onResponse(ListResponse<ProductKinds> response) {
                        // A failed response or one without data leaves the list empty; errors go
                        // to the shared Volley error listener.
                        if (response.isSuccess() && response.hasData()) {
                            final List<ProductKinds> kinds = response.getData();
                            int type = kinds.get(0).getId(); // 取第一个productType.id
                            // Any further kinds in the response are ignored here.
                            loadProducts(type);
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                })
                .build()
                .start(getRequestTag());
    }

    /**
     * Fetches the products of the given kind and turns them into rows: for each plate, a header
     * followed by its items.
     */
    public void loadProducts(int kindId) {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/getProductList"))
                .param("token", (Object) UserSession.getInstance().getToken())
                .param("productTypeId", kindId)
                .responseType(new TypeToken<ListResponse<Product>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<Product>>() {

                    @Override
                    public void onResponse(ListResponse<Product> response) {
                        if (response.isSuccess()) {
                            final List<Product> products = response.getData();
                            List<FuturesSection> items = new ArrayList<>();

                            List<FuturesSection> international = new ArrayList<>();
                            List<FuturesSection> domestic = new ArrayList<>();

                            // Both headers are added even when their section ends up empty, so the
                            // list always starts with the international header.
                            FuturesSection intsection = new FuturesSection(true, "国际期货");
                            FuturesSection domesection = new FuturesSection(true, "国内期货");
                            // Plate 1 products go to the international group and plate 0 products
                            // to the domestic group; a product with any other plate gets no row.
                            // Example: plates [0, 1, 2] give the rows international header,
                            // plate-1 item, domestic header, plate-0 item.
                            for (Product obj : products) {
                                FuturesSection item = new FuturesSection(obj);
                                if (obj.getPlate() == 1) {
                                    //国际
                                    international.add(item);
                                    continue;
                                }
                                if (obj.getPlate() == 0) {
                                    //国内
                                    domestic.add(item);
                                }
                            }
                            items.add(intsection);
                            items.addAll(international);
                            items.add(domesection);
                            items.addAll(domestic);
                            showSections(items);
                            // The full, unfiltered product list is stored under this key,
                            // including products whose plate placed them in no section.
                            ConfigStore.getInstance().put("product_cache_cash", products);
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                })
                .build()
                .start(getRequestTag());
    }

    /**
     * Copies the rows into the shared list. The adapter and its listeners are built only on the
     * first call; later calls just notify it, because the adapter already holds the sections
     * instance.
     */
    private void showSections(List<FuturesSection> s) {
        sections.clear();
        sections.addAll(s);
        if (adapter == null) {
            adapter = new FuturesOptionalAdapter(R.layout.iitem_section_futures_optional, R.layout.item_section_futures_optional_header, sections);
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

                @Override
                public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    // Only the follow checkbox is handled; taps on other child views do nothing.
                    switch (view.getId()) {
                        case R.id.attention_status:
                            final CheckBox attentionStatus = (CheckBox) view;
                            // By the time this listener runs the checkbox has already toggled, so
                            // checked means the user has just chosen to follow the product.
                            if (attentionStatus.isChecked()) {
                                addAttention(sections.get(i).t);
                            } else {
                                removeAttention(sections.get(i).t.getProductCode());
                            }
                            break;
                    }
                }
            });
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    // Headers carry no product, so taps on them are dropped before the fast-click
                    // check.
                    if (sections.get(i).isHeader)
                        return;
                    if (ClickGuard.isFastClick())
                        return;
                    final Product product = sections.get(i).t;
                    if (product == null)
                        return;
                    // Loads the product again by code and fund type; the progress dialog opened in
                    // onStart is closed in both onLoaded and onError.
                    ProductLoader hq = new ProductLoader();
                    hq.setCallback(new ProductLoader.Callback() {
                        @Override
                        public void onStart() {
                            NewOptionalMarketActivity.this.showProgressDialog();
                        }

                        @Override
                        public void onLoaded(Product p) {
                            NewOptionalMarketActivity.this.dismissProgressDialog();
                            // Products that cannot go to quotation get a coming-soon alert instead
                            // of opening a screen.
                            if (p.canGoQuotation()) {
                                onProductClick(p);
                            } else {
                                showAlertDialog(R.string.hall_coming_soon);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            NewOptionalMarketActivity.this.dismissProgressDialog();
                            ToastHelper.showGravityToast(msg);
                        }
                    })
                            .load(product.getProductCode(), product.getFundType(), NewOptionalMarketActivity.this.getRequestTag());
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * productCodes may hold several codes joined by commas; the whole string goes to the server in
     * one request and, on success, each code is removed from the adapter's followed set. Example:
     * "A,B" sends one request and removes A and B.
     */
    public void removeAttention(final String productCodes) {
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/deleteAttention"))
                .param("productCode", (Object) productCodes)
                .param("token", (Object) UserSession.getInstance().getToken())
                .responseType(new TypeToken<Response>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response>() {

                    @Override
                    public void onResponse(Response result) {
                        if (result.isSuccess()) {
                            ToastHelper.showGravityToast("删除自选成功");
                            final String[] codes = productCodes.split(",");
                            for (String productCode : codes) {
                                adapter.removeOptional(productCode);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false))
                .build()
                .execute();
    }

    /**
     * The adapter's followed set changes only after the server reports success.
     */
    private void addAttention(final Product product) {
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/addAttention"))
                .param("productCode", (Object) product.getProductCode())
                .param("token", (Object) UserSession.getInstance().getToken())
                .responseType(new TypeToken<Response>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response>() {

                    @Override
                    public void onResponse(Response result) {
                        if (result.isSuccess()) {
                            adapter.addOptional(product);
                            ToastHelper.showGravityToast("添加自选成功");
                            // Posts the plain string "refresh" on the default EventBus, where any
                            // subscriber taking String events receives it.
                            EventBus.getDefault().post("refresh");
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false))
                .build()
                .execute();
    }

    private void onProductClick(Product product) {
        openMarketDetail(product);
    }

    private void openMarketDetail(Product product) {
        // Opens MainActivity with 0 and the product returned by ProductLoader, not the row's own
        // product instance.
        MainActivity.start(NewOptionalMarketActivity.this, 0, product);
    }
}
