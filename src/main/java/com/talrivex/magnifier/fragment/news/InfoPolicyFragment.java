/*
 * Shows a paged list of strategy articles with pull-to-refresh in both directions. On activity
 * creation it first shows the list cached under article_cache_strategy and then requests page 1.
 * pageNo holds the next page to request and advances only after a response that carries data. Page
 * 1 replaces the list and rewrites the cache; later pages are appended after dropping ids already
 * present, and refreshAdapter pushes the list into ArticleAdapter. The adapter binds each row and
 * shows a day header above the first article of each calendar day, and tapping a row hands the
 * article up through the parent INFOFragment.
 */
package com.talrivex.magnifier.fragment.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.fragment.BaseMainFragment;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.information.Article;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.ConfigStore;
import unnamed.CollectionUtil;
import unnamed.DateFormatter;
import unnamed.RequestBuilder;
import unnamed.TextHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 资讯-交易策略
 */

public class InfoPolicyFragment extends BaseMainFragment implements View.OnClickListener {
    /**
     * Set only when the host is a MainActivity. The adapter inflates rows and formats the counts
     * with it, so both depend on such a host.
     */
    private MainActivity mainActivity;
    /**
     * Next page to request, starting at 1; a pull-down resets it to 1 before loading.
     */
    private int pageNo;
    private static final int PAGE_SIZE = 10;
    /**
     * Reassigned by the cache load and by each page-1 response, so it is not always the list the
     * adapter was built with. setArticles hands the current list over.
     */
    private List<Article> articles;

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ArticleAdapter adapter;

    private String articleIdKey = "ArticleId";
    private String permitCommentKey = "PermitComment_status";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_policy, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before setupList runs, because setupList attaches it to the list.
        pageNo = 1;
        articles = new ArrayList<>();
        adapter = new ArticleAdapter(mainActivity, articles);
        refreshListView = (PullToRefreshListView) getView().findViewById(R.id.information_list);
        listView = refreshListView.getRefreshableView();
        TextView tvEmpty = (TextView) getView().findViewById(R.id.empty);
        tvEmpty.setOnClickListener(this);
        // The empty view also works as a retry button through onClick.
        refreshListView.setEmptyView(tvEmpty);

        setupList(refreshListView);
        Drawable drawable= getResources().getDrawable(R.drawable.list_selector_product);
        listView.setSelector(drawable);

