/*
 * Shows the conversation for one feedback entry as a paged pull-to-refresh list. The entry's id
 * arrives as an intent extra. onCreate reads the id, builds the views and requests page 1. Pulling
 * down resets page to 1 and reloads, while pulling up requests whatever page is current. Each
 * successful non-empty response clears the shared details list on page 1 or appends to it
 * otherwise, hands it to FeedbackDetailAdapter, and only then advances page, so a failed or empty
 * reply leaves page unchanged and the next pull retries it. Each row shows the question, time,
 * reply text and a nested grid of images fed by ImageGridAdapter; a bar below the list opens
 * FeedbackActivity with the same id.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.account.FeedBackDetailModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.CollectionUtil;
import unnamed.LogUtil;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 详细意见反馈
 */
public class FeedbackDetailActivity extends BaseActivity {

    /**
     * Number of rows asked for per request; it is sent as the rows parameter alongside page.
     */
    private static final int PAGE_SIZE = 10;

    private PullToRefreshListView refreshListView;
    private ListView listView;
    //跳转到评论
    private RelativeLayout commentLayout;


    /**
     * The 1-based number of the next page to request. initViews and pull-down reset it to 1, and
     * it is incremented only after a page with data has been applied.
     */
    private int page;
    /**
     * Holds every row loaded so far across pages; the adapter is given this same instance by
     * initViews and refreshAdapter.
     */
    private List<FeedBackDetailModel> details;

    private FeedbackDetailAdapter adapter;

    //意见反馈ID
    private String feedbackId = "";


    /**
     * Entry point for callers; the id travels under the FEEDBACKID extra, which onCreate reads
     * back.
     */
    public static void start(Context context, String feedbackId) {
        context.startActivity(new Intent(context, FeedbackDetailActivity.class)
                .putExtra("FEEDBACKID", feedbackId));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        // Read before loadDetails so that the first request carries the id; if the extra is
        // absent, getStringExtra returns null and that null is sent.
        feedbackId = getIntent().getStringExtra("FEEDBACKID");

        // initViews must run before loadDetails, because it creates details and the adapter that
        // the response handler writes to.
        initViews();
        loadDetails();
    }


