/*
 * Shows the signed-in user's coupons, switching between a paged list of available coupons and a
 * single list of used and expired ones. On creation it reads the cached coupon count from
 * UserSession; a negative value first fetches the count from the server, then picks the list.
 * Available pages come back through the base class callbacks (onRequestStart, onResponse,
 * onRequestError), while the history list uses its own inline callback. All loads refill the one
 * coupons list that the adapter was built on. The empty-state button and the adapter footer toggle
 * between the two lists, and a successful exchange (result code 1924) reloads page one.
 */
package com.talrivex.magnifier.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.CouponsAdapter;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.CountRequest;
import unnamed.LogUtil;
import unnamed.ParamsRequest;
import unnamed.RequestBuilder;
import unnamed.ResultCallback;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 代金券列表 :
 */

public class CouponListActivity extends BaseRequestActivity
        implements CouponsAdapter.FooterViewHolder.OnFooterEventListener,
        CouponsAdapter.OnItemClickListener {

    /**
     * Given to the adapter when it is constructed; every load clears and refills this same list in
     * place and then calls notifyDataSetChanged, so it must not be reassigned.
     */
    private List<Coupon> coupons;
    private CouponsAdapter adapter;
    private View emptyContainer;
    private View listHeader;
    private TextView emptyText;
    private Button actionButton;
    private RecyclerView listView;

    /**
     * Number of usable coupons, mirrored in UserSession's transfer status; a negative value means
     * it is not yet known and makes onCreate request it.
     */
    private int couponCount;
    /**
     * One-based page of the available list; onLoadMore raises it before the request and a failed
     * page rolls it back, so 3 failing returns to 2 and the next scroll asks for 3 again.
     */
    private int pageNo;

    /**
     * Set to 4 when available coupons are requested and to -1 when history is requested; the
     * empty-state button and onCouponsLoaded branch on it.
     */
    private int couponStatus;

    /**
     * History kept from a non-append history load so the empty-state button can show it without
     * another request; null until such a load returns data.
     */
    private List<Coupon> historyCoupons;

    /**
     * Does nothing when no user is logged in.
     */
    public static void start(Context context) {
        if (UserSession.getInstance().isLoggedIn()) {
            context.startActivity(new Intent(context, CouponListActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_coupon_list);

        // A cached count of zero or more skips the count request and chooses the list directly.
        if (couponCount < 0) {
            loadCouponCount();
        } else {
            loadCouponsByCount(couponCount);
        }
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
        pageNo = 1;
        coupons = new ArrayList<>();
        couponCount = UserSession.getInstance().getTransferStatus();
        adapter = new CouponsAdapter(coupons, couponCount);
        adapter.setOnFooterEvent(this);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        //appBar
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                returnToParent();
            }
        });
        titleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View view) {
                ExchangeCouponActivity.start(CouponListActivity.this);
            }
        });
        // helpDiv
        listHeader = findViewById(R.id.list_header);
        listHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCouponUsage(v);
            }
        });
        //empty
        emptyContainer = findViewById(R.id.empty_container);
        emptyText = (TextView) emptyContainer.findViewById(R.id.tv_empty);
        actionButton = (Button) emptyContainer.findViewById(R.id.bt_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the history side, cached history is shown if present; otherwise the button
                // offers available coupons and reloads them from page one.
                if (couponStatus == -1) {
                    //empty clicked  on history coupons page;
                    if (historyCoupons != null) {
                        clearCoupons();
                        coupons.addAll(historyCoupons);
                        adapter.notifyDataSetChanged();
                    } else {
                        resetPage();
                        loadAvailableCoupons(pageNo);
                    }

                } else if (couponStatus == 4) {
                    //empty clicked  on available coupons page;
                    if (historyCoupons != null) {
                        clearCoupons();
                        coupons.addAll(historyCoupons);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        //list
        listView = (RecyclerView) findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Runs on every notifyDataSetChanged, toggling between the list and the empty state;
        // handlers that call showEmptyState right after notifying override the state chosen here.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                if (coupons.isEmpty()) {
                    showEmptyState(true, false);
                } else {
                    showList();
                }
            }
        });
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private void returnToParent() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // The parent screen receives position 3 in its intent; the toolbar back and the system
        // back both go through here.
        upIntent.putExtra("position", 3);
        NavUtils.navigateUpTo(this, upIntent);
    }

    @Override
    public void onBackPressed() {
        returnToParent();
    }

    public void viewCouponUsage(View view) {
    }

    //可用代金券数
    private void loadCouponCount() {
        new CountRequest(ApiUrls.buildUrl("/user/coupon/usefulCouponCount"),
                UserSession.getInstance().getToken()).fetchCount(new ResultCallback() {
            @Override
            public void onSuccess(Object countResponse) {
                onCountLoaded((Response) countResponse);
            }

            @Override
            public void onRequest(Request request) {
                showProgressDialog();
                LogUtil.error("queryAvailableCouponCount", ((ParamsRequest) request).buildUrlWithParams());
            }

            public void onCountLoaded(Response<Count> countResponse) {
                dismissProgressDialog();
                if (countResponse != null && countResponse.isSuccess() &&
                        countResponse.getData() != null) {
                    couponCount = countResponse.getData().getCount();
                    UserSession.getInstance().setTransferStatus(couponCount);
                    loadCouponsByCount(couponCount);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                dismissProgressDialog();
                new VolleyErrorListener(true).onError(volleyError);
            }
        });
    }

    /**
     * More than zero goes to page one of the available list, zero prefetches history without
     * showing it, and a negative count loads nothing.
     */
    private void loadCouponsByCount(int count) {
        if (count > 0) {
            loadAvailableCoupons(pageNo);
        } else if (count == 0) {
            loadHistoryCoupons(false);
        }
    }

    //可用代金券
    private void loadAvailableCoupons(int pageNum) {
        couponStatus = 4;
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("status", 4);
        // Pages hold 10 coupons.
        params.put("pageSize", 10);
        params.put("pageNo", pageNum);
        // Added through the base class, so its start, result and error land in this activity's
        // onRequestStart, onResponse and onRequestError.
        addRequest(RequestBuilder.create(ApiUrls.buildUrl("/user/coupon/availableCouponList"))
                .setMethod(1).setType(new TypeToken<Response<List<Coupon>>>() {
                }.getType())
                .setParams(params).setResponseListener((Callbacks.ResponseListener) this)
                .setErrorListener((Callbacks.ErrorListener) this).build());
    }

    //历史代金券
    private void loadHistoryCoupons(final boolean append) {
        couponStatus = -1;
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        // Sent with its own callback rather than addRequest, so onRequestStart and onCouponsLoaded
        // here never see it, and it shows no progress dialog.
        RequestBuilder.create(ApiUrls.buildUrl("/user/coupon/usedAndExpiredCouponList"))
                .setMethod(1).setType(new TypeToken<Response<List<Coupon>>>() {
        }.getType())
                .setParams(params).callback(new RequestBuilder.RequestCallback() {
            @Override
            public VolleyError buildError(Object data) {
                return toError((Response) data);
            }

            @Override
            public boolean isSuccessful(Object data) {
                return checkSuccess((Response) data);
            }

            @Override
            public void onSuccess(Object data) {
                onHistoryLoaded((Response) data);
            }

            @Override
            public void onRequest(Request request) {
                LogUtil.error("fetchHistoryCoupons#onRequestStart", ((ParamsRequest) request).buildUrlWithParams());
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the text reads "no history" when coupons are available and "no
                // coupons" otherwise, with the button to available coupons shown only in the first
                // case.
                showEmptyState(false, couponCount > 0);
            }

            public boolean checkSuccess(Response<List<Coupon>> listResponse) {
                return listResponse != null ? listResponse.isSuccess() && listResponse.getData() != null : false;
            }

            public VolleyError toError(Response<List<Coupon>> listResponse) {
                return new ResponseError(listResponse);
            }

            public void onHistoryLoaded(Response<List<Coupon>> listResponse) {
                clearCoupons();
                // This branch assumes getData() is non-null, which checkSuccess ensures.
                if (append) {
                    coupons.addAll(listResponse.getData());
                    adapter.notifyDataSetChanged();
                    if (listResponse.getData().isEmpty()) {
                        showEmptyState(false, couponCount > 0);
                    } else {
                        showList();
                    }
                } else {
                    // The prefetch path never fills the list; non-empty history is cached and the
                    // empty state offers a button to it, while empty history leaves no history
                    // button.
                    LogUtil.debug("fetchHistoryCoupons#onRequestSuccess", listResponse.getData().isEmpty());
                    if (listResponse.getData().isEmpty()) {
                        showEmptyState(false, couponCount > 0);
                    } else {
                        historyCoupons = listResponse.getData();
                        showEmptyState(true, true);
                    }
                }
            }
        }).send();
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);

        // Only the first page shows the blocking dialog, so loading more pages keeps the list
        // visible.
        if (pageNo == 1) {
            showProgressDialog();
        }
        LogUtil.error("onRequestStart", ((ParamsRequest) request).buildUrlWithParams());
    }

    @Override
    public void onResponse(Object response) {
        onCouponsLoaded((Response) response);
    }

    public void onCouponsLoaded(Response<List<Coupon>> listResponse) {
        super.onResponse(listResponse);
        dismissProgressDialog();
        if (listResponse != null) {
            LogUtil.debug("onRequestSuccess", listResponse);
            if (listResponse.isSuccess() && listResponse.getData() != null) {
                // Page one replaces the list; when history was shown in between, later pages
                // replace it too instead of appending to history rows.
                if (pageNo == 1 || couponStatus == -1) {
                    clearCoupons();
                }
                coupons.addAll(listResponse.getData());
                adapter.notifyDataSetChanged();
                if (coupons.isEmpty()) {
                    // With cached history, the empty state shows the no-available text and a
                    // button to view that history; without it, it shows the other empty text and
                    // no button.
                    showEmptyState(historyCoupons != null, historyCoupons != null);
                } else {
                    showList();
                }
            } else if (pageNo > 1) {
                // A failed or unsuccessful later page undoes the increment made in onLoadMore.
                decrementPage();
            }
        }

    }

    @Override
    public void onRequestError(VolleyError volleyError) {
        super.onRequestError(volleyError);
        dismissProgressDialog();
        if (pageNo > 1) {
            decrementPage();
        }
    }

    public void showEmptyState(boolean isAvailableCoupons, boolean needFetch) {
        listHeader.setVisibility(View.INVISIBLE);
        emptyContainer.setVisibility(View.VISIBLE);
        if (isAvailableCoupons) {
            emptyText.setText(R.string.no_got_available_coupons);
            String button = getString(R.string.view_history_coupons);
            // The label is the view-history string with its last two characters removed.
            actionButton.setText(button.substring(0, button.length() - 2));
        } else {
            // This branch is reached from the history side, so couponCount decides between no
            // history and no coupons at all.
            emptyText.setText(couponCount > 0 ? R.string.no_got_history_coupons : R.string.no_got_any_coupons);
            actionButton.setText(R.string.view_available_coupons);
        }
        // needFetch decides only whether the action button appears, not what it does; the click
        // handler chooses that from couponStatus.
        actionButton.setVisibility(needFetch ? View.VISIBLE : View.GONE);
    }

    private void showList() {
        listHeader.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before sending, and a failure rolls it back.
        incrementPage();
        loadAvailableCoupons(pageNo);
    }

    @Override
    public void onFooterAction(int action) {
        switch (action) {
            // -1 is the history status, so the footer there switches back to page one of available
            // coupons.
            case -1:
                //view available coupons page
                resetPage();
                loadAvailableCoupons(pageNo);

                break;
            // From the available list the footer loads history and shows it straight away, since
            // append is true.
            case 4:
                //view history coupons page
                loadHistoryCoupons(true);

                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1924 is the request code ExchangeCouponActivity.start uses, and RESULT_OK means a code
        // was bound.
        if (requestCode == 1924 && resultCode == RESULT_OK) {

            resetPage();
            loadAvailableCoupons(pageNo);
            // One more coupon is counted; an unknown count of -1 becomes 0 and is then not written
            // back to the session.
            couponCount++;
            if (couponCount > 0) {
                UserSession.getInstance().setTransferStatus(couponCount);
            }
            if (adapter != null) {
                adapter.setTotal(couponCount);
            }
        }
    }

    private void incrementPage() {
        pageNo++;
    }

    private void decrementPage() {
        pageNo--;
    }

    private void resetPage() {
        pageNo = 1;
    }

    private void clearCoupons() {
        if (coupons != null) {
            coupons.clear();
        }
    }

    private void inspectProductItem(ProductListItem productListItem) {
        Product product = productListItem.getProduct();
        PositionOrderCount orderCount = productListItem.getOrderCount();
        boolean hasOrders = orderCount != null && orderCount.hasOrders();
        if (product.isCashCommodity()) {

        }
    }

    @Override
    public void onClick(View v, int position) {
        if (coupons != null) {
            Coupon coupon = coupons.get(position);
            LogUtil.error("coupon -> " + coupon.toString());
            if (coupon.getStatus() == 4) {
            }
        }
    }
}
