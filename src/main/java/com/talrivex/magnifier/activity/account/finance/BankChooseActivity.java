/*
 * Loads the bank list from the server into a ListView, returns the tapped bank's name and code to
 * the caller with RESULT_OK, and closes. The empty view doubles as status text: it shows a loading
 * message during each request and a failure message on error or missing data. A tap on it starts
 * loadBanks again. A successful load hides it and hands the list to BankAdapter, which draws each
 * row with a remote picture when one is given and a local icon otherwise.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Bank;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.AppConstants;
import unnamed.Callbacks;
import unnamed.RequestBuilder;
import unnamed.VolleyErrorListener;

/**
 * 银行选择界面
 */
public class BankChooseActivity extends BaseActivity {

    /**
     * Extra keys read by the caller; BankCardManagerActivity reads the name under EXTRA_BANK_NAME.
     */
    public static final String EXTRA_BANK_CODE = "bankCode";

    public static final String EXTRA_BANK_NAME = "bank";

    private BankAdapter adapter;
    private TextView emptyView;
    /**
     * Starts as an empty list so the adapter has data before the first reply; onBanksLoaded
     * replaces it.
     */
    private List<Bank> banks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_choose);
        bindViews();
        //加载银行卡
        loadBanks();
    }

    private void bindViews() {
        banks = new ArrayList<>();
        emptyView = (TextView) findViewById(R.id.tv_empty);
        //加载失败点击重新加载
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBanks();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter is created with the empty list, and setBanks later swaps in the loaded one.
        listView.setAdapter(adapter = new BankAdapter(banks, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in the adapter's current list, so a tap reads the
                // loaded banks.
                setResult(Activity.RESULT_OK, new Intent()
                        .putExtra(EXTRA_BANK_NAME, adapter.getBank(position).getBankName())
                        .putExtra(EXTRA_BANK_CODE, adapter.getBank(position).getBankCode()));
                finish();
            }
        });
    }

    /**
     * 请求获取银行列表
     */
    private void loadBanks() {
        // Set before each request, so a retry tap replaces the failure text with the loading text.
        emptyView.setText("加载中...");
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/getBankInfo"))
                .responseType(new TypeToken<Response<List<Bank>>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<List<Bank>>>() {
                    @Override
                    public void onResponse(Response<List<Bank>> response) {
                        // A response that is not successful shows the failure text, which also serves
                        // as the retry button.
                        if (response.isSuccess()) {
                            onBanksLoaded(response);
                        } else {
                            emptyView.setText("加载失败!");
                        }
                    }
                })
                .errorListener(new VolleyErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        emptyView.setText("加载失败!");
                    }
                })
                .build().send(getClass().getSimpleName());
    }

    /**
     * 加載銀行卡完毕
     */
    private void onBanksLoaded(Response<List<Bank>> response) {
        // A null list keeps the failure text visible and tappable for a retry; a non-null list,
        // even an empty one, hides the empty view.
        banks = response.getData();
        if (banks == null) {
            emptyView.setText("加载失败!");
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.setBanks(banks);
        }
    }

    /**
     * 银行卡选择数据适配器
     */
    class BankAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Bank> banks;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getBank(position);
        }

        public BankAdapter(List<Bank> banks, Context context) {
            this.inflater = LayoutInflater.from(context);
            this.banks = banks;
            this.context = context;
        }

        public void setBanks(List<Bank> banks) {
            this.banks = banks;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return banks != null ? banks.size() : 0;
        }

        public Bank getBank(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are reused: a new row is inflated once and its views kept in a ViewHolder tag,
            // while a recycled row only gets its holder back before rebinding.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_bank_choose, parent, false);
                vh.iconView = (ImageView) convertView.findViewById(R.id.icon);
                vh.nameText = (TextView) convertView.findViewById(R.id.name);
                vh.tipsText = (TextView) convertView.findViewById(R.id.tips);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            bindView(vh, position);
            return convertView;
        }

        private void bindView(ViewHolder vh, int position) {
            Bank bank = getBank(position);
            vh.nameText.setText(bank.getBankName());
            if (!TextUtils.isEmpty(bank.getBankPic())) {
                // With a picture URL, Glide loads it and shows the local icon for the bank name
                // until it arrives; without one the local icon is set directly.
                Glide.with(context)
                        .load(bank.getBankPic())
                        .placeholder(getBankIconRes(bank.getBankName()))
                        .into(vh.iconView);
            } else
                vh.iconView.setImageResource(getBankIconRes(bank.getBankName()));
            vh.tipsText.setText(bank.getRemark());
        }

        class ViewHolder {
            ImageView iconView;
            TextView nameText, tipsText;
        }
    }

    /**
     * Returns the icon in BANK_ICON_RES_ALT at the position of bankname in BANK_NAMES_SHORT,
     * taking the last match and position 0 when none matches; the icon array is therefore indexed
     * by the name array's positions.
     */
    private int getBankIconRes(String bankname) {
        int index = 0;
        for (int i = 0; i < AppConstants.BANK_NAMES_SHORT.length; i++) {
            if (bankname.equals(AppConstants.BANK_NAMES_SHORT[i])) {
                index = i;
            }
        }
        return AppConstants.BANK_ICON_RES_ALT[index];
    }
}
