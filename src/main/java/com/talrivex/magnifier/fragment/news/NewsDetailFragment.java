/*
 * Shows one news article in a fragment: the header fields, an optional banner, a body split into
 * text and image views, and a paged comment list whose rows hold nested reply lists. The Article
 * passed through newInstance supplies the id and the comment permission. onCreateView builds the
 * views and requests the detail and the first comment page, and onResume requests page one again.
 * The detail response goes through parseContentImages, which fills contentModes and imageList, and
 * then showArticleDetails, which renders them. Comment pages flow through loadComments into the
 * shared comments list, which CommentAdapter displays and replyToComment reads by row position.
 */
package com.talrivex.magnifier.fragment.news;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.news.CommentReplyActivity;
import com.talrivex.magnifier.activity.news.ShowImageActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.fragment.NewsHomeFragment;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.information.Article;
import com.talrivex.magnifier.model.newmodel.information.ArticleComment;
import com.talrivex.magnifier.model.newmodel.information.ArticleDetails;
import com.talrivex.magnifier.model.newmodel.information.CommentReplay;
import com.talrivex.magnifier.model.newmodel.information.CommentReplyListModel;
import com.talrivex.magnifier.model.newmodel.information.CommentReplyModel;
import com.talrivex.magnifier.model.newmodel.information.DetailContentMode;
import com.talrivex.magnifier.model.newmodel.information.ImageListMode;
import com.talrivex.magnifier.swipe.SwipeBackLayout;
import com.talrivex.magnifier.utils.ShareUtil;
import com.talrivex.magnifier.view.CircleImageView;
import com.talrivex.magnifier.view.ListViewForScrollView;
import com.talrivex.magnifier.view.MyTextView;
import com.talrivex.magnifier.view.NoScrollListView;
import com.tencent.open.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.ClickGuard;
import unnamed.DateFormatter;
import unnamed.DisplayUtil;
import unnamed.GsonHelper;
import unnamed.InputViewUtil;
import unnamed.RequestBuilder;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UnicodeUtil;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * Implements View.OnClickListener itself, so one onClick switch keyed by view id handles the back,
 * comment entry, comment bar, share and banner taps registered in initViews.
 */
