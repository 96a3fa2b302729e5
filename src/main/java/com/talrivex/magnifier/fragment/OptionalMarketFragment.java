/*
 * Shows the products of one product type in a ListView and opens a product's detail screen when a
 * row is tapped. onCreate reads the type id from the arguments and the host activity;
 * onViewCreated builds the list and adapter, then calls onCloseAll to request the product list
 * with the session token and that type id. A successful non-empty response replaces the adapter's
 * products. A tap is throttled by ClickGuard, resolved again through ProductLoader with progress
 * shown, and opens MainActivity only when the loaded product allows quotation and the fragment is
 * still added.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.optional.OptionalMarketActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.ClickGuard;
import unnamed.CollectionUtil;
import unnamed.LogUtil;
import unnamed.ProductListAdapter2;
import unnamed.ProductLoader;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class OptionalMarketFragment extends BaseMainFragment {
    private static final int TIMEOUT_MS = 5000;

    private OptionalMarketActivity activity;
    private ListView listView;
    private ProductListAdapter2 adapter;
    private List<Product> products;
    /**
     * Starts at 0 but is replaced in onCreate from the "kinds_id" argument, then sent as
     * productTypeId in every list request.
     */
    private int productTypeId = 0; //金融品种

    /**
     * Walks the visible rows inclusively: with first visible 4 and last 9, positions 4 through 9,
     * six rows, are checked. Returns early before the list and adapter exist.
     */
    private void refreshVisibleItems() {
        if (listView == null || adapter == null) {
            return;
        }
        int fi = listView.getFirstVisiblePosition();
        int li = listView.getLastVisiblePosition();
        for (; fi <= li; fi++) {
            Product product = adapter.getProduct(fi);
            // Only products whose market status equals 3 get their quotation loaded into their
            // row.
            if (product != null && product.getMarketStatus().intValue() == 3) {
                adapter.loadQuotation(product, listView, fi);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (OptionalMarketActivity) getActivity();
        // getArguments must be non-null and the host must be an OptionalMarketActivity, or this
        // throws during creation.
        productTypeId = getArguments().getInt("kinds_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_optional_market, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initListView(view);
        // The adapter must exist before the request is sent, because showProducts relies on it
        // when the response arrives.
        onCloseAll();
    }

    private void initListView(View view) {
        listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new ProductListAdapter2(activity);
        products = new ArrayList<>();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap that ClickGuard reports as fast is dropped, so repeated taps do not start
                // several loads.
                if (!ClickGuard.isFastClick()) {
                    //品种跳转
                    Product product   = (Product) parent.getItemAtPosition(position);
                    if (product != null) {
                        new ProductLoader().setCallback(new ProductLoader.Callback() {
                            @Override
                            public void onLoading() {
                                showProgress();
                            }

                            @Override
                            public void onSuccess(Product prd) {
                                hideProgress();
                                // The loaded product, not the tapped row, decides whether the
                                // quotation opens or the coming-soon dialog is shown.
                                if (prd.canGoQuotation()) {
                                    openQuotation(prd);
                                }else{
                                    showMessageDialog(R.string.hall_coming_soon);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                hideProgress();
                                ToastHelper.showGravityToast(error);
                            }
                        }).load(product.getProductCode(), product.getFundType(), getSimpleName());
                    }
                }
            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Loads the product list for the selected product type
    public void onCloseAll(){
        // The request carries the session token and productTypeId and is tagged with
        // getSimpleName(), the same tag passed to ProductLoader on tap.
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/getProductList"))
                .param("token", (Object) UserSession.getInstance().getToken())
                .param("productTypeId",productTypeId)
                .responseType(new TypeToken<ListResponse<Product>>() {}.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<Product>>() {
                    @Override
                    public void onResponse(ListResponse<Product> result) {
                        if (result.isSuccess() && result.hasData()) {
                            // Clears the field list, while the local list below shadows it and is
                            // what reaches the adapter.
                            if(CollectionUtil.isNotEmpty(products)){
                                products.clear();
                            }
                            List<Product> products = result.getData();
                            LogUtil.error("bulg-------->"+products);
                            showProducts(products);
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
                .tag(getSimpleName());
    }

    private void showProducts(List<Product> products) {
        // An empty or missing result leaves the current rows unchanged. The else branch builds an
        // adapter only if initListView has not run.
        if (CollectionUtil.isNotEmpty(products)) {
            if (adapter != null) {
                adapter.setProducts(products);
            } else {
                adapter = new ProductListAdapter2(products, getActivity());
                listView.setAdapter(adapter);
            }
        }
    }

    private void openQuotation(Product product) {
        // Skips opening when the fragment has been detached by the time the load returns.
        if (isAdded()) {
            openProductDetail(product);
        }
    }

    private void openProductDetail(Product product) {
        MainActivity.openWithProduct(getActivity(), 0, product);
    }

}
