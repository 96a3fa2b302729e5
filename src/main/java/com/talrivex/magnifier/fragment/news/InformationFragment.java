/*
 * Shows a paged list of news articles. It first displays a cached copy of page one, then fetches
 * from the server; pulling down reloads page one and pulling up loads the next page.
 * requestNewsList feeds onResponse, which either replaces the list and cache (page one) or appends
 * unseen items, then hands the list to ArticleAdapter, which picks one of three row layouts per
 * article. After each page-one load the newest id is compared with the previous load's, and a
 * message to the Handler shows a new-items banner that hides itself two seconds later. pageNo,
 * lastArticleId and topArticleId are shared by the request callback, the refresh listeners and the
 * row binding.
 */
package com.talrivex.magnifier.fragment.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.talrivex.magnifier.activity.news.NewsDetailsActivity2;
import com.talrivex.magnifier.fragment.BaseMainFragment;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.information.Article;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.CollectionUtil;
import unnamed.ConfigStore;
import unnamed.DateFormatter;
import unnamed.LogUtil;
import unnamed.RequestBuilder;
import unnamed.TextHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class InformationFragment extends BaseMainFragment implements View.OnClickListener {

    /**
     * Page length sent to the server, and also the cap on the count shown in the new-items banner.
     */
    private final static int PAGE_SIZE = 10;

    private ListView listView;
    private ArticleAdapter adapter;

    private PullToRefreshListView refreshList;

    /**
     * Newest article id seen by the previous page-one load. 0 means none yet, which makes the next
     * page-one load post -1 so that no banner shows.
     */
    private Long lastArticleId = 0L;

    private List<Article> articles;
    /**
     * Next page to request. It is set to 1 on create and on pull-down and incremented after each
     * response that carries data, so after the first load a pull-up asks for page 2.
     */
    private int pageNo;
    private TextView refreshTipView;

    private String refreshNumKey = "refresh_num";
    private String articleIdKey = "ArticleId";
    private final int hideTipWhat = 1;
    private final int showTipWhat = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageNo = 1;

        // The adapter starts on an empty list; the cached and fetched lists later replace it
        // through refreshAdapter.
        articles = new ArrayList<>();
        adapter = new ArticleAdapter(getActivity(), articles);
        refreshTipView = (TextView) getView().findViewById(R.id.tv_refresh_message);
        refreshList = (PullToRefreshListView) getView().findViewById(R.id.information_list);
        // The inner ListView gets the row selector, while the pull-to-refresh wrapper holds the
        // listeners and adapter.
        listView = refreshList.getRefreshableView();

        TextView emptyView = (TextView) getView().findViewById(R.id.empty);
        emptyView.setOnClickListener(this);
        // The empty view doubles as a retry button, handled in onClick.
        refreshList.setEmptyView(emptyView);
        setupListView(refreshList);

        // The banner container must be found before requestNewsList runs, because the Handler
        // shows and hides it when the response arrives.
        refreshHeadView = (LinearLayout) getView().findViewById(R.id.news_refresh_headview);
        Drawable drawable = getResources().getDrawable(R.drawable.list_selector_product);
        listView.setSelector(drawable);

        // Shows the cached page first, then asks the server for a fresh page one.
        onCloseAll();
        requestNewsList();
    }

    private void onCloseAll() {
        // Replaces the list with whatever the last page-one response stored under "article_cache";
        // refreshAdapter then decides whether the adapter receives it.
        articles = (List<Article>) ConfigStore.getInstance().get("article_cache", new TypeToken<List<Article>>() {
        }.getType());
        refreshAdapter();

    }

    protected void setupListView(PullToRefreshListView pullToRefreshList) {
        // BOTH enables pull-down at the top and pull-up at the bottom, each mapped to one of the
        // callbacks below.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the response replace the list and recompute the new-items
                // count instead of appending.
                pageNo = 1;
                requestNewsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the current pageNo, which the last response with data already moved past
                // the loaded page.
                requestNewsList();
            }
        });
        pullToRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int index, long id) {

                // The AdapterView's own lookup is used, so the position is mapped through whatever
                // adapter the list holds.
                Article article = (Article) listView.getItemAtPosition(index);
                // The article is marked read before the redraw, so its row is rebound with the
                // read colors by the bind methods.
                UserSession.getInstance().markRead((long) article.getId());
                adapter.notifyDataSetChanged();
                openArticle(article);
            }
        });
        pullToRefreshList.setAdapter(adapter);
    }

    public void openArticle(Article article) {
        Fragment parent = getParentFragment();
        // When nested in an INFOFragment, the article is handed to the parent; otherwise the
        // details activity is started directly.
        if (parent instanceof INFOFragment) {
            ((INFOFragment) parent).forwardArticle(article);
        } else {
            NewsDetailsActivity2.start(getActivity(), article);
        }
    }

    private void stopRefresh() {
        // Guards against a callback arriving before onActivityCreated has bound the list.
        if (refreshList != null)
            refreshList.onRefreshComplete();
    }

    /**
     * Fetches page pageNo of PAGE_SIZE items with the session token, parses the reply as a
     * ListResponse of Article, and queues it under the fragment's simple name. A null or
     * unsuccessful response only stops the refresh spinner.
     */
    private void requestNewsList() {
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/news/newsList"))
                .addParam("pageNo", pageNo)
                .addParam("pageSize", PAGE_SIZE)
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .setType(new TypeToken<ListResponse<Article>>() {
                }.getType())
                .setListener(new Callbacks.ResponseListener<ListResponse<Article>>() {
                    @Override
                    public void onResponse(ListResponse<Article> response) {

                        // The spinner is stopped first so that it ends on every response,
                        // including ones that bring no data.
                        stopRefresh();

                        if (response != null && response.isSuccess()) {
                            if (response.hasData()) {


                                if (pageNo == 1) {

                                    // Only page one is cached, so the next start shows the latest
                                    // first page before the network answers.
                                    ConfigStore.getInstance().put("article_cache", response.getData());

                                    articles = response.getData();//文章列表
                                    // Records the first article's id whether or not it is pinned;
                                    // the bind methods show the top tag only for a pinned article
                                    // with this id.
                                    topArticleId = articles.get(0).getId();//置顶新闻的id

                                    Long articleId;
                                    Long refreshNum;
                                    // Picks the id that stands for the newest article. Example
                                    // with an unpinned first item: the previous load saw 100 and
                                    // this one starts with 105, so refreshNum is 105 - 100 = 5 and
                                    // the banner reports 5.
                                    if (articles.get(0).getTop() == 0) {
                                        articleId = articles.get(0).getId();

                                        if (lastArticleId == 0) {
                                            refreshNum = -1L;
                                        } else {
                                            refreshNum = articleId - lastArticleId;
                                        }

                                    } else {
                                        // The first item is pinned here, so whichever of the first
                                        // two ids is larger counts as the newest. A page with a
                                        // single article uses that article.
                                        if (articles.size() < 2 || topArticleId > articles.get(1).getId()) {
                                            articleId = articles.get(0).getId();
                                        } else {
                                            // Example: the pinned first id is 90 and the second id
                                            // is 120, so 120 stands for the newest. With a
                                            // previous id of 100, refreshNum is 20, which the
                                            // Handler caps and reports as 10.
                                            articleId = articles.get(1).getId();
                                        }
                                        refreshNum = lastArticleId == 0 ? -1L : articleId - lastArticleId;
                                    }

                                    // The message is built here but shown by the Handler, which
                                    // ignores -1, shows the no-new-items text for 0, and shows a
                                    // count otherwise.
                                    Message msg = Message.obtain();
                                    Bundle data = new Bundle();
                                    data.putLong(refreshNumKey, refreshNum);
                                    msg.setData(data);
                                    msg.what = showTipWhat;
                                    handler.sendMessage(msg);
                                    // Stored only after the difference is taken, so refreshNum
                                    // always uses the previous load's id.
                                    lastArticleId = articleId;
                                } else {
                                    // Later pages are merged rather than replacing the list, so
                                    // rows already shown stay in place.
                                    appendArticles(response.getData());
                                }
                                refreshAdapter();
                                // Advances only when data arrived. An empty page leaves pageNo
                                // unchanged, so the next pull-up asks for the same page again.
                                pageNo++;
                            } else {

                                //显示头的刷新
                                Message msg = Message.obtain();
                                // A successful response without data posts 0, which shows the
                                // no-new-items text; this also happens on a pull-up past the last
                                // page.
                                Bundle data = new Bundle();
                                data.putLong(refreshNumKey, 0);
                                msg.setData(data);
                                msg.what = showTipWhat;
                                handler.sendMessage(msg);

                            }
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The base listener handles the error first, then the spinner is stopped
                        // so the list can be pulled again.
                        super.onErrorResponse(error);
                        stopRefresh();
                    }
                })
                .build()
                .enqueue(getSimpleName());
    }

    /**
     * Keeps the incoming items whose id is not already in the list, in server order, and appends
     * them in one step. Each item is checked only against the existing list, not against other
     * items of the same page.
     */
    private void appendArticles(List<Article> more) {
        List<Article> temp = new ArrayList<>();
        for (int i = 0; i < more.size(); i++) {
            Article item = more.get(i);
            if (!containsArticle(item)) {
                temp.add(item);
            }
        }
        articles.addAll(temp);
    }

    /**
     * Linear scan by id that stops at the first match; an empty list gives false.
     */
    private boolean containsArticle(Article article) {
        boolean found = false;
        for (int i = 0; i < articles.size(); i++) {
            if (article.getId() == articles.get(i).getId()) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void refreshAdapter() {
        // isAdded keeps a detached fragment from touching the adapter. The current list reference
        // is passed each time because articles is reassigned by page-one loads and by the cache
        // read.
        if (isAdded() && CollectionUtil.isNotEmpty(articles)) {
            adapter.setArticles(articles);

        }
    }

    /**
     * Renders articles in three layouts chosen by getPicFlag: 0 is text only, 1 is a small image
     * beside text, and 2 is a large image. Each row keeps its looked-up views in a ViewHolder
     * stored as the row's tag.
     */
    class ArticleAdapter extends BaseAdapter {

        private Context context;
        /**
         * Holds the list reference the fragment passes in, so items that appendArticles adds to
         * that same list appear after the next notify.
         */
        private List<Article> articles;

        private final int TYPE_TEXT = 0;
        private final int TYPE_LEFT_IMAGE = 1;
        private final int TYPE_LARGE_IMAGE = 2;

        public ArticleAdapter(Context context, List<Article> articles) {
            this.context = context;
            this.articles = articles;
        }

        public void setArticles(List<Article> articles) {
            // Swapping the reference alone would not redraw, so the list is told to rebind.
            this.articles = articles;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int position) {
            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three layouts are inflated, but BaseAdapter's default getItemViewType reports every
            // row as type 0. A recycled row can therefore come from another layout, which getView
            // checks for.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder holder = null;
            Article article = (Article) getItem(position);
            int picFlag = article.getPicFlag();
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                // A recycled row built for a different layout is dropped by clearing the holder,
                // so a fresh row of the right layout is inflated below.
                if (picFlag != holder.viewType) {
                    holder = null;
                }

            }

            // Each branch fills only the view fields of its own layout; the other fields of the
            // holder stay null.
            if (holder == null) {
                holder = new ViewHolder();
                if (picFlag == TYPE_TEXT) {
                    view = LayoutInflater.from(context).inflate(R.layout.layout_news_text_item, null);
                    holder.textTitle = (TextView) view.findViewById(R.id.tv_title);
                    holder.textSummary = (TextView) view.findViewById(R.id.tv_summary);
                    holder.textTags = (TextView) view.findViewById(R.id.tv_tags);
                    holder.textComment = (TextView) view.findViewById(R.id.tv_comment);
                    holder.textPageView = (TextView) view.findViewById(R.id.tv_page_view);
                    holder.textSource = (TextView) view.findViewById(R.id.tv_source);

                    holder.viewType = picFlag;
                }

                if (picFlag == TYPE_LEFT_IMAGE) {
                    view = LayoutInflater.from(context).inflate(R.layout.layout_news_leftimage_item, null);

                    holder.leftTitle = (TextView) view.findViewById(R.id.tv_title);
                    holder.leftBanner = (ImageView) view.findViewById(R.id.iv_banner_url);
                    holder.leftSummary = (TextView) view.findViewById(R.id.tv_summary);
                    holder.leftTags = (TextView) view.findViewById(R.id.tv_tags);
                    holder.leftComment = (TextView) view.findViewById(R.id.tv_comment);
                    holder.leftPageView = (TextView) view.findViewById(R.id.tv_page_view);
                    holder.leftSource = (TextView) view.findViewById(R.id.tv_source);

                    holder.viewType = picFlag;
                }

                if (picFlag == TYPE_LARGE_IMAGE) {
                    view = LayoutInflater.from(context).inflate(R.layout.layout_news_largeimage_item, null);

                    holder.largeTitle = (TextView) view.findViewById(R.id.tv_title);
                    holder.largeBanner = (ImageView) view.findViewById(R.id.iv_banner_url);
                    holder.largeTags = (TextView) view.findViewById(R.id.tv_tags);
                    holder.largeComment = (TextView) view.findViewById(R.id.tv_comment);
                    holder.largePageView = (TextView) view.findViewById(R.id.tv_page_view);
                    holder.largeSource = (TextView) view.findViewById(R.id.tv_source);

                    holder.viewType = picFlag;
                }

                // The tag lets a later call reuse this row and its looked-up views.
                view.setTag(holder);
            }

            // Binding runs on every call, fresh or recycled, so each bind method must also reset
            // any field that an article lacks.
            switch (picFlag) {
                case TYPE_TEXT:
                    bindTextItem(holder, article);
                    break;
                case TYPE_LEFT_IMAGE:
                    bindLeftImageItem(holder, article);
                    break;
                case TYPE_LARGE_IMAGE:
                    bindLargeImageItem(holder, article);
                    break;
                default:
                    break;
            }

            return view;
        }


        private void bindTextItem(ViewHolder holder, Article article) {
            String tmpTitle = article.getTitle();
            // Titles of 20 or more characters keep the first 20 plus "...". A title of exactly 20
            // characters also gains "...", while one of 19 characters stays whole.
            if (tmpTitle.length() >= 20) {
                tmpTitle = tmpTitle.substring(0, 20) + "...";
            }
            holder.textTitle.setText(tmpTitle);

            // Read articles get the muted info_comment color on title and summary. Both branches
            // set colors because the row may be recycled from an article with the other state.
            if (UserSession.getInstance().isRead(Long.valueOf(article.getId()))) {
                holder.textSummary.setTextColor(getResources().getColor(R.color.info_comment));
                holder.textTitle.setTextColor(getResources().getColor(R.color.info_comment));
            } else {
                holder.textSummary.setTextColor(getResources().getColor(R.color.info_summary));
                holder.textTitle.setTextColor(getResources().getColor(R.color.blue_main2));
            }

            if (!TextUtils.isEmpty(article.getSummary())) {
                String tmpSummary = article.getSummary();
                // Summaries of 50 or more characters keep only the first 50 plus "...". An empty
                // summary clears the recycled text.
                if (tmpSummary.length() >= 50) {
                    tmpSummary = tmpSummary.substring(0, 50) + "...";
                }
                holder.textSummary.setText(tmpSummary);
            } else {
                holder.textSummary.setText("");
            }

            // A hot tag shows only while getHotEndTime is non-empty and DateFormatter.isNotExpired
            // accepts it; otherwise the tag is hidden.
            if (article.getHot() == 1) {
                if (!TextUtils.isEmpty(article.getHotEndTime()) && DateFormatter.isNotExpired(article.getHotEndTime())) {
                    holder.textTags.setVisibility(View.VISIBLE);
                    holder.textTags.setText(R.string.information_hot);
                } else {
                    holder.textTags.setVisibility(View.GONE);
                }
            }
            // This check runs after the hot check, so a pinned article shows the top tag. A hot
            // article that is not the current pinned one keeps the tag the hot check set.
            if (article.getTop() == 1 && topArticleId == article.getId()) {
                holder.textTags.setVisibility(View.VISIBLE);
                holder.textTags.setText(R.string.information_top);
            } else if (article.getHot() != 1) {
                holder.textTags.setVisibility(View.GONE);
            }

            // An empty source name clears the recycled text.
            if (!TextUtils.isEmpty(article.getOutSourceName())) {
                holder.textSource.setText(article.getOutSourceName());
            } else {
                holder.textSource.setText("");
            }
            // The count text is always set, but it is shown only when comments are allowed and the
            // count is nonzero.
            holder.textComment.setText("" + article.getCmtCount());
            if (article.allowedComment() && article.getCmtCount() != 0) {
                holder.textComment.setVisibility(View.VISIBLE);
            } else {
                holder.textComment.setVisibility(View.GONE);
            }
            holder.textPageView.setText("" + article.getReadCount());
            // A zero read count hides the view rather than showing "0".
            if (article.getReadCount() != 0) {
                holder.textPageView.setVisibility(View.VISIBLE);
            } else {
                holder.textPageView.setVisibility(View.GONE);
            }
        }

        /**
         * Works like bindTextItem, except the title is not shortened, the summary is cut at 25
         * characters, and a banner image is loaded.
         */
        private void bindLeftImageItem(ViewHolder holder, Article article) {
            holder.leftTitle.setText(article.getTitle());
            if (UserSession.getInstance().isRead(Long.valueOf(article.getId()))) {
                holder.leftSummary.setTextColor(getResources().getColor(R.color.info_comment));
                holder.leftTitle.setTextColor(getResources().getColor(R.color.info_comment));
            } else {
                holder.leftSummary.setTextColor(getResources().getColor(R.color.info_summary));
                holder.leftTitle.setTextColor(getResources().getColor(R.color.blue_main2));
            }
            // A non-empty URL is loaded with Glide into the row's image view. An empty URL hides
            // the image, so a recycled row does not leave the previous picture visible.
            if (!TextUtils.isEmpty(article.getBannerUrl())) {
                holder.leftBanner.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(article.getBannerUrl())
                        .into(holder.leftBanner);
            } else {
                holder.leftBanner.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(article.getSummary())) {
                String tmpSummary = article.getSummary();
                // Example: a 30-character summary shows its first 25 characters followed by "...".
                if (tmpSummary.length() >= 25) {
                    tmpSummary = tmpSummary.substring(0, 25) + "...";
                }
                holder.leftSummary.setText(tmpSummary);
            } else {
                holder.leftSummary.setText("");
            }

            if (article.getHot() == 1) {
                if (!TextUtils.isEmpty(article.getHotEndTime()) && DateFormatter.isNotExpired(article.getHotEndTime())) {
                    holder.leftTags.setVisibility(View.VISIBLE);
                    holder.leftTags.setText(R.string.information_hot);
                } else {
                    holder.leftTags.setVisibility(View.GONE);
                }
            }
            // As in bindTextItem, the top check runs last and takes precedence over the hot tag.
            if (article.getTop() == 1 && topArticleId == article.getId()) {
                holder.leftTags.setVisibility(View.VISIBLE);
                holder.leftTags.setText(R.string.information_top);
            } else if (article.getHot() != 1) {
                holder.leftTags.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(article.getOutSourceName())) {
                holder.leftSource.setText(article.getOutSourceName());
            } else {
                holder.leftSource.setText("");
            }
            holder.leftComment.setText("" + article.getCmtCount());
            LogUtil.error("---------------------" + article.getCmtCount());
            if (article.allowedComment() && article.getCmtCount() != 0) {
                holder.leftComment.setVisibility(View.VISIBLE);
            } else {
                holder.leftComment.setVisibility(View.GONE);
            }
            holder.leftPageView.setText("" + article.getReadCount());
            if (article.getReadCount() != 0) {
                holder.leftPageView.setVisibility(View.VISIBLE);
            } else {
                holder.leftPageView.setVisibility(View.GONE);
            }
        }

        /**
         * Large-image rows have no summary, so only the title color changes for read articles. The
         * title is cut at 20 characters, as in text rows.
         */
        private void bindLargeImageItem(ViewHolder holder, Article article) {
            String tmpTitle = article.getTitle();
            if (tmpTitle.length() >= 20) {
                tmpTitle = tmpTitle.substring(0, 20) + "...";
            }
            holder.largeTitle.setText(tmpTitle);
            if (UserSession.getInstance().isRead(Long.valueOf(article.getId()))) {
                holder.largeTitle.setTextColor(getResources().getColor(R.color.info_comment));
            } else {
                holder.largeTitle.setTextColor(getResources().getColor(R.color.blue_main2));
            }
            if (!TextUtils.isEmpty(article.getBannerUrl())) {
                holder.largeBanner.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(article.getBannerUrl())
                        .into(holder.largeBanner);
            } else {
                holder.largeBanner.setVisibility(View.GONE);
            }

            if (article.getHot() == 1) {
                if (!TextUtils.isEmpty(article.getHotEndTime()) && DateFormatter.isNotExpired(article.getHotEndTime())) {
                    holder.largeTags.setVisibility(View.VISIBLE);
                    holder.largeTags.setText(R.string.information_hot);
                } else {
                    holder.largeTags.setVisibility(View.GONE);
                }
            }
            // As in bindTextItem, the top check runs last and takes precedence over the hot tag.
            if (article.getTop() == 1 && topArticleId == article.getId()) {
                holder.largeTags.setVisibility(View.VISIBLE);
                holder.largeTags.setText(R.string.information_top);
            } else if (article.getHot() != 1) {
                holder.largeTags.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(article.getOutSourceName())) {
                holder.largeSource.setText(article.getOutSourceName());
            } else {
                holder.largeSource.setText("");
            }
            holder.largeComment.setText("" + article.getCmtCount());
            if (article.allowedComment() && article.getCmtCount() != 0) {
                holder.largeComment.setVisibility(View.VISIBLE);
            } else {
                holder.largeComment.setVisibility(View.GONE);
            }
            holder.largePageView.setText("" + article.getReadCount());
            if (article.getReadCount() != 0) {
                holder.largePageView.setVisibility(View.VISIBLE);
            } else {
                holder.largePageView.setVisibility(View.GONE);
            }
        }

        class ViewHolder {

            TextView textTitle;
            TextView textSummary;
            TextView textTags;
            TextView textComment;
            TextView textPageView;
            TextView textSource;

            TextView leftTitle;
            ImageView leftBanner;
            TextView leftSummary;
            TextView leftTags;
            TextView leftComment;
            TextView leftPageView;
            TextView leftSource;

            TextView largeTitle;
            ImageView largeBanner;
            TextView largeTags;
            TextView largeComment;
            TextView largePageView;
            TextView largeSource;

            int viewType;

            private ViewHolder() {
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The empty view is the only registered click target here; tapping it retries the request
        // with the current pageNo.
        switch (v.getId()) {
            case R.id.empty:
                requestNewsList();
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including a delayed hide, so the handler does not reach views
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }


    private LinearLayout refreshHeadView;
    /**
     * Id of the first article from the last page-one response; it stays 0 until such a response
     * arrives.
     */
    private Long topArticleId = 0L;

    private String permitCommentStatusKey = "PermitComment_status";

    /**
     * Shows and hides the new-items banner. showTipWhat messages land in the default branch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case hideTipWhat:
                    // The hidden state is both GONE and fully transparent; the show branch
                    // restores 0.9 alpha.
                    refreshHeadView.setVisibility(View.GONE);
                    refreshHeadView.setAlpha(0);
                    break;
                default:
                    Bundle data = msg.getData();
                    Long refreshNum = data.getLong(refreshNumKey);
                    // -1 marks the first page-one load of this fragment instance, where there is
                    // nothing to compare against, so no banner appears.
                    if (refreshNum == -1) {
                        return;
                    }

                    refreshHeadView.setVisibility(View.VISIBLE);
                    refreshHeadView.setAlpha(0.9f);

                    if (refreshNum == 0) {
                        refreshTipView.setText(R.string.information_donot_have_refesh);
                    } else {
                        // Counts above PAGE_SIZE are shown as PAGE_SIZE, so a difference of 25
                        // reports 10.
                        if (refreshNum > PAGE_SIZE) {
                            refreshTipView.setText(TextHelper.getFormattedString(getActivity(), R.string.information_new_refesh, PAGE_SIZE));
                        } else {
                            refreshTipView.setText(TextHelper.getFormattedString(getActivity(), R.string.information_new_refesh, refreshNum));
                        }
                    }

                    // Each banner shown schedules its own hide 2000 ms later. A second show within
                    // that time leaves the earlier hide pending, so that hide fires first.
                    Message hideMessage = Message.obtain();
                    hideMessage.what = hideTipWhat;
                    handler.sendMessageDelayed(hideMessage, 2000);
                    break;
            }

        }
    };

}