    private void initViews() {
        page = 1;
        details = new ArrayList<>();

        commentLayout = (RelativeLayout) findViewById(R.id.rl_goto_comment);

        // The adapter starts on the empty list. setData later hands it this same list, filled page
        // by page.
        adapter = new FeedbackDetailAdapter(this, details);
        refreshListView = (PullToRefreshListView) findViewById(R.id.informationList);
        listView = refreshListView.getRefreshableView();
        TextView emptyView = (TextView) findViewById(R.id.empty);
        // The pull-to-refresh list shows this TextView while the adapter reports zero rows, for
        // example before page 1 has arrived.
        refreshListView.setEmptyView(emptyView);
        setupListView(refreshListView);


        //跳转回复页面
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.startWithFeedbackId(FeedbackDetailActivity.this,feedbackId);
            }
        });

    }


    protected void setupListView(PullToRefreshListView pullToRefreshListView) {
        // BOTH enables both gestures handled below: pull-down restarts at page 1, and pull-up
        // loads the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page makes the next successful response clear details instead of
                // appending to it.
                page = 1;
                loadDetails();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses page as the last success left it; for example, after pages 1 and 2 have
                // loaded, page is 3, so this asks for page 3.
                loadDetails();
            }
        });

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        pullToRefreshListView.setAdapter(adapter);
    }


    //加载详细意见反馈
    private void loadDetails() {
        // Sends page, rows, feedbackId and the session token, and parses the reply as a
        // ListResponse of FeedBackDetailModel; the request is tagged with getRequestTag().
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/feedback/detail"))
                .param("page", page)
                .param("rows", PAGE_SIZE)
                .param("feedbackId", (Object) feedbackId)
                .param("token", (Object) UserSession.getInstance().getToken())
                .responseType(new TypeToken<ListResponse<FeedBackDetailModel>>() {
                }.getType())
                .responseListener(new Callbacks.ResponseListener<ListResponse<FeedBackDetailModel>>() {
                    @Override
                    public void onResponse(ListResponse<FeedBackDetailModel> response) {
                        // Stops the pull spinner before checking the reply, so it also stops when
                        // the reply is a failure or carries no data.
                        finishRefreshing();
                        if (response != null && response.isSuccess() && response.hasData()) {

                            // Page 1 replaces the rows; later pages are appended, and the whole
                            // list is what the adapter is given.
                            if (page == 1) {
                                details.clear();
                            }
                            details.addAll(response.getData());
                            LogUtil.error("----------->" + details);
                            refreshAdapter();
                            // Advanced only here, after the rows were applied; an empty or failed
                            // page keeps page, so the next pull-up asks for the same page again.
                            page++;

                        }
                    }
                }).errorListener(new VolleyErrorListener(false) {
            @Override
            public void onError(VolleyError e) {
                // After the base error handling, the spinner is stopped so a failed pull ends its
                // refreshing state; page is left unchanged, so the same page is retried.
                super.onError(e);
                finishRefreshing();

            }
        }).build().send(getRequestTag());
    }


    private void finishRefreshing() {
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
    }


    private void refreshAdapter() {
        // Skips setData while nothing has been loaded, so no redraw is triggered for an empty
        // list.
        if (CollectionUtil.isNotEmpty(details)) {
            adapter.setData(details);
        }
    }


    /**
     * Binds each FeedBackDetailModel to a listitem_feedback_detail row, reusing child views
     * through the DetailItemHolder stored in the row's tag.
     */
    class FeedbackDetailAdapter extends BaseAdapter {
        private Context context;

        //数据的集合
        private List<FeedBackDetailModel> items;

        //照片的适配器
        private ImageGridAdapter imageAdapter;


        public FeedbackDetailAdapter(Context context, List<FeedBackDetailModel> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Swaps the backing list and redraws. refreshAdapter passes the activity's own details
         * list, which the adapter already holds, so the main effect is notifyDataSetChanged.
         */
        public void setData(List<FeedBackDetailModel> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift whenever page 1 replaces the rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DetailItemHolder itemHolder;

            // A new row is inflated and its child views are looked up once; recycled rows take the
            // holder back from their tag, so findViewById is not repeated on every bind.
            if (convertView == null) {
                itemHolder = new DetailItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feedback_detail, parent, false);
                itemHolder.questionText = (TextView) convertView.findViewById(R.id.msg_question);
                itemHolder.timeText = (TextView) convertView.findViewById(R.id.msg_time);
                itemHolder.answerText = (TextView) convertView.findViewById(R.id.msg_answer);
                //图片
                itemHolder.photoGrid = (GridView) convertView.findViewById(R.id.gv_photo);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (DetailItemHolder) convertView.getTag();
            }

            bindItem(itemHolder, position);

            return convertView;

        }

        private void bindItem(DetailItemHolder holder, int position) {
            // getItem and items.get(position) read the same list, so model and the items.get calls
            // below refer to the same row.
            FeedBackDetailModel model = (FeedBackDetailModel) getItem(position);


            //修改gridview的高度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.photoGrid.getLayoutParams();

            // The grid height in pixels depends on the image count: more than 4 images gives 415,
            // 1 to 4 gives 190, and none hides the grid. For example, 6 images set 415 and 3 set
            // 190.
            if (items.get(position).getImageUrl() != null && items.get(position).getImageUrl().size() > 4) {
                params.height = 415;
                holder.photoGrid.setLayoutParams(params);
            } else if (items.get(position).getImageUrl() == null || items.get(position).getImageUrl().size() == 0) {
                holder.photoGrid.setVisibility(View.GONE);
            } else {
                params.height = 190;
                holder.photoGrid.setLayoutParams(params);
            }


            // Each view's visibility is set on every bind, because a recycled row may still carry
            // the state of a previous item.
            if (items.get(position).getContent() != null) {
                //问的内容
                holder.questionText.setVisibility(View.VISIBLE);
                holder.questionText.setText("问：" + items.get(position).getContent());
            } else {
                holder.questionText.setVisibility(View.GONE);
            }


            if (items.get(position).getCreateTime() != null) {
                //时间
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(items.get(position).getCreateTime());
            } else {
                holder.timeText.setVisibility(View.GONE);
            }


            // Re-applies visibility so that a recycled row hidden for an imageless item shows its
            // grid again. A fresh ImageGridAdapter is built on each bind, and the imageAdapter
            // field keeps only the latest one.
            if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
                //问的图片List
                holder.photoGrid.setVisibility(View.VISIBLE);
                imageAdapter = this.new ImageGridAdapter(context, items.get(position).getImageUrl());
                holder.photoGrid.setAdapter(imageAdapter);
            } else {
                holder.photoGrid.setVisibility(View.GONE);
            }


            // The answer is cleared rather than left alone when there is no reply, so a recycled
            // row does not show an earlier item's reply.
            if (model.getReplyContent() != null) {
                //答
                holder.answerText.setText("答：" + model.getReplyContent());
            } else {
                holder.answerText.setText("");
            }

        }


        /**
         * Feeds one row's list of image URLs to the nested grid, with one gridview_item_feedback
         * cell per URL.
         */
        public class ImageGridAdapter extends BaseAdapter {

            private Context context;
            private LayoutInflater inflater;
            //图片的数组
            private ArrayList<String> imageUrls = new ArrayList<>();

            public ImageGridAdapter(Context context, ArrayList<String> imageUrls) {
                this.imageUrls = imageUrls;
                this.context = context;
                inflater = LayoutInflater.from(context);


            }


            public void updateImages(Context context, ArrayList<String> imageUrls2) {
                imageUrls = imageUrls2;
                this.context = context;
                notifyDataSetChanged();
            }


            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public Object getItem(int position) {
                return imageUrls.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageItemHolder holder;
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.gridview_item_feedback, parent, false);
                    holder = new ImageItemHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ImageItemHolder) convertView.getTag();
                }

                bindItem(holder, position, parent);
                return convertView;
            }

            private void bindItem(ImageItemHolder holder, int position, ViewGroup parent) {

                //去除X
                holder.clearView.setVisibility(View.GONE);

                //取出每个照片
                String imageUrl = imageUrls.get(position);
                // Keeps only the text after the first '='; for example, "a?u=b" becomes "b". With
                // no '=', indexOf returns -1, so the substring starts at 0 and the whole string is
                // kept.
                String subUrl = imageUrl.substring(imageUrl.indexOf("=") + 1, imageUrl.length());

                //加载图片
                Glide.with(context).load(subUrl).into(holder.photoView);

            }


            /**
             * Caches the photo view and the clear-button view of one grid cell; bindItem hides the
             * clear button on every bind.
             */
            class ImageItemHolder {
                ImageView photoView;
                ImageView clearView;

                public ImageItemHolder(View convertView) {
                    photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
                    clearView = (ImageView) convertView.findViewById(R.id.iv_clear);
                }
            }


        }


        /**
         * Caches the child views of one row; getView fills it once per inflated row and stores it
         * as that row's tag.
         */
        class DetailItemHolder {
            TextView questionText;
            TextView timeText;

            TextView answerText;
            GridView photoGrid;

            private DetailItemHolder() {
            }
        }


    }


}