        // Cached articles appear at once, and loadArticles replaces them when page 1 arrives.
        loadCachedArticles();
        loadArticles();
    }

    private void loadCachedArticles() {
        // Replaces the field with the stored list. refreshAdapter pushes it only when isNotEmpty
        // holds, so with no cache the adapter keeps its initial empty list.
        articles = ConfigStore.getInstance().get("article_cache_strategy",
                new TypeToken<List<Article>>() {
                }.getType());
        refreshAdapter();
    }

    /**
     * Mode.BOTH makes a pull-down reload from page 1 and a pull-up fetch the page held in pageNo.
     * For example, after page 1 loads pageNo is 2, so a pull-up requests page 2, and a reply with
     * data moves pageNo to 3.
     */
    protected void setupList(PullToRefreshListView refreshListView) {
        // Set a listener to be invoked when the list is refreshed.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                loadArticles();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadArticles();
            }
        });

        // Set listener to receive a notification when an item is clicked.
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = (Article) parent.getItemAtPosition(position);
                openArticle(article);
            }

        });

        refreshListView.setAdapter(adapter);
    }

    /**
     * Passes the article to the parent INFOFragment, which forwards it further; with any other
     * parent nothing happens.
     */
    public void openArticle(Article article) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof INFOFragment) {
            ((INFOFragment) parentFragment).forwardArticle(article);
        }
    }

    /**
     * Ends the pull indicator on both the response and the error path, so the list does not stay
     * in its refreshing state.
     */
    private void hideRefreshing() {
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * Sends pageNo, PAGE_SIZE and the session token. A null, failed or empty response only ends
     * the refresh, so pageNo stays the same and the same page is requested again on the next pull.
     */
    private void loadArticles() {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/news/strategyList"))
                .param("pageNo", pageNo)
                .param("pageSize", PAGE_SIZE)
                .param("token", UserSession.getInstance().getToken())
                .responseType(new TypeToken<ListResponse<Article>>() {
                }.getType())
                .responseListener(new Callbacks.ResponseListener<ListResponse<Article>>() {
                    @Override
                    public void onResponse(ListResponse<Article> response) {
                        hideRefreshing();
                        if (response != null && response.isSuccess() && response.hasData()) {
                            // Page 1 replaces the whole list, which drops any pages appended
                            // before, and it becomes the new cache.
                            if (pageNo == 1) {
                                ConfigStore.getInstance().put("article_cache_strategy",
                                        response.getData());
                                articles = response.getData();
                            } else {
                                appendArticles(response.getData());
                            }
                            refreshAdapter();
                            // pageNo advances only here, after the new data has been applied.
                            pageNo++;
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        hideRefreshing();
                    }
                })
                .build().tag(getSimpleName());
    }

    /**
     * Keeps only articles whose id is not already in the list, matching against the list as it was
     * before this batch. For example, with ids 1 to 10 loaded and a page holding 9 to 18, ids 9
     * and 10 are dropped and 11 to 18 are appended. The parameter shadows the field, which is why
     * this.articles is used.
     */
    private void appendArticles(List<Article> articles) {
        List<Article> tmpArticles = new ArrayList<>();
        for (int i = 0; i < articles.size(); i++) {
            Article article = articles.get(i);
            if (!containsArticle(article)) {
                tmpArticles.add(article);
            }
        }
        this.articles.addAll(tmpArticles);
    }

    /**
     * Linear scan by getId() compared with ==, so one append costs about list size times page size
     * comparisons.
     */
    private boolean containsArticle(Article article) {
        boolean contains = false;
        for (int i = 0; i < articles.size(); i++) {
            if (article.getId() == articles.get(i).getId()) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    private void refreshAdapter() {
        // isAdded skips the update when a response arrives after the fragment was detached. An
        // empty list never replaces what the adapter already shows.
        if (isAdded() && CollectionUtil.isNotEmpty(articles)) {
            adapter.setArticles(articles);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty:
                // Retries the load with the current pageNo.
                loadArticles();
                break;
        }
    }


    /**
     * Rows reuse views through ViewHolder, so every bind sets each field and covers both branches
     * of each visibility choice.
     */
    class ArticleAdapter extends BaseAdapter {
        private Context context;
        private List<Article> articles;
        /**
         * Header flags by position, recomputed on each bind and cleared whenever the list is
         * replaced.
         */
        HashMap<Integer, Boolean> dateHeaderFlags;

        public ArticleAdapter(Context context, List<Article> articles) {
            this.context = context;
            this.articles = articles;
            dateHeaderFlags = new HashMap<>();
        }

        public void setArticles(List<Article> articles) {
            this.articles = articles;
            dateHeaderFlags = new HashMap<>();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int i) {
            return articles.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so rows have no stable ids.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated once and its child views are cached in the tag; recycled rows
            // reuse them.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.row_information, viewGroup, false);
                viewHolder.createDateView = (TextView) view.findViewById(R.id.tv_create_date);
                viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.bannerView = (ImageView) view.findViewById(R.id.iv_banner_url);
                viewHolder.summaryView = (TextView) view.findViewById(R.id.tv_summary);
                viewHolder.tagsView = (TextView) view.findViewById(R.id.tv_tags);
                viewHolder.commentView = (TextView) view.findViewById(R.id.tv_comment);
                viewHolder.pageViewView = (TextView) view.findViewById(R.id.tv_page_view);
                viewHolder.yearDayView = (TextView) view.findViewById(R.id.tv_year_day);
                viewHolder.yearDayLayout = (LinearLayout) view.findViewById(R.id.lr_year_day);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            bindRow(viewHolder, i);
            return view;
        }

        private void bindRow(ViewHolder viewHolder, int position) {
            Article article = (Article) getItem(position);
            viewHolder.createDateView.setText(DateFormatter.formatDate(article.getCreateDate(), "HH:mm"));
            viewHolder.yearDayView.setText(DateFormatter.formatDate(article.getCreateDate(), "yyyy-MM-dd"));
            // A day header shows above the first row and above any row whose yyyy-MM-dd date
            // differs from the row before it. For example, if rows 2 and 3 fall on the same day,
            // row 3 hides the header; if they fall on different days, row 3 shows it.
            if (position != 0) {
                Article lastArticle = (Article) getItem(position - 1);
                if (!(DateFormatter.formatDate(article.getCreateDate(), "yyyy-MM-dd")
                        .equals(DateFormatter.formatDate(lastArticle.getCreateDate(), "yyyy-MM-dd")))) {
                    dateHeaderFlags.put(position, true);
                } else {
                    dateHeaderFlags.put(position, false);
                }
            } else {
                dateHeaderFlags.put(0, true);
            }
            if (dateHeaderFlags.get(position)) {
                viewHolder.yearDayLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.yearDayLayout.setVisibility(View.GONE);
            }

            viewHolder.titleView.setText(article.getTitle());
            // Without a banner URL the image is set to GONE, so a recycled row does not keep
            // showing the previous row's image.
            if (!TextUtils.isEmpty(article.getBannerUrl())) {
                viewHolder.bannerView.setVisibility(View.VISIBLE);
                Glide.with(context).load(article.getBannerUrl()).into(viewHolder.bannerView);
            } else {
                viewHolder.bannerView.setVisibility(View.GONE);
            }
            viewHolder.summaryView.setText(article.getSummary());
            viewHolder.summaryView.setTextColor(getResources().getColor(R.color.gray3));

            if (!TextUtils.isEmpty(article.getPlateName())) {
                viewHolder.tagsView.setVisibility(View.VISIBLE);
                viewHolder.tagsView.setText(joinPlates(article.getPlateName()));
            } else {
                // INVISIBLE keeps the tag line's space when the article has no plates.
                viewHolder.tagsView.setVisibility(View.INVISIBLE);
            }

            viewHolder.commentView.setText(
                    TextHelper.getFormattedString(mainActivity, R.string.comment,
                            article.getCmtCount()));
            // The comment count is always formatted but is shown only when the article allows
            // comments.
            if (article.allowedComment()) {
                viewHolder.commentView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.commentView.setVisibility(View.GONE);
            }

            viewHolder.pageViewView.setText(
                    TextHelper.getFormattedString(mainActivity, R.string.page_view,
                            article.getReadCount()));
        }

        /**
         * Turns a comma-separated plate list into one string separated by two spaces, so A,B,C
         * becomes A  B  C. Null or empty input gives an empty string, and split drops trailing
         * empty entries.
         */
        private String joinPlates(String plates) {
            String joinPlates = "";
            if (!TextUtils.isEmpty(plates)) {
                String[] plateArray = plates.split(",");
                if (plateArray.length > 0) {
                    joinPlates = plateArray[0];
                    for (int i = 1; i < plateArray.length; i++) {
                        joinPlates += "  " + plateArray[i];
                    }
                }
            }
            return joinPlates;
        }

        class ViewHolder {
            TextView createDateView;
            TextView titleView;
            ImageView bannerView;
            TextView summaryView;
            TextView tagsView;
            TextView commentView;
            TextView pageViewView;
            TextView yearDayView;
            LinearLayout yearDayLayout;

            /**
             * Private, so holders can only be created from inside the enclosing class.
             */
            private ViewHolder() {
            }
        }

    }
}
