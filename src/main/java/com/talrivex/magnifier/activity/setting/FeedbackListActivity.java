/*
 * Lists the feedback entries returned for the session token in a paged pull-to-refresh list, and
 * opens FeedbackDetailActivity for the tapped entry. onCreate builds the views and loads page 1.
 * Pull-down resets page to 1, and pull-up asks for whatever page is current. On a successful
 * non-empty reply, page 1 makes feedbackList point at the response's own list, while later pages
 * are appended to it. The list is then handed to FeedbackListAdapter and page advances; a failed
 * or empty reply leaves page unchanged for a retry. Each row shows the entry text and a dot when
 * the entry has a reply.
 */
package com.talrivex.magnifier.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.account.FeedBackModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.CollectionUtil;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 意见反馈集合
 */
public class FeedbackListActivity extends BaseActivity {

    /**
     * Rows asked for per request, sent as the rows parameter.
     */
    private static final int PAGE_SIZE = 10;

    private PullToRefreshListView listView;
    private ListView listView2;

    /**
     * The next 1-based page to fetch; it increments only after a page with data has been applied.
     */
    private int page;
    /**
     * The rows shown so far. On page 1 this field is re-pointed at the response's list, so the
     * adapter is kept in step through setData rather than by sharing the original instance.
     */
    private List<FeedBackModel> feedbackList;

    private FeedbackListAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackListActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        initViews();
        loadList();
    }


    private void initViews() {
        page = 1;
        feedbackList = new ArrayList<>();

        //初始化
        adapter = new FeedbackListAdapter(this, feedbackList);

        listView = (PullToRefreshListView) findViewById(R.id.information_list);

        listView2 = listView.getRefreshableView();
        listView2.setAdapter(adapter);
        TextView emptyView = (TextView) findViewById(R.id.empty);
        // The pull-to-refresh list shows this view while the adapter has zero rows.
        listView.setEmptyView(emptyView);

        setupListView(listView);
    }


    //刷新
    protected void setupListView(PullToRefreshListView pullToRefreshListView) {
        // BOTH enables pull-down to reload from page 1 and pull-up to load the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadList();
            }
        });


        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //取出点击的对象
                FeedBackModel model = (FeedBackModel) parent.getItemAtPosition(position);
                FeedbackDetailActivity.start(FeedbackListActivity.this, model.getFeedbackId());

            }
        });


        pullToRefreshListView.setAdapter(adapter);
    }


    //加载意见反馈
    private void loadList() {
        // Sends page, rows and the session token, parses the reply as a ListResponse of
        // FeedBackModel, and tags the request with getRequestTag().
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/feedback/list"))
                .param("page", page)
                .param("rows", PAGE_SIZE)
                .param("token", (Object) UserSession.getInstance().getToken())
                .responseType(new TypeToken<ListResponse<FeedBackModel>>() {
                }.getType())
                .responseListener(new Callbacks.ResponseListener<ListResponse<FeedBackModel>>() {
                    @Override
                    public void onResponse(ListResponse<FeedBackModel> response) {
                        // Stops the pull spinner before the reply is checked, so it also stops on
                        // a failed or empty reply.
                        finishRefreshing();
                        if (response != null && response.isSuccess() && response.hasData()) {
                            if (page == 1) {
                                feedbackList.clear();
                                // Page 1 adopts the response's list itself after clearing the old
                                // one; later pages are appended to whatever list this field then
                                // holds.
                                feedbackList = response.getData();
                            } else {
                                feedbackList.addAll(response.getData());
                            }
                            refreshAdapter();
                            // Advanced only after rows were applied, so a page that returned
                            // nothing is requested again on the next pull-up.
                            page++;
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onError(VolleyError e) {
                        super.onError(e);
                        // After the base error handling, the spinner is stopped; page is kept so
                        // the same page is retried.
                        finishRefreshing();
                    }
                }).build().send(getRequestTag());
    }


    //刷新
    private void finishRefreshing() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }


    //数据更新
    private void refreshAdapter() {
        // Only non-empty lists reach the adapter. Because feedbackList may be a new instance after
        // page 1, setData is what re-points the adapter at it.
        if (CollectionUtil.isNotEmpty(feedbackList)) {
            adapter.setData(feedbackList);
        }
    }




    /**
     * Binds each FeedBackModel to a listitem_feedback row, reusing child views through the
     * FeedbackItemHolder kept in the row's tag.
     */
    class FeedbackListAdapter extends BaseAdapter {
        private Context context;
        private List<FeedBackModel> items;

        public FeedbackListAdapter(Context context, List<FeedBackModel> items) {
            this.context = context;
            this.items = items;
        }

        public void setData(List<FeedBackModel> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return  getItemAt(position);
        }



        /**
         * Reads from items, which is the list last passed to setData or to the constructor.
         */
        public FeedBackModel getItemAt(int position){
            return items.get(position);
        }




        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedbackItemHolder itemHolder;

            if (convertView == null) {
                itemHolder = new FeedbackItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feedback, parent, false);
                itemHolder.replyTip = (ImageView) convertView.findViewById(R.id.btn_msg_tip);
                itemHolder.contentText = (TextView) convertView.findViewById(R.id.msg_content);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (FeedbackItemHolder) convertView.getTag();
            }

            bindItem(itemHolder, position);

            return convertView;
        }

        private void bindItem(FeedbackItemHolder holder, int position) {


            holder.contentText.setText(items.get(position).getContent());
            // The reply dot is set visible or gone on every bind, so a recycled row does not keep
            // the previous entry's state.
            holder.replyTip.setVisibility(getItemAt(position).hasReply()?View.VISIBLE:View.GONE);

        }


        class FeedbackItemHolder {
            //有回复时显示的小红点
            ImageView replyTip;
            TextView contentText;

            private FeedbackItemHolder() {
            }
        }




    }



}