public class NewsDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values of DetailContentMode.type set by parseContentImages and switched on in renderContent:
     * 0 builds a text view and 1 builds an image view.
     */
    private static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 0;

    /**
     * Number of comments asked for in each request to the comment endpoint.
     */
    private static final int PAGE_SIZE = 10;
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_NONE = -1;
    /**
     * Marker passed to replyToComment for "no comment row" or "no reply row"; two NO_POSITION
     * values start a new top-level comment.
     */
    public static final int NO_POSITION = -1;

    /**
     * Gallery list handed to ShowImageActivity. When a banner exists it is entry 0 and the body
     * images follow in document order, which is why image clicks shift their index by one when
     * hasBanner is set.
     */
    private ArrayList<ImageListMode> imageList = new ArrayList<>();
    /**
     * Body segments in reading order, filled by parseContentImages and turned into views by
     * renderContent.
     */
    private ArrayList<DetailContentMode> contentModes = new ArrayList<>();
    private boolean hasBanner = false;
    private PullToRefreshScrollView refreshLayout;
    private ListViewForScrollView commentListView;
    /**
     * Page number the next comment request will ask for. It is reset to 1 for a fresh load and
     * advanced only after a page that returned comments.
     */
    private int pageNo;

    /**
     * Shared with CommentAdapter and read by replyToComment. Page one replaces this reference, and
     * later pages append to it.
     */
    private List<CommentReplyListModel> comments;

    private CommentAdapter commentAdapter;

    private SwipeBackLayout swipeBackLayout;
    private View topBarLayout;
    /**
     * showingTop alternates on each tap of the comment bar, taking its new value from initialTop
     * or initialBottom, neither of which changes anywhere here.
     */
    private boolean showingTop = false;//浏览标志
    private boolean initialTop = false; //底部---顶部标志
    private boolean initialBottom = true;//顶部---底部标志
    /**
     * Intent extra keys for the image list and the start index passed to ShowImageActivity.
     */
    private String imgListKey = "mImgList";
    private String positionKey = "position";
    private String articleIdKey = "ArticleId";
    private TextView titleView;
    private TextView dateView;
    private TextView sourceView;
    private TextView pageViewCountView;
    private TextView emptyView;
    private LinearLayout contentLayout;
    private ImageView bannerView;
    private TextView commentEntryView;
    private String articleId;
    private ScrollView scrollView;
    private LinearLayout commentLayout;
    private ImageView shareIcon;
    private ImageView backIcon;
    private FrameLayout commentBarLayout;
    private ImageView commentIcon;
    private TextView commentCountView;
    private View splitLine;
    /**
     * Holds the article's comment permission as a string. replyToComment only allows commenting
     * when it equals "1", so the initial text, which stays when no arguments were given, blocks
     * commenting.
     */
    private String permitCommentFlag = "PermitComment_status";
    /**
     * Extra distance added to the bottom-scroll target in scrollToBottomTask: screen height minus
     * 110dp, computed in initViews.
     */
    private int scrollOffset;
    /**
     * Mode flag of each comment row's reply list, keyed by the row's position in the comment list
     * rather than by comment id, so a flag stays with the index if the list order changes.
     * bindComment reads a missing key as true.
     */
    private Map<Integer, Boolean> replyExpandedStates = new HashMap<>();
    private ArticleDetails articleDetails;
    /**
     * Total comment count from the server. It is taken only from page-one responses that carried
     * comments and is shown on the comment bar when above zero.
     */
    private int commentTotal = 0;//评论总数
    private Article article;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param article article
     * @return A new instance of fragment NewsDetailFragment.
     */
    public static NewsDetailFragment newInstance(Article article) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("article", article);
        fragment.setArguments(args);
        return fragment;
    }

    public NewsDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The cast assumes the bundle holds an Article under "article", as newInstance stores
            // it. The id and permission become strings, for the request parameter and for the "1"
            // comparison in replyToComment.
            article = (Article) getArguments().getSerializable("article");
            articleId = article.getId()+"";
            permitCommentFlag = article.getPermitComment()+"";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both requests start before the view is returned; their listeners check isAdded before
        // touching views.
        View root = inflater.inflate(R.layout.activity_news_details, container, false);
        initViews(root);
        loadArticleDetail();
        loadComments();
        return root;
    }

    /**
     * 自动刷新评论数据
     */
    public void refreshCommentList() {
        // Called after a nested reply list changes size, so the outer list redraws its rows and
        // its full height is recalculated for the enclosing scroll view.
        commentAdapter.notifyDataSetChanged();
        InputViewUtil.setListViewHeight(commentListView);
    }

    private void initViews(View root) {
        // Comment state starts over here, with page 1 and an empty list that the adapter below is
        // bound to.
        pageNo = 1;
        comments = new ArrayList<>();
        refreshLayout = (PullToRefreshScrollView) root.findViewById(R.id.sc_info_comment);
        commentListView = (ListViewForScrollView) root.findViewById(R.id.lv_news_commit);
        commentEntryView = (TextView) root.findViewById(R.id.et_comment);
        commentIcon = (ImageView) root.findViewById(R.id.ig_cmtrep_cmt);
        backIcon = (ImageView) root.findViewById(R.id.ig_back);
        commentBarLayout = (FrameLayout) root.findViewById(R.id.fl_cmtrep_cmt);
        commentCountView = (TextView) root.findViewById(R.id.tv_cmtrep_cmt);
        shareIcon = (ImageView) root.findViewById(R.id.ig_cmtrep_share);
        emptyView = (TextView) root.findViewById(R.id.tv_empty);
        splitLine = root.findViewById(R.id.split_line);
        commentLayout = (LinearLayout) root.findViewById(R.id.lr_info_comment);
        // The scrolling container is the inner ScrollView of the pull-to-refresh wrapper. Both the
        // bottom-scroll task and the top scroll on the comment bar act on it.
        scrollView = refreshLayout.getRefreshableView();
        scrollView.smoothScrollTo(0, 0);
        topBarLayout = root.findViewById(R.id.top_bar_layout);
        titleView = (TextView) root.findViewById(R.id.tv_title);
        dateView = (TextView) root.findViewById(R.id.tv_data);
        sourceView = (TextView) root.findViewById(R.id.tv_source);
        pageViewCountView = (TextView) root.findViewById(R.id.tv_page_view);
        contentLayout = (LinearLayout) root.findViewById(R.id.lr_content);
        bannerView = (ImageView) root.findViewById(R.id.ig_banner);
        // Example: a 1920px screen at density 3 gives 1920 - 330 = 1590 as the offset.
        scrollOffset = DisplayUtil.getScreenHeight() - (int) DisplayUtil.dpToPx(110);
        commentAdapter = new CommentAdapter(getActivity(), comments);
        commentListView.setAdapter(commentAdapter);
        // The comment list sits inside a scroll view, so its height is set explicitly from its
        // rows here and after every data change.
        InputViewUtil.setListViewHeight(commentListView);

        commentEntryView.setOnClickListener(this);
        commentBarLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        bannerView.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        initListeners(refreshLayout);

    }

    /**
     * Ends the pull-to-refresh indicator. Both comment listeners call it first, before the isAdded
     * check, so the indicator stops even when the response is then ignored.
     */
    private void finishRefresh() {
        if (commentListView != null) {
            refreshLayout.onRefreshComplete();
        }
    }

    /**
     * Fills the header from the detail model, loads and sizes the banner, and renders the body
     * from contentModes, which the detail listener fills just before calling this.
     */
    public void showArticleDetails(final ArticleDetails details) {
        this.articleDetails = details;
        if (details.getTitle() != null)
            titleView.setText(details.getTitle());
        if (details.getCreateDate() != null)
            dateView.setText(DateFormatter.format(details.getCreateDate(), "yyyy-MM-dd HH:mm"));
        // Without a source name, the source line shows the date instead and the date line becomes
        // invisible, keeping its space so the layout does not shift.
        if (!Util.isEmpty(details.getOutSourceName())) {
            sourceView.setText("来源：" + details.getOutSourceName());
        } else {
            sourceView.setText(DateFormatter.format(details.getCreateDate(), "yyyy-MM-dd HH:mm"));
            dateView.setVisibility(View.INVISIBLE);
        }

        // A negative read count leaves the page-view text as the layout defines it.
        if (details.getReadCount() >= 0)
            pageViewCountView.setText(TextHelper.getFormattedString(getActivity(), R.string.page_viewed, details.getReadCount()));


        if (details.getBannerUrl() != null && details.getBannerUrl().length() > 0) {
            Glide.with(this).load(details.getBannerUrl()).into(new ImageViewTarget<GlideDrawable>(bannerView) {
                @Override
                protected void setResource(GlideDrawable resource) {
                    this.setDrawable(resource);
                }

                protected void setDrawable(GlideDrawable drawable) {
                    // Scales the view height to the image's aspect ratio at the view's current
                    // width; adding 0.00 forces floating-point division. Example: an 800x400 image
                    // in a 1080px-wide view gives 0.5 and a height of 540.
                    double h = (drawable.getIntrinsicHeight() + 0.00) / (drawable.getIntrinsicWidth());
                    bannerView.getLayoutParams().height = (int) ((bannerView.getWidth()) * (h));
                    bannerView.setLayoutParams(bannerView.getLayoutParams());
                    bannerView.setImageDrawable(drawable);
                }

            });
        } else
            bannerView.setVisibility(View.GONE);
        // renderContent reads contentModes, not details, so this null check only decides whether
        // to render.
        if (details.getContent() != null)
            renderContent();
    }

    /**
     * Pulling down restarts the comment list at page 1. Pulling up asks for the page in pageNo,
     * which the last non-empty page already advanced.
     */
    protected void initListeners(PullToRefreshScrollView scrollLayout) {
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageNo = 1;
                loadComments();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                loadComments();
            }
        });
        // Tapping a comment row opens a reply to that comment itself, not to one of its replies.
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                replyToComment(position, NO_POSITION);
            }
        });
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * Appends one view per segment to contentLayout in order. Image views are collected in
     * imageViews so a click can find its own index among them.
     */
    private void renderContent() {
        int len = contentModes.size();
        final List<ImageView> imageViews = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            switch (contentModes.get(i).type) {
                case TYPE_TEXT:
                    MyTextView textView = new MyTextView(getActivity());
                    // Adds 3.4px of extra line spacing plus a 1.2 multiplier; the text size is
                    // 16sp.
                    textView.setLineSpacing(3.4f, 1.2f);
                    textView.setTextSize(16);
                    textView.setTextColor(getResources().getColor(R.color.black_item_pressed));
                    // Segments are HTML fragments cut from the article body, so they are rendered
                    // through Html.fromHtml.
                    textView.setText(Html.fromHtml(contentModes.get(i).message));
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textParams.topMargin = 10;
                    contentLayout.addView(textView, textParams);
                    break;
                case TYPE_IMAGE:
                    final ImageView imageView = new ImageView(getActivity());
                    // Uses the same aspect-ratio sizing as the banner. A failed load hides the
                    // view, so no empty quarter-screen block remains.
                    Glide.with(this).load(contentModes.get(i).message).into(new ImageViewTarget<GlideDrawable>(imageView) {
                        @Override
                        protected void setResource(GlideDrawable resource) {
                            this.setDrawable(resource);
                        }

                        protected void setDrawable(GlideDrawable drawable) {
                            double h = (drawable.getIntrinsicHeight() + 0.00) / (drawable.getIntrinsicWidth());
                            imageView.getLayoutParams().height = (int) ((imageView.getWidth()) * (h));
                            imageView.setLayoutParams(imageView.getLayoutParams());
                            imageView.setImageDrawable(drawable);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            imageView.setVisibility(View.GONE);
                        }
                    });
                    // The starting height is a quarter of the screen until the image arrives and
                    // setDrawable resizes it.
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenHeight() / 4);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgParams.topMargin = 15;
                    contentLayout.addView(imageView, imgParams);
                    // The tag is a running number from the imageCounter field. Example: with two
                    // body images on the first render, the first gets tag 1 and the second tag 2.
                    imageCounter++;
                    imageView.setTag(imageCounter);

                    imageViews.add(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Maps the clicked view's tag to its index j in imageViews. Example:
                            // tag 2 matches imageViews[1], so the viewer opens at 1, or at 2 when
                            // the banner occupies gallery entry 0.
                            int currentIndex = (int) v.getTag();
                            for (int j = 0; j < imageViews.size(); j++) {
                                if (currentIndex == (int) imageViews.get(j).getTag()) {
                                    currentIndex = j;
                                }
                            }
                            Intent i = new Intent(getActivity(), ShowImageActivity.class);
                            i.putExtra(imgListKey, imageList);
                            if (hasBanner)
                                i.putExtra(positionKey, currentIndex + 1);
                            else
                                i.putExtra(positionKey, currentIndex);
                            startActivity(i);
                        }
                    });
                    break;
            }
        }
    }
    //填充布局图片标签

    int imageCounter = 0;

    /**
     * Requests the article detail by id with the current session token. On success it rebuilds
     * imageList and contentModes before rendering.
     */
    private void loadArticleDetail() {
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/news/detail"))
                .addParam("newsArticleId", (Object) articleId)
                .addParam("token", (Object) UserSession.getInstance().getToken())
                .setType(new TypeToken<Response<ArticleDetails>>() {
                }.getType())
                .setListener(new Callbacks.ResponseListener<Response<ArticleDetails>>() {

                    @Override
                    public void onResponse(Response<ArticleDetails> response) {
                        // A response that arrives after the fragment has left its activity is
                        // dropped, since the code below uses resources and views.
                        if (!isAdded()) {
                            return;
                        }
                        if (response == null) {
                            return;
                        }

                        if (response.isSuccess()) {
                            if (response.hasData()) {
                                // Both lists are rebuilt from scratch for each successful
                                // response, so the banner and body images are not added twice.
                                imageList.clear();
                                contentModes.clear();
                                // The banner goes in first so it is gallery entry 0, and the
                                // banner click can open the viewer at position 0.
                                if (response.getData().getBannerUrl() != null && response.getData().getBannerUrl().length() > 0) {
                                    imageList.add(new ImageListMode(response.getData().getBannerUrl()));
                                    hasBanner = true;
                                }
                                // The checked clone exception from parseContentImages is only
                                // printed. Segments added before it stay in contentModes and are
                                // still rendered.
                                try {
                                    parseContentImages(response.getData().getContent(), contentModes);
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (response.hasData())
                                showArticleDetails(response.getData());

                        } else {
                            // A server-side failure shows the server's message; transport errors
                            // go to the VolleyErrorListener below.
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    }

                })
                .setErrorListener(new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);

                    }
                })
                .build()
                .send(null);
    }

    //解析得到新闻内容中的图片列表
    public void parseContentImages(String detail, ArrayList<DetailContentMode> content) throws CloneNotSupportedException {
        // Splits the HTML body into text and image segments in reading order and adds each image
        // to imageList as well. All <img> tags are collected first. Each pass then splits the
        // remaining text once at the next tag, keeps the text before it as a TEXT segment when
        // non-empty, and adds an IMAGE segment built from the tag by TextHelper.getImgSrc.
        // Example: "A<img ...>B" gives TEXT "A", the IMAGE, then TEXT "B". A null body adds
        // nothing.
        String regex = "<img[^>]+>";
        ArrayList<String> urls = new ArrayList<String>();
        Pattern p_image;
        Matcher m_image;
        p_image = Pattern.compile(regex);
        if (detail == null)
            return;
        m_image = p_image.matcher(detail);
        while (m_image.find()) {
            urls.add(m_image.group());
        }
        DetailContentMode detailmode = new DetailContentMode();
        int len = urls.size();
        for (int i = 0; i < len; i++) {
            String url = urls.get(i);
            // The limit of 2 splits only at the first tag, so temp[1] holds everything after it
            // for the next pass. The tags were matched in the same order, so urls.get(i) is the
            // tag just removed.
            String[] temp = detail.split(regex, 2);
            detail = temp[1];
            String text = temp[0];
            // Adjacent or leading tags leave an empty text piece, which is skipped so no blank
            // text view is made.
            if (!text.equals("")) {
                detailmode.message = text;
                detailmode.type = TYPE_TEXT;
                content.add(detailmode);
                // After each add, the working object is replaced by its clone so the next writes
                // go to a different object, assuming clone returns a new instance as Object.clone
                // does.
                detailmode = (DetailContentMode) detailmode.clone();
            }
            detailmode.message = TextHelper.getImgSrc(url);
            detailmode.type = TYPE_IMAGE;
            imageList.add(new ImageListMode(detailmode.message));
            content.add(detailmode);
            detailmode = (DetailContentMode) detailmode.clone();
        }
        // The tail after the last tag is always added, even when empty. With no images it is the
        // whole body.
        detailmode.message = detail;
        detailmode.type = TYPE_TEXT;
        content.add(detailmode);
    }

    /**
     * Requests one comment page and merges it into comments. Logged-in users send their token, and
     * the response data is reparsed from its string form into CommentReplay. Signed-out users get
     * a typed CommentReplay directly, and both branches then treat the data the same way.
     */
    private void loadComments() {
        // The page number is captured at call time, so the response is handled as the page it
        // asked for even if a pull-down reset pageNo while the request was in flight.
        final int requestedPage = pageNo;
        if (UserSession.getInstance().isLoggedIn()) {
            new RequestBuilder()
                    .setUrl(ApiUrls.buildUrl("/lt-interface/api/news/newsArticleCmt"))
                    .addParam("newsArticleId", (Object) articleId)
                    .addParam("pageNo", pageNo)
                    .addParam("pageSize", PAGE_SIZE)
                    .addParam("token", (Object) UserSession.getInstance().getToken())
                    .setType(new TypeToken<Response>() {
                    }.getType())
                    .setListener(new Callbacks.ResponseListener<Response<String>>() {

                        @Override
                        public void onResponse(Response response) {
                            finishRefresh();
                            if (!isAdded()) {
                                return;
                            }
                            if (response == null) {
                                return;
                            }
                            if (response.isSuccess()) {
                                if (response.hasData()) {
                                    // The data here was deserialized without a concrete type, so
                                    // its string form is parsed again as CommentReplay.
                                    CommentReplay mComment = (CommentReplay) GsonHelper.getInstance().parseJson(response.getData().toString(), CommentReplay.class);
                                    if (mComment.getCmtReplyList() != null && mComment.getCmtReplyList().size() > 0) {
                                        // Page one replaces the list and the total; later pages
                                        // are merged without duplicates.
                                        if (requestedPage == 1) {
                                            comments = mComment.getCmtReplyList();
                                            commentTotal = mComment.getTotalCmt();
                                        } else {
                                            appendComments(mComment.getCmtReplyList());
                                        }
                                        // Needed after page one because comments now refers to a
                                        // new list the adapter does not hold yet.
                                        commentAdapter.updateComments(comments);
                                        //设置ListView完全显示
                                        InputViewUtil.setListViewHeight(commentListView);
                                        // Example: page 2 with comments sets pageNo to 3. A page
                                        // with no comments leaves pageNo as it is, so the next
                                        // pull-up asks for the same page again.
                                        pageNo = requestedPage + 1;
                                        splitLine.setVisibility(View.VISIBLE);
                                    } else {
                                        // An empty page hides the divider but leaves any rows
                                        // already shown in place.
                                        splitLine.setVisibility(View.GONE);
                                    }
                                    // Runs for every response with data, so the bar keeps showing
                                    // the last page-one total even when this page was empty.
                                    if (commentTotal > 0) {
                                        commentCountView.setVisibility(View.VISIBLE);
                                        commentCountView.setText(commentTotal + "");
                                    } else {
                                        commentCountView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                ToastHelper.showGravityToast(response.getMsg());
                            }
                        }

                    })
                    .setErrorListener(new VolleyErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            // A failed request still stops the refresh indicator, and pageNo is
                            // unchanged, so the same page is asked for next time.
                            finishRefresh();
                        }
                    })
                    .build()
                    .send(null);
        } else {
            // The same request without a token for signed-out users, with the response typed as
            // CommentReplay.
            new RequestBuilder()
                    .setUrl(ApiUrls.buildUrl("/lt-interface/api/news/newsArticleCmt"))
                    .addParam("newsArticleId", (Object) articleId)
                    .addParam("pageNo", pageNo)
                    .addParam("pageSize", PAGE_SIZE)
                    .setType(new TypeToken<Response<CommentReplay>>() {
                    }.getType())
                    .setListener(new Callbacks.ResponseListener<Response<CommentReplay>>() {

                        @Override
                        public void onResponse(Response<CommentReplay> response) {
                            finishRefresh();
                            if (!isAdded()) {
                                return;
                            }
                            if (response == null) {
                                return;
                            }
                            if (response.isSuccess()) {
                                if (response.hasData()) {
                                    if (response.getData().getCmtReplyList() != null && response.getData().getCmtReplyList().size() > 0) {
                                        // Same merge rules as the logged-in branch: page one
                                        // replaces, later pages append non-duplicates, and pageNo
                                        // moves past the requested page only when it held
                                        // comments.
                                        if (requestedPage == 1) {
                                            comments = response.getData().getCmtReplyList();
                                            commentTotal = response.getData().getTotalCmt();
                                        } else {
                                            appendComments(response.getData().getCmtReplyList());
                                        }
                                        commentAdapter.updateComments(comments);
                                        //设置ListView完全显示
                                        InputViewUtil.setListViewHeight(commentListView);
                                        pageNo = requestedPage + 1;
                                        splitLine.setVisibility(View.VISIBLE);
                                    } else {
                                        splitLine.setVisibility(View.GONE);
                                    }
                                    if (commentTotal > 0) {
                                        commentCountView.setVisibility(View.VISIBLE);
                                        commentCountView.setText(commentTotal + "");
                                    } else {
                                        commentCountView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                ToastHelper.showGravityToast(response.getMsg());
                            }
                        }

                    })
                    .setErrorListener(new VolleyErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            finishRefresh();
                        }
                    })
                    .build()
                    .send(null);
        }
    }

    /**
     * Adds only comments whose id is not already in comments, keeping the server order. Duplicates
     * are checked against the list as it was before this call, since temp is added only after the
     * loop. Example: with ids 1 to 10 held and 9 to 13 incoming, only 11, 12 and 13 are added.
     */
    public void appendComments(List<CommentReplyListModel> newComments) {
        List<CommentReplyListModel> temp = new ArrayList<>();
        for (int i = 0; i < newComments.size(); i++) {
            CommentReplyListModel comment = newComments.get(i);
            if (!isDuplicateComment(comment)) {
                temp.add(comment);
            }
        }
        comments.addAll(temp);
    }

    /**
     * Linear scan by comment id over the held list, returning true on the first match.
     */
    private boolean isDuplicateComment(CommentReplyListModel comment) {
        boolean isDuplicate = false;
        for (int i = 0; i < comments.size(); i++) {
            if (comment.getCmt().getId() == comments.get(i).getCmt().getId()) {
                isDuplicate = true;
                break;
            }
        }
        return isDuplicate;
    }

    /**
     * Displays one row per top-level comment, each with a nested ReplyAdapter built on every bind.
     */
    class CommentAdapter extends BaseAdapter {
        private Context context;

        private List<CommentReplyListModel> comments;

        /**
         * The list reference is kept as given, so changes made to that same list object, such as
         * those from appendComments, show after the next notify.
         */
        public CommentAdapter(Context context, List<CommentReplyListModel> comments) {
            this.context = context;
            this.comments = comments;
            this.notifyDataSetChanged();
        }

        /**
         * Points the adapter at a possibly different list object and redraws.
         */
        public void updateComments(List<CommentReplyListModel> comments) {
            this.comments = comments;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }


        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentHolder vh;
            // Rows are recycled through the CommentHolder stored as the view tag, so bindComment
            // must overwrite every field on each bind.
            if (convertView == null) {
                vh = new CommentHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_cmtrep_item, parent, false);
                vh.avatar = (CircleImageView) convertView.findViewById(R.id.commentItemImg);
                vh.nickname = (TextView) convertView.findViewById(R.id.commentNickname);
                vh.time = (TextView) convertView.findViewById(R.id.commentItemTime);
                vh.contentView = (TextView) convertView.findViewById(R.id.commentItemContent);
                vh.replyList = (NoScrollListView) convertView.findViewById(R.id.replyList);
                vh.commitIcon = (TextView) convertView.findViewById(R.id.tv_commit_icon);
                vh.arrowIcon = (ImageView) convertView.findViewById(R.id.ig_layout_arrow);
                vh.replyListLayout = (LinearLayout) convertView.findViewById(R.id.lr_replyList);
                convertView.setTag(vh);
            } else {
                vh = (CommentHolder) convertView.getTag();
            }
            bindComment(vh, position);
            // The listener is set again on each bind because the captured row position changes
            // when a view is recycled. A tap passes both the comment row and the reply row to
            // replyToComment.
            vh.replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    replyToComment(position, position1);
                }
            });
            return convertView;
        }

        private void bindComment(CommentHolder vh, int position) {
            // The icon appears only on the first row.
            if (position == 0) {
                vh.commitIcon.setVisibility(View.VISIBLE);
            } else {
                vh.commitIcon.setVisibility(View.GONE);
            }
            ArticleComment comment = comments.get(position).getCmt();
            // Each empty field is cleared or set to the default avatar, so a recycled row does not
            // keep the previous comment's values.
            if (comment.getUserNick() != null && comment.getUserNick().length() > 0)
                vh.nickname.setText(comment.getUserNick());
            else
                vh.nickname.setText("");
            if (comment.getCreateDate() != null && comment.getCreateDate().length() > 0)
                vh.time.setText(DateFormatter.format(comment.getCreateDate(), "yyyy-MM-dd HH:mm"));
            else
                vh.time.setText("");
            if (comment.getUserHead() != null && comment.getUserHead().length() > 0)
                Glide.with(context).load(comment.getUserHead()).placeholder(R.drawable.ic_portrait_deafult).into(vh.avatar);
            else
                vh.avatar.setImageResource(R.drawable.ic_portrait_deafult);
            if (comment.getContent() != null && comment.getContent().length() > 0)
                vh.contentView.setText(UnicodeUtil.unescapeLenient(comment.getContent()));
            else
                vh.contentView.setText("");
            if (comments.get(position).getReply() != null && comments.get(position).getReply().size() > 0) {
                vh.arrowIcon.setVisibility(View.GONE);
                vh.replyListLayout.setVisibility(View.VISIBLE);
                // true means the reply list shows at most MAX_PREVIEW_COUNT items, and it is the
                // value for a row with no stored state.
                boolean expanded = true;
                if (replyExpandedStates.get(position)!=null){
                    expanded = replyExpandedStates.get(position);
                }
                // A fresh adapter is built on each bind, so the only state surviving a rebind is
                // the flag kept in replyExpandedStates.
                ReplyAdapter replyAdapter = new ReplyAdapter(context, comments.get(position).getReply(), position, expanded);
                replyAdapter.setListView(vh.replyList);
                vh.replyList.setAdapter(replyAdapter);
            } else {
                vh.arrowIcon.setVisibility(View.GONE);
                vh.replyListLayout.setVisibility(View.GONE);
            }
        }

        class CommentHolder {
            CircleImageView avatar;
            TextView nickname;
            TextView time;
            TextView contentView;
            NoScrollListView replyList;
            TextView commitIcon;
            ImageView arrowIcon;
            LinearLayout replyListLayout;
        }
    }

    /**
     * Lists the replies under one comment, switching between the first MAX_PREVIEW_COUNT replies
     * and all of them. When expanded is true only the preview is shown; the toggle controls on the
     * first reply row flip it.
     */
    public class ReplyAdapter extends BaseAdapter {

        public static final int MAX_PREVIEW_COUNT = 5;
        private Context context;
        private List<CommentReplyModel> replies;
        /**
         * Empty unless the reply list is longer than MAX_PREVIEW_COUNT; otherwise the constructor
         * puts the full list here instead.
         */
        private List<CommentReplyModel> previewReplies = new ArrayList<>();
        private SpannableString spannable;
        private boolean expanded;
        private ListView listView;
        /**
         * Comment row index, used as the key into replyExpandedStates.
         */
        private int position;

        public ReplyAdapter(Context context, List<CommentReplyModel> replies, int position, boolean expanded) {
            this.replies = replies;
            this.context = context;
            this.expanded = expanded;
            this.position = position;
            // Example: 3 replies are shared as the preview, while 8 replies have their first 5
            // copied.
            if (replies.size() <= MAX_PREVIEW_COUNT) {
                previewReplies = replies;
            } else {
                for (int i = 0; i < MAX_PREVIEW_COUNT; i++) {
                    previewReplies.add(replies.get(i));
                }
            }
        }

        public void setListView(ListView listView) {
            this.listView = listView;
        }

        @Override
        public int getCount() {
            // Example: with 8 replies, the count is 5 while expanded is true and 8 after a toggle.
            if (expanded) {
                return previewReplies.size();
            } else {
                return replies.size();
            }

        }

        @Override
        public Object getItem(int position) {
            if (expanded) {
                return previewReplies.get(position);
            } else {
                return replies.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ReplyHolder vh;
            if (convertView == null) {
                vh = new ReplyHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.reply_item, parent, false);
                vh.content = (TextView) convertView.findViewById(R.id.replyContent);
                vh.icon = (ImageView) convertView.findViewById(R.id.ig_listview_status);
                vh.status = (TextView) convertView.findViewById(R.id.tv_listview_status);
                convertView.setTag(vh);
            } else {
                vh = (ReplyHolder) convertView.getTag();
            }


            // Listeners are set on every bind, so recycled rows toggle this adapter.
            vh.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpand();
                }
            });

            vh.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpand();
                }
            });

            // When the full list is shown, the label and up arrow offer to collapse; in preview
            // mode, the label and down arrow offer to show more.
            if (!expanded) {
                vh.status.setText(R.string.hide_comment);
                vh.icon.setImageResource(R.drawable.reply_comment_uparrow);
            } else {
                vh.status.setText(R.string.show_comment);
                vh.icon.setImageResource(R.drawable.reply_comment_downarrow);
            }
            bindReplies(vh, position);
            return convertView;
        }

        /**
         * Flips the mode and records it under the comment's row index so the next bind of that row
         * keeps it, then redraws the replies.
         */
        private void toggleExpand() {
            expanded = !expanded;
            // Removing and then putting gives the same result as a single put; the map ends with
            // one entry per row.
            if (replyExpandedStates.containsKey(position)) {
                replyExpandedStates.remove(position);
                replyExpandedStates.put(position, expanded);
            } else {
                replyExpandedStates.put(position, expanded);
            }
            notifyDataSetChanged();
            // The nested list height is recalculated first, then refreshCommentList redraws and
            // resizes the outer list that contains it.
            InputViewUtil.setListViewHeight(listView);
            refreshCommentList();
        }

        private void bindReplies(ReplyHolder vh, int pos) {
            List<CommentReplyModel> list;
            if (expanded) {
                list = previewReplies;
            } else {
                list = replies;
            }
            // Rows beyond the current list are left as they are.
            if (pos < list.size()) {
                // The toggle controls appear only on the first reply, and only when there are more
                // replies than the preview holds.
                if (pos == 0 && replies.size() > MAX_PREVIEW_COUNT) {
                    vh.icon.setVisibility(View.VISIBLE);
                    vh.status.setVisibility(View.VISIBLE);
                } else {
                    vh.icon.setVisibility(View.GONE);
                    vh.status.setVisibility(View.GONE);
                }
                // A reply missing either nick shows as an empty line.
                if (!Util.isEmpty(list.get(pos).getReplyUserNick()) && !Util.isEmpty(list.get(pos).getUpUserNick())) {
                    // Builds "replier 回复target：content" and colours both names. The first span
                    // covers the replier's nick, and the second starts after the three characters
                    // " 回复". Example: nicks "Li" and "Wu" give spans 0-2 and 5-7.
                    spannable = new SpannableString(list.get(pos).getReplyUserNick() + " 回复" + list.get(pos).getUpUserNick() + "：" + UnicodeUtil.unescapeLenient(list.get(pos).getReplyContent()));
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white1)), 0, list.get(pos).getReplyUserNick().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white1)), list.get(pos).getReplyUserNick().length() + 3, list.get(pos).getUpUserNick().length() + list.get(pos).getReplyUserNick().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vh.content.setText(spannable);
                } else {
                    vh.content.setText("");
                }
            }

        }

        class ReplyHolder {
            TextView content;
            ImageView icon;
            TextView status;
        }
    }

    //进入评论界面
    public void replyToComment(int commentPos, int replyPos) {
        // Opens CommentReplyActivity for a new comment, a reply to a comment, or a reply to a
        // reply, depending on which positions are NO_POSITION. Signed-out users get the login
        // dialog. With no loaded detail nothing happens, and when comments are not permitted a
        // toast is shown.
        String replyId = null;
        if (UserSession.getInstance().isLoggedIn()) {
            if (articleDetails != null) {
                if (permitCommentFlag.equals("1")) {
                    String newsId = articleDetails.getId() + "";
                    String cmtId = null;
                    String replyName = null;
                    // With only commentPos set, the reply targets the comment's author. With
                    // replyPos set too, the name and reply id come from that reply instead.
                    if (commentPos != NO_POSITION) {
                        cmtId = comments.get(commentPos).getCmt().getId() + "";
                        replyName = comments.get(commentPos).getCmt().getUserNick();
                        if (replyPos != NO_POSITION) {
                            replyName = ((CommentReplyModel) comments.get(commentPos).getReply().get(replyPos)).getReplyUserNick();
                            replyId = ((CommentReplyModel) comments.get(commentPos).getReply().get(replyPos)).getId() + "";
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CommentReplyActivity.class);
                    intent.putExtra("newsId", newsId);
                    intent.putExtra("cmtId", cmtId);
                    intent.putExtra("replyId", replyId);
                    if (replyName != null) {
                        intent.putExtra("replyName", replyName);
                        // A reply aimed at the current user's own nickname stops here with a
                        // toast, before the screen opens. A new top-level comment has no name and
                        // is not checked.
                        if (replyName.equals(UserSession.getInstance().getNickName())) {
                            Toast.makeText(getActivity(), "暂不支持回复自己的评论", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Returning from that screen runs onResume, which reloads comment page one.
                    startActivityForResult(intent, 1);
                } else {
                    ToastHelper.showGravityToast("该文章暂不支持评论！");
                }
            }
        } else {
            showLoginDialog2();
        }
    }



    private void share() {
        // Sharing does nothing until the detail has loaded. The shared link is built from the
        // mobile news page path and this article's id.
        if (articleDetails != null) {
            String articleUrl = new WebActivity.UrlBuilder()
                    .setPath(ApiUrls.buildUrl("/m/news_detail"))
                    .addParam("id", articleDetails.getId())
                    .build();
            shareArticle(articleDetails.getSummary(), articleUrl,articleDetails.getTitle());
        }
    }

    private void shareArticle(String summary, String url, String title) {
        ShareUtil.getInstance()
                .setShareContent(title, summary, url)
                .share(getActivity());
    }

    /**
     * Asks a signed-out user to log in. The positive button closes the dialog and opens
     * LoginActivity; the negative one only closes it.
     */
    public void showLoginDialog2() {
        new SimpleAlertDialog.SimpleAlertDialogBuilder(getActivity())
                .setMessageRes(R.string.not_login_tip)
                .setPositiveButtonRes(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToLogin();
                    }
                })
                .setNegativeButtonRes(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    protected void goToLogin() {
        LoginActivity.start(getActivity());
    }

    /**
     * Measures the view with unspecified mode in both directions and returns the height it asks
     * for.
     */
    public static int measureHeight(View view) {
        int width = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        return view.getMeasuredHeight();
    }

    private Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            // The scroll target is topBarLayout's measured height minus the visible scroll height
            // plus scrollOffset. Example: 3000 - 1700 + 1590 gives 2890.
            scrollView.scrollTo(0, topBarLayout.getMeasuredHeight() - scrollView.getHeight() + scrollOffset);
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ig_back:
                // Rapid repeat taps are ignored through ClickGuard. Inside NewsHomeFragment the
                // back icon pops the fragment back stack; elsewhere it closes the activity.
                if (!ClickGuard.isFastClick()) {
                    if (getParentFragment() instanceof NewsHomeFragment) {
                        getFragmentManager().popBackStack();
                    } else {
                        getActivity().finish();
                    }
                }
                break;
            case R.id.et_comment:
                replyToComment(NO_POSITION, NO_POSITION);
                break;
            case R.id.ig_cmtrep_share:
                share();
                break;
            case R.id.fl_cmtrep_cmt:
                // Alternates between scrolling to the top and running scrollToBottomTask. The
                // bottom scroll is posted 200ms later on a new Handler, so it runs after the
                // current event finishes.
                if (showingTop) {
                    showingTop = initialTop;
                    scrollView.smoothScrollTo(0, 0);
                } else {
                    showingTop = initialBottom;
                    new Handler().postDelayed(scrollToBottomTask, 200);
                }
                break;
            case R.id.ig_banner:
                intent.setClass(getActivity(), ShowImageActivity.class);
                intent.putExtra(imgListKey, imageList);
                // The banner is gallery entry 0 when present, so the viewer opens on it.
                intent.putExtra(positionKey, 0);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads comments from page one, which replaces the list and total once a
        // non-empty page arrives.
        pageNo = 1;
        loadComments();
    }
}
