/*
 * Edit screen for the user's followed products: it loads them, lets the user tick rows or tick and
 * untick all at once, and deletes the ticked ones. Each row's ticked state lives on its
 * OptionalProduct through setChecked, so it survives row recycling; bindView reads it back into
 * the checkbox. Every checkbox change calls updateDeleteButton and updateSelectAllButton, which
 * recompute the delete label and the allSelected flag from the items. Deleting sends all ticked
 * codes as one comma-joined string to removeAttention, which removes the matching items locally
 * once the server confirms.
 */
package com.talrivex.magnifier.activity.optional;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.product.OptionalProduct;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.Iterator;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.Callbacks;
import unnamed.CollectionUtil;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 自选编辑界面
 */
public class OptionalEditActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private ProductAdapter adapter;

    private TextView deleteButton;
    private TextView selectAllButton;
    /**
     * True only when every item is ticked, as last computed by updateSelectAllButton or flipped by
     * the select-all button; it picks both that button's label and whether a press ticks or
     * unticks.
     */
    private boolean allSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_optional_edit);
        // Runs after initViews so the adapter exists when the response arrives.
        loadOptionalProducts();
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        ((TitleBar) findViewById(R.id.title)).setOnBackPressedListener(new TitleBar.OnBackPressedListener() {

            @Override
            public void onBackPressed(View backButton) {
                finish();
            }
        });
        TitleBar titleBar = (TitleBar) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.optional_list);
        titleBar.setBackButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        titleBar.setLeftTextColor(R.color.pure_white);
        // The adapter is built with a null list and gets real items only through showProducts.
        listView.setAdapter(adapter = new ProductAdapter(this, null));
        deleteButton = (TextView) findViewById(R.id.btn_delete);
        selectAllButton = (TextView) findViewById(R.id.btn_all);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    public void loadOptionalProducts() {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/user/getAttentionProductList"))
                .param("token", (Object) UserSession.getInstance().getToken())
                .responseType(new TypeToken<ListResponse<OptionalProduct>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<OptionalProduct>>() {

                    @Override
                    public void onResponse(ListResponse<OptionalProduct> response) {
                        // A failed response or one without data leaves the list as it is.
                        if (response.isSuccess() && response.hasData()) {
                            final List<OptionalProduct> products = response.getData();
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
                .start(getRequestTag());
    }

    private void showProducts(List<OptionalProduct> list) {
        // An empty or null list is not set, so the adapter keeps whatever it held before.
        if (CollectionUtil.isNotEmpty(list)) {
            adapter.setData(list);
        }
    }

    /**
     * productCodes is the comma-joined string built in onClick; on success each code is split out
     * and every item with that code is removed from the adapter's list.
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
                                // An Iterator is used so matching items can be removed during the
                                // scan without a ConcurrentModificationException. Example: codes
                                // "A,B" run this scan twice, once per code.
                                for (Iterator<OptionalProduct> iterator = adapter.getItems().iterator(); iterator.hasNext(); ) {
                                    final OptionalProduct p = iterator.next();
                                    if (productCode.equals(p.getProductCode())) {
                                        iterator.remove();
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Both labels are recomputed because removed items no longer count;
                            // the remaining items keep their ticked state.
                            updateSelectAllButton();
                            updateDeleteButton();
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false))
                .build()
                .execute();
    }


    /**
     * Counts the ticked items and shows the count in the delete label. Example: two ticked items
     * give the delete text followed by "（2）" in red; none ticked gives the plain text in gray.
     */
    private void updateDeleteButton() {
        if (adapter.getItems() != null) {
            int selectNum = 0;
            for (OptionalProduct p : adapter.getItems()) {
                if (p.isChecked()) {
                    selectNum++;
                }
            }
            String text = getString(R.string.delete);
            int color = ContextCompat.getColor(this, R.color.gray_main2);
            if (selectNum > 0) {
                text += "（" + selectNum + "）";
                color = ContextCompat.getColor(this, R.color.red_main1);
            }
            deleteButton.setTextColor(color);
            deleteButton.setText(text);
        }
    }

    /**
     * allSelected ends true only if every item is ticked: each item overwrites it and the loop
     * stops at the first unticked one. With no items the loop does not run and the flag keeps its
     * previous value.
     */
    private void updateSelectAllButton() {
        for (OptionalProduct p : adapter.getItems()) {
            allSelected = p.isChecked() ? true : false;
            if (!allSelected) {
                break;
            }
        }
        // When all are ticked the button offers to untick all, otherwise to tick all.
        selectAllButton.setText(allSelected ? R.string.all_no_sel : R.string.all_sel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                if (adapter.getItems() != null) {
                    // Example: ticked codes A and B build "A,B,"; the substring drops the trailing
                    // comma to give "A,B". With nothing ticked, no request is sent.
                    StringBuilder builder = new StringBuilder();
                    for (OptionalProduct p : adapter.getItems()) {
                        if (p.isChecked()) {
                            builder.append(p.getProductCode()).append(",");
                        }
                    }
                    if (builder.length() != 0) {
                        final String productCodes = builder.substring(0, builder.length() - 1);
                        removeAttention(productCodes);
                    }
                }
                break;

            case R.id.btn_all:
                if (CollectionUtil.isEmpty(adapter.getItems())) {
                    ToastHelper.showGravityToastRes(R.string.no_product);
                    break;
                }
                // Ticks or unticks every model directly; the checkboxes pick up the new state when
                // notifyDataSetChanged rebinds the rows.
                if (allSelected) {
                    for (OptionalProduct p : adapter.getItems()) {
                        p.setChecked(false);
                    }
                } else {
                    for (OptionalProduct p : adapter.getItems()) {
                        p.setChecked(true);
                    }
                }
                // The flag is flipped here rather than recomputed, since every item now matches
                // the new state.
                allSelected = !allSelected;
                selectAllButton.setText(allSelected ? R.string.all_no_sel : R.string.all_sel);
                adapter.notifyDataSetChanged();
                updateDeleteButton();
                break;
        }
    }

    class ProductAdapter extends BaseListAdapter<OptionalProduct> {

        public ProductAdapter(Context context, List<OptionalProduct> items) {
            super(context, items);
        }

        /**
         * Keeps the given list reference rather than copying it, then redraws.
         */
        public void setData(List<OptionalProduct> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflateItem(R.layout.listitem2_optional_edit, parent);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindView(holder, position);
            final ViewHolder holder1 = holder;
            // A tap anywhere on the row toggles the checkbox, which runs its change listener and
            // so updates the model and both buttons.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder1.checkBox.setChecked(!holder1.checkBox.isChecked());
                }
            });
            return convertView;
        }

        private void bindView(final ViewHolder holder, final int position) {
            final OptionalProduct product = (OptionalProduct) getItem(position);
            holder.nameView.setText(product.getProductName());
            holder.codeView.setText(product.getProductCode());
            // The listener is replaced before setChecked below: a recycled view still holds the
            // previous row's listener, and setting the state first would write this product's
            // state onto that other row's model.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((OptionalProduct) getItem(position)).setChecked(isChecked);
                    updateDeleteButton();
                    updateSelectAllButton();
                }
            });
            // Restores the model's ticked state; if it differs from the recycled checkbox's state,
            // the new listener fires and refreshes both buttons.
            holder.checkBox.setChecked(product.isChecked());
        }
    }

    class ViewHolder {

        CheckBox checkBox;
        TextView nameView;
        TextView codeView;

        private ViewHolder(View v) {
            checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            codeView = (TextView) v.findViewById(R.id.tv_code);
            // Stores the holder on the row view so getView can fetch it when the view is recycled.
            v.setTag(this);
        }
    }
}
