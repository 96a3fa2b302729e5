/*
 * Shows the user's score balances and a paged list of score fund records, with pull-to-refresh at
 * both ends. onCreate builds the views, creates the adapter over an empty list and loads page 1.
 * Pulling down clears the list and reloads from page 1, and pulling up asks for the next page.
 * Each good response appends to followList, which the adapter shares, and pageIndex is moved back
 * when a page fails or comes back empty. Each row shows the record's date and time, its remark,
 * and an amount colored red when it is zero or more and green when it is less than zero.
 */
package com.talrivex.magnifier.activity.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.fund.FundFollow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.Callbacks;
import unnamed.DateFormatter;
import unnamed.PriceFormatter;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class ScoreDetailActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private FundFollowAdapter adapter;
    /**
     * Shared with the adapter; loadFollowList appends each page here.
     */
    List<FundFollow> followList;
    /**
     * Page number sent as the page parameter; it starts at 1 and is reset to 1 on pull-down.
     */
    private int pageIndex = 1;
    private TextView scoreText;
    private TextView freezeScoreText;

    public static void start(Context context) {
        Intent intent = new Intent(context, ScoreDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        // initViews must run first, because initData sets the adapter on listView, which initViews
        // looks up; the first load then needs that adapter.
        initViews();
        initData();
        loadFollowList();
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listview_score);
        scoreText = (TextView) findViewById(R.id.textview_score);
        freezeScoreText = (TextView) findViewById(R.id.textview_freeze_score);
        ((ListView) listView.getRefreshableView()).setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        // BOTH lets the list be pulled down to reload and pulled up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The adapter is given the new empty list at once, so old rows leave the screen
                // and later pages append to the list it shows.
                followList = new ArrayList<FundFollow>();
                adapter.updateData(followList);
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                loadFollowList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A failed or empty page rolls the page number back, so the next pull-up asks for
                // the same page again.
                pageIndex++;
                loadFollowList();
            }
        });

        // Balances come from the session and are set only when its finances object exists;
        // otherwise the text views keep their layout text.
        if (UserSession.getInstance().getUserFinances() != null) {
            scoreText.setText(PriceFormatter.formatGroupedTruncated((Number) UserSession.getInstance().getUserFinances().getScoreAmt()));
            freezeScoreText.setText(PriceFormatter.formatGroupedTwoDecimals(UserSession.getInstance().getUserFinances().getHoldScoreFund()));
        }
    }

    @Override
    public void initData() {
        // The adapter and followList start as the same list object, so appending to followList is
        // enough to add rows.
        followList = new ArrayList<>();
        adapter = new FundFollowAdapter(this, followList);
        listView.setAdapter(adapter);

    }

    private void loadFollowList() {

        // Asks for 15 rows of fundType 1 on the current pageIndex along with the session token;
        // Gson parses the reply as a ListResponse of FundFollow through the TypeToken.
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.url(ApiUrls.buildUrl("/lt-interface/api/fund/followList"))
                .param("token", (Object) UserSession.getInstance().getToken())
                .param("page", (Object) String.valueOf(pageIndex))
                .param("rows", (Object) String.valueOf(15))
                .param("fundType", (Object) String.valueOf(1))
                .type(new TypeToken<ListResponse<FundFollow>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<FundFollow>>() {
                    @Override
                    public void onResponse(ListResponse<FundFollow> response) {
                        // A page counts only if the call succeeded and carried data; for example,
                        // pulling up from page 2 to 3 and getting no data puts pageIndex back to
                        // 2.
                        if (response.isSuccess() && response.hasData()) {
                            followList.addAll(response.getData());
                            adapter.updateData(followList);
                            adapter.notifyDataSetChanged();
                        } else {
                            pageIndex--;
                        }
                        // Stops the refresh indicator in every case, the rolled-back one included.
                        listView.onRefreshComplete();
                    }
                })
                .errorListener(new VolleyErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        // After a failed page-1 request this leaves 0, so the next pull-up asks
                        // for page 1 again.
                        pageIndex--;
                        listView.onRefreshComplete();
                    }
                })
                .build()
                .send(getClass().getSimpleName());
    }


    /**
     * Renders FundFollow rows; dateFormat is used both to format record dates and to parse them
     * back in convertDate.
     */
    class FundFollowAdapter extends BaseListAdapter<FundFollow> {
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        class ViewHolder {
            TextView dateTimeText;
            TextView actionText;
            TextView inOrOutText;
        }

        public FundFollowAdapter(Context context, List<FundFollow> items) {
            super(context, items);
        }

        /**
         * Swaps the list reference without notifying; callers call notifyDataSetChanged
         * themselves.
         */
        public void updateData(List<FundFollow> list) {
            items = list;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A view is inflated once and its three text views are kept in a ViewHolder on its
            // tag, and recycled views reuse that holder.
            ViewHolder holder = null;
            if (v == null) {
                v = inflateItem(R.layout.adapter_financy_flow, parent);
                holder = new ViewHolder();
                holder.dateTimeText = (TextView) v.findViewById(R.id.tv_date_and_time);
                holder.actionText = (TextView) v.findViewById(R.id.tv_action);
                holder.inOrOutText = (TextView) v.findViewById(R.id.tv_in_or_out);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            FundFollow log = items.get(position);

            // A null entry returns the view with its texts untouched.
            if (log != null) {
                bindDate(holder.dateTimeText, log);
                holder.actionText.setText(log.getRemark());
                bindAmount(holder.inOrOutText, log);
            }
            return v;
        }

        /**
         * Puts the converted date on the first line and HH:mm:ss on the second, or shows -- when
         * the date is missing.
         */
        public void bindDate(TextView textView, FundFollow log) {
            if (log.isCreateDateNull()) {
                textView.setText("--");
            } else {
                String dateString = dateFormat.format(log.getCreateDate());
                dateString = convertDate(dateString);
                textView.setText(dateString + "\n" + timeFormat.format(log.getCreateDate()));
            }
        }


        /**
         * Parses the yyyy-MM-dd string back and passes its millis and the same pattern to
         * DateFormatter.formatDate; if parsing fails, the input string is returned unchanged.
         */
        public String convertDate(String date) {
            Calendar dateCal = Calendar.getInstance();
            try {
                dateCal.setTime(dateFormat.parse(date));
                return DateFormatter.formatDate(dateCal.getTimeInMillis(), dateFormat.toPattern());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return date;

        }

        private void bindAmount(TextView textView, FundFollow log) {
            if (log.isAmountNull()) {
                textView.setText("--");
            } else {
                float amt = log.getAmount();
                // Zero counts as a gain, so 0 gets a + prefix and red; -12.5 gets no added prefix,
                // keeps the minus sign from String.valueOf and is shown in green.
                if (amt >= 0) {
                    textView.setText("+" + PriceFormatter.formatWanOrPlainHuge(String.valueOf(log.getAmount())));
                    textView.setTextColor(context.getResources().getColor(R.color.red_bright));
                } else {
                    textView.setText(PriceFormatter.formatWanOrPlainHuge(String.valueOf(log.getAmount())));
                    textView.setTextColor(context.getResources().getColor(R.color.green_bright));
                }
            }

        }
    }

}
