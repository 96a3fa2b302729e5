/*
 * Shows one news article with its comment thread. onCreate reads the article id and
 * comment-permission value from the launching intent, then sends the article request and the first
 * comment-page request one after the other without waiting. The article body is split into ordered
 * text and image segments, which become views in a vertical content layout. Banner and inline
 * image URLs go into one list that the image viewer opens at a computed index. Comments are paged
 * through pull-to-refresh, and each comment row nests a reply list whose fold state is kept in
 * foldStates by comment position, so it survives row rebinding.
 */
package com.talrivex.magnifier.activity.news;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.information.ArticleComment;
import com.talrivex.magnifier.model.newmodel.information.ArticleDetails;
import com.talrivex.magnifier.model.newmodel.information.CommentReplay;
import com.talrivex.magnifier.model.newmodel.information.CommentReplyListModel;
import com.talrivex.magnifier.model.newmodel.information.CommentReplyModel;
import com.talrivex.magnifier.model.newmodel.information.DetailContentMode;
import com.talrivex.magnifier.model.newmodel.information.ImageListMode;
import com.talrivex.magnifier.swipe.SwipeBackActivity;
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
import unnamed.DateFormatter;
import unnamed.DisplayUtil;
import unnamed.InputViewUtil;
import unnamed.RequestBuilder;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UnicodeUtil;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 资讯详情页
 */
public class NewsDetailsActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Sent as pageSize on every comment request, in both the logged-in and anonymous branches.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Marks a text segment in contentList; splitContent writes the literal 0 for the same meaning.
     */
    public static final int TYPE_TEXT = 0;
    /**
     * Passed to openReply to mean no comment or no reply is selected.
     */
    public static final int NO_INDEX = -1;
    /**
     * Marks an image segment, whose message holds the image URL; splitContent writes the literal 1
     * for it.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int ZERO_VALUE = 0;
    private static final int MINUS_ONE = -1;

    private PullToRefreshScrollView refreshLayout;//下拉刷新滚动视图
    private ListViewForScrollView commentListView;//评论列表视图
    /**
     * Order matters: the banner URL is added first when present, then inline images in content
     * order. Image click handlers compute viewer positions from this order.
     */
    private ArrayList<ImageListMode> imageList = new ArrayList<ImageListMode>();//图片列表
    /**
     * Filled by splitContent from the article response and read by buildContent; the two must run
     * in that order.
     */
    private ArrayList<DetailContentMode> contentList = new ArrayList<DetailContentMode>();//文章内容分段
    private CommentAdapter commentAdapter;//评论适配器
    /**
     * Set when the banner URL is put at index 0 of imageList, which shifts every inline image
     * position by one.
     */
    private boolean hasBanner = false;//是否有横幅
    private TextView commentInput;
    private ImageView commentIcon;
    private ImageView shareIcon;
    /**
     * The next page to request. Pull-down and a returned comment reset it to 1, and each non-empty
     * page raises it by one.
     */
    private int pageNo;//页码
    /**
     * Replaced by the response list on page 1 and appended to on later pages, so the adapter must
     * be handed the current reference through setComments after each change.
     */
    private List<CommentReplyListModel> commentList;
    /**
     * True after a tap scrolled down to the comments, so the next tap on the comment button
     * scrolls back to the top.
     */
    private boolean commentToggled = false;//评论切换
    private ArticleDetails articleDetails;
    private boolean toggleOff = false;//开关关
    private boolean toggleOn = true;//开关开
    private SwipeBackLayout swipeBackLayout;//侧滑返回布局
    /**
     * Screen height minus 110dp, computed in initViews and added to the comment scroll target.
     */
    private int scrollOffset;
    private ImageView bannerView;//横幅视图
    private LinearLayout commentLayout;//评论布局
    private FrameLayout commentButton;//评论按钮
    private TextView commentCountView;//评论计数视图
    private String articleId;//文章id
    private LinearLayout contentLayout;//内容布局
    private String imageListKey = "mImgList";//图片列表 key
    private String positionKey = "position";//图片位置 key
    private String articleIdKey = "ArticleId";//文章id key
    /**
     * Holds the intent key only until onCreate, which replaces it with the value stored under that
     * key; openReply then compares that value with "1".
     */
    private String commentPermitStatus = "PermitComment_status";
    /**
     * A missing entry is read as true, which shows only the first VISIBLE_LIMIT replies of that
     * comment.
     */
    private Map<Integer/*评论index*/, Boolean/*是否折叠的*/> foldStates = new HashMap<>();//评论index关联回复折叠状态
    /**
     * Updated only from page-1 responses, so later pages keep the count that page 1 reported.
     */
    private int totalComments = 0;//总评论数
    private TextView emptyView;//空数据视图
    private View splitLine;//分割线
    private ScrollView scrollView;//滚动视图
    private View topBarLayout;//顶部工具条视图
    private TextView titleView;//标题视图
    private TextView dateView;//日期视图
    private TextView sourceView;//源视图
    private TextView viewCountView;//浏览次数视图
    /**
     * Scroll target y = top bar measured height − scroll view height + scrollOffset. For example,
     * a 1500px top bar, a 1600px scroll view and a 1590px offset give y = 1490.
     */
    private Runnable scrollToCommentTask = new Runnable() {
        @Override
        public void run() {
            // Uses measured sizes, so it only gives a useful value once layout has run; onClick
            // posts it with a delay rather than calling it directly.
            scrollView.scrollTo(ZERO_VALUE, topBarLayout.getMeasuredHeight() - scrollView.getHeight() + scrollOffset);
        }
    };

    /**
     * Views are bound before either request is sent, because the response callbacks write straight
     * into these views and the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        articleId = getIntent().getStringExtra(articleIdKey);
        // The value read here replaces the key string held by this field, so the key cannot be
        // read again later.
        commentPermitStatus = getIntent().getStringExtra(commentPermitStatus);
        initViews();
        requestArticle();
        requestComments();
        swipeBackLayout = getSwipeBackLayout();
        // Edge-tracking flag 1 is passed to the swipe-back layout as its tracked edge setting.
        swipeBackLayout.setEdgeTrackingEnabled(1);
    }

    /**
     * The comment list sits inside a scroll view, so after the data changes its height is
     * recomputed explicitly; without that, rows beyond the old height would be cut off.
     */
    public void refreshComments() {
        commentAdapter.notifyDataSetChanged();
        InputViewUtil.setListViewHeight(commentListView);
    }

    private void initViews() {
        // Page numbering starts at 1, which matches the pageNo == 1 checks in the comment response
        // handlers.
        pageNo = 1;
        // Created before the adapter so the adapter starts with an empty, non-null list and
        // getCount returns 0.
        commentList = new ArrayList<>();
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.sc_info_comment);
        commentListView = (ListViewForScrollView) findViewById(R.id.lv_news_commit);
        commentInput = (TextView) findViewById(R.id.et_comment);
        commentIcon = (ImageView) findViewById(R.id.ig_cmtrep_cmt);
        commentButton = (FrameLayout) findViewById(R.id.fl_cmtrep_cmt);
        commentCountView = (TextView) findViewById(R.id.tv_cmtrep_cmt);
        shareIcon = (ImageView) findViewById(R.id.ig_cmtrep_share);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        splitLine = findViewById(R.id.split_line);
        commentLayout = (LinearLayout) findViewById(R.id.lr_info_comment);
        // The scroll view is the refreshable child of the pull-to-refresh wrapper, and all
        // programmatic scrolling goes through it.
        scrollView = refreshLayout.getRefreshableView();
        scrollView.smoothScrollTo(0, 0);
        topBarLayout = findViewById(R.id.top_bar_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        dateView = (TextView) findViewById(R.id.tv_data);
        sourceView = (TextView) findViewById(R.id.tv_source);
        viewCountView = (TextView) findViewById(R.id.tv_page_view);
        contentLayout = (LinearLayout) findViewById(R.id.lr_content);
        bannerView = (ImageView) findViewById(R.id.ig_banner);
        // For example, a 1920px screen at density 3 gives 1920 − 330 = 1590.
        scrollOffset = DisplayUtil.getScreenHeight() - (int) DisplayUtil.dpToPx(110);
        commentAdapter = new CommentAdapter(this, commentList);
        commentListView.setAdapter(commentAdapter);
        // Sets the list height while the list is still empty; it is recomputed after each loaded
        // page.
        InputViewUtil.setListViewHeight(commentListView);
        commentInput.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        bannerView.setOnClickListener(this);
        setupListeners(refreshLayout);
    }

    /*完成刷新*/
    private void finishRefresh() {
        if (commentListView != null) {
            refreshLayout.onRefreshComplete();
        }
    }

    /**
     * 显示文章（新闻）
     *
     * @param details
     */
    public void showArticle(ArticleDetails details) {
        this.articleDetails = details;
        if (details.getTitle() != null) {
            titleView.setText(details.getTitle());
        }
        if (details.getCreateDate() != null) {
            dateView.setText(DateFormatter.format(details.getCreateDate(), "yyyy-MM-dd"));
        }
        if (details.getOutSourceName() != null) {
            sourceView.setText("来源：" + details.getOutSourceName());
        }
        if (details.getReadCount() >= ZERO_VALUE) {
            viewCountView.setText(TextHelper.getFormattedString(this, R.string.page_view, details.getReadCount()));
        }
        //文档有图片展示
        if (details.getBannerUrl() != null && details.getBannerUrl().length() > ZERO_VALUE) {
            Glide.with(this).load(details.getBannerUrl()).into(bannerView);
        } else {
            //文档无图片展示
            bannerView.setVisibility(View.GONE);
        }
        //文档的内容是否为空
        if (details.getContent() != null) {
            //构建文档内容
            buildContent();
        }
    }

    /**
     * 设置监听（与refresh对应的listener监听）
     *
     * @param view 上下拉刷新 ScrollView
     */
    protected void setupListeners(PullToRefreshScrollView view) {
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageNo = 1;
                requestComments();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestComments();
            }
        });
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a comment row opens a reply to that comment itself, not to one of its
                // replies.
                openReply(position, NO_INDEX);
            }
        });
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * 构建内容
     */
    private void buildContent() {
        int size = contentList.size();
        //图片视图集合
        List<ImageView> imageViews = new ArrayList<>();
        //遍历数据
        for (int i = 0; i < size; i++) {
            //解析type型
            switch (contentList.get(i).type) {
                case TYPE_TEXT:
                    MyTextView textView = new MyTextView(this);//常规文字文本视图（TextView）
                    textView.setLineSpacing(3.4f, 1.2f);//设置行间距
                    textView.setTextSize(16.0f);//设置文字大小
                    textView.setTextColor(getResources().getColor(R.color.info_summary));//文字颜色
                    // Text segments hold the raw HTML between image tags, so they are rendered
                    // through Html.fromHtml, not shown as plain text.
                    textView.setText(Html.fromHtml(contentList.get(i).message));//关联文字内容
                    //宽满屏，高适配
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = 10;//上边距
                    contentLayout.addView(textView, params);//添加文本视图
                    break;
                case TYPE_IMAGE:
                    //构建 视图
                    ImageView imageView = new ImageView(this);
                    //加载图片，失败时隐藏
                    Glide.with(this).load(contentList.get(i).message).into(new ImageViewTarget<GlideDrawable>(imageView) {
                        @Override
                        protected void setResource(GlideDrawable resource) {
                            setDrawable(resource);
                        }

                        protected void setDrawable(GlideDrawable drawable) {
                            imageView.setImageDrawable(drawable);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            imageView.setVisibility(View.GONE);
                        }
                    });
                    //设置布局属性
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenHeight() / 4);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//填充
                    params1.topMargin = 15;//上边距适配15
                    contentLayout.addView(imageView, params1);//添加图片视图
                    // imageCount is a field that is never reset, so tags start at 1 and only keep
                    // growing if this method runs again.
                    imageCount++;//图片计数器
                    imageView.setTag(imageCount);//以计数作为标签
                    imageViews.add(imageView);//保存图片视图
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Looks up the tapped view's tag in imageViews to get its index. For
                            // example, the third image has tag 3, which matches at index 2.
                            int p = (int) view.getTag();//图片标签
                            for (int i = 0; i < imageViews.size(); i++) {
                                if (p == (int) imageViews.get(i).getTag()) {
                                    p = i;//查出tag 下标
                                }
                            }
                            Intent intent = new Intent(NewsDetailsActivity.this, ShowImageActivity.class);
                            intent.putExtra(imageListKey, imageList);
                            // The banner is at imageList index 0, so with a banner the second
                            // inline image (p = 1) opens at viewer position 2.
                            if (hasBanner) {
                                intent.putExtra(positionKey, p + 1);//横幅占第一位
                            } else {
                                intent.putExtra(positionKey, p);
                            }

                            startActivity(intent);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * 图片计数
     */
    int imageCount = 0;

    /**
     * 请求数据
     */
    private void requestArticle() {
        //创建请求
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/user/newsArticle/detail"))//请求地址
                .addParam("newsArticleId", (Object) articleId)//封装请求内容的id值
                .addParam("token", (Object) UserSession.getInstance().getToken())//封装用户权限token口令
                .setType(new TypeToken<Response<ArticleDetails>>() {
                }.getType())//响应数据类型
                .setListener(new Callbacks.ResponseListener<Response<ArticleDetails>>() {
                    //响应回调
                    @Override
                    public void onResponse(Response<ArticleDetails> response) {
                        //请求结果不为空
                        if (response != null) {
                            //若响应成功
                            if (response.isSuccess()) {
                                //若返回有含数据
                                if (response.hasData()) {
                                    //若返回有含横幅
                                    if (response.getData().getBannerUrl() != null && response.getData().getBannerUrl().length() > ZERO_VALUE) {
                                        //添加图片模型进入图片列表，标识横幅存在
                                        imageList.add(new ImageListMode(response.getData().getBannerUrl()));
                                        hasBanner = true;
                                    }
                                    // A clone failure is printed and swallowed; segments added
                                    // before it stay in contentList and are still rendered.
                                    try {
                                        if (response.getData().getContent() != null) {
                                            splitContent(response.getData().getContent(), contentList);
                                        }
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                //显示文章
                                if (response.getData() != null) {
                                    showArticle(response.getData());
                                }
                            } else {
                                //显示错误
                                ToastHelper.showGravityToast(response.getMsg());
                            }
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener() {
                    //错误监听器
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }).build().send(null);
    }

    /**
     * 分隔内容
     *
     * @param splitContent
     * @param list
     * @throws CloneNotSupportedException
     */
    public void splitContent(String splitContent, ArrayList<DetailContentMode> list) throws CloneNotSupportedException {
        ArrayList<String> subArray = new ArrayList<>();//图片标签集合
        String imgRegex = "<img[^>]+>";//匹配所有<img>标签
        Pattern imgPatern = Pattern.compile(imgRegex);//正则编译
        Matcher matcher = imgPatern.matcher(splitContent);//正则匹配
        while (matcher.find()) {
            subArray.add(matcher.group());//添加进入正则匹配结果
        }
        int size = subArray.size();//子数组大小
        DetailContentMode detailContentMode = new DetailContentMode();//文章明细模型

        //遍历子数组（图片标签）
        for (int i = 0; i < size; i++) {
            String imgurl = subArray.get(i);//图片标签
            // A limit of 2 splits only at the first remaining tag. The same regex found these tags
            // above, and a positive limit keeps a trailing empty part, so texts[1] exists on every
            // pass.
            String[] texts = splitContent.split("<img[^>]+>", 2);//划分文本
            splitContent = texts[1];//内容为剩余文本
            // Leading text is empty when the content starts with a tag or two tags are adjacent;
            // no empty text segment is added then.
            if (!texts[0].equals("")) {//前段文本不为空
                detailContentMode.message = texts[0];//前段文本
                detailContentMode.type = 0;
                list.add(detailContentMode);//添加模型进入列表集合
                detailContentMode = (DetailContentMode) detailContentMode.clone();//复制新模型
            }

            // The list entry keeps only the src pulled from the tag, not the whole tag.
            detailContentMode.message = TextHelper.getImgSrc(imgurl);//图片链接
            detailContentMode.type = 1;
            imageList.add(new ImageListMode(detailContentMode.message));
            list.add(detailContentMode);
            detailContentMode = (DetailContentMode) detailContentMode.clone();
        }
        detailContentMode.message = splitContent;//剩余文本
        detailContentMode.type = TYPE_TEXT;//文字类型
        list.add(detailContentMode);
    }

    /**
     * 请求评论
     */
    private void requestComments() {
        if (UserSession.getInstance().isLoggedIn()) {
            new RequestBuilder().setUrl(ApiUrls.buildUrl("/user/newsArticle/newsArticleCmt"))
                    .addParam("newsArticleId", (Object) articleId)
                    .addParam("pageNo", Integer.valueOf(pageNo))
                    .addParam("pageSize", Integer.valueOf(PAGE_SIZE))
                    .addParam("token", (Object) UserSession.getInstance().getToken())
                    .setType(new TypeToken<Response<CommentReplay>>() {
                    }.getType())
                    .setListener(new Callbacks.ResponseListener<Response<CommentReplay>>() {
                        @Override
                        public void onResponse(Response<CommentReplay> response) {
                            finishRefresh();
                            if (response != null) {
                                if (response.isSuccess()) {
                                    if (response.hasData()) {
                                        if (response.getData().getCmtReplyList() != null && response.getData().getCmtReplyList().size() > ZERO_VALUE) {
                                            // On page 1 the response list becomes commentList
                                            // itself, so later appendComments calls add to that
                                            // same list object.
                                            if (pageNo == 1) {
                                                commentList = response.getData().getCmtReplyList();
                                                totalComments = response.getData().getTotalCmt();
                                            } else {
                                                appendComments(response.getData().getCmtReplyList());
                                            }
                                            // Needed because page 1 may have swapped commentList
                                            // for a new object that the adapter does not yet hold.
                                            commentAdapter.setComments(commentList);
                                            InputViewUtil.setListViewHeight(commentListView);
                                            // Advanced only after a non-empty page, so an empty
                                            // result does not skip ahead.
                                            pageNo++;
                                            splitLine.setVisibility(View.VISIBLE);
                                        } else {
                                            splitLine.setVisibility(View.GONE);
                                        }
                                        if (totalComments > ZERO_VALUE) {
                                            commentCountView.setVisibility(View.VISIBLE);
                                            commentCountView.setText(totalComments + "");
                                        } else {
                                            commentCountView.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    ToastHelper.showGravityToast(response.getMsg());
                                }
                            }
                        }
                    })
                    .setErrorListener(new VolleyErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            finishRefresh();
                        }
                    }).build().send(null);
        } else {
            // Same request and handling as the logged-in branch, sent without a token.
            new RequestBuilder().setUrl(ApiUrls.buildUrl("/user/newsArticle/newsArticleCmt"))
                    .addParam("newsArticleId", (Object) articleId)
                    .addParam("pageNo", Integer.valueOf(pageNo))
                    .addParam("pageSize", Integer.valueOf(PAGE_SIZE))
                    .setType(new TypeToken<Response<CommentReplay>>() {
                    }.getType())
                    .setListener(new Callbacks.ResponseListener<Response<CommentReplay>>() {
                        @Override
                        public void onResponse(Response<CommentReplay> response) {
                            finishRefresh();
                            if (response != null) {
                                if (response.isSuccess()) {
                                    if (response.hasData()) {
                                        if (response.getData().getCmtReplyList() != null && response.getData().getCmtReplyList().size() > ZERO_VALUE) {
                                            if (pageNo == 1) {
                                                commentList = response.getData().getCmtReplyList();
                                                totalComments = response.getData().getTotalCmt();
                                            } else {
                                                appendComments(response.getData().getCmtReplyList());
                                            }
                                            commentAdapter.setComments(commentList);
                                            InputViewUtil.setListViewHeight(commentListView);
                                            pageNo++;
                                            splitLine.setVisibility(View.VISIBLE);
                                        } else {
                                            splitLine.setVisibility(View.GONE);
                                        }
                                        if (totalComments > ZERO_VALUE) {
                                            commentCountView.setVisibility(View.VISIBLE);
                                            commentCountView.setText(totalComments + "");
                                        } else {
                                            commentCountView.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    ToastHelper.showGravityToast(response.getMsg());
                                }
                            }
                        }
                    })
                    .setErrorListener(new VolleyErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            finishRefresh();
                        }
                    }).build().send(null);
        }

    }

    /**
     * 追加评论（跳过已加载的）
     */
    public void appendComments(List<CommentReplyListModel> array) {
        List<CommentReplyListModel> newComments = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            CommentReplyListModel newItem = array.get(i);
            if (!isCommentLoaded(newItem)) {
                newComments.add(newItem);
            }
        }
        commentList.addAll(newComments);
    }

    /**
     * 评论是否已加载
     *
     * @param item 评论回复列表项
     * @return
     */
    private boolean isCommentLoaded(CommentReplyListModel item) {
        // Linear scan by comment id, so each append costs loaded × incoming comparisons.
        boolean loaded = false;
        for (int i = 0; i < commentList.size(); i++) {
            if (item.getCmt().getId() == commentList.get(i).getCmt().getId()) {
                loaded = true;
                break;
            }
        }
        return loaded;
    }

    /**
     * 测量视图高度
     *
     * @param v 视图
     */
    public static int measureHeight(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(ZERO_VALUE, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(ZERO_VALUE, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.et_comment:
                openReply(NO_INDEX, NO_INDEX);
                break;
            case R.id.fl_cmtrep_cmt:
                // Alternates between the two ends: a second tap returns the scroll view to the
                // top.
                if (commentToggled) {
                    commentToggled = toggleOff;
                    scrollView.smoothScrollTo(ZERO_VALUE, ZERO_VALUE);
                } else {
                    commentToggled = toggleOn;
                    // The comment scroll runs 200 ms later, not at once; see scrollToCommentTask
                    // for how the target is computed.
                    new Handler().postDelayed(scrollToCommentTask, 200);
                }
                break;
            case R.id.ig_cmtrep_share:
                share();
                break;
            case R.id.ig_banner:
                intent.setClass(this, ShowImageActivity.class);
                intent.putExtra(imageListKey, imageList);
                // The banner is always imageList index 0. This view is hidden when there is no
                // banner, so this branch only runs when one exists.
                intent.putExtra(positionKey, ZERO_VALUE);
                startActivity(intent);
                break;
        }
    }

    /**
     * 打开评论/回复页
     *
     * @param index
     * @param replyIndex
     */
    public void openReply(int index, int replyIndex) {
        String newsId;
        String cmtId;
        String replyId = null;
        String replyName;
        if (UserSession.getInstance().isLoggedIn()) {

            if (commentPermitStatus.equals("1")) {
                if (articleDetails == null) {
                    // Without loaded details there is no article id to send, so the tap is
                    // ignored.
                    return;
                }
                newsId = articleDetails.getId() + "";
                if (index == NO_INDEX) {
                    cmtId = null;
                    replyName = null;
                } else {
                    cmtId = commentList.get(index).getCmt().getId() + "";
                    replyName = commentList.get(index).getCmt().getUserNick();
                    if (replyIndex != NO_INDEX) {
                        replyName = ((CommentReplyModel) commentList.get(index).getReply().get(replyIndex)).getReplyUserNick();
                        replyId = ((CommentReplyModel) commentList.get(index).getReply().get(replyIndex)).getId() + "";
                    }
                }
                Intent intent = new Intent();
                intent.setClass(this, CommentReplyActivity.class);
                intent.putExtra("newsId", newsId);
                intent.putExtra("cmtId", cmtId);
                intent.putExtra("replyId", replyId);
                if (replyName != null) {
                    intent.putExtra("replyName", replyName);
                    // The self-reply check runs after the extras are filled but before launch, so
                    // nothing starts when the names match.
                    if (replyName.equals(UserSession.getInstance().getNickName())) {
                        Toast.makeText(getApplicationContext(), "暂不支持回复自己的评论", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Request code 1; onActivityResult reloads comments on RESULT_OK regardless of the
                // request code.
                startActivityForResult(intent, 1);
            } else {
                ToastHelper.showGravityToast("该文章暂不支持评论！");
            }
        } else {
            showLoginDialog();
        }

    }

    /**
     * 分享资讯内容
     */
    private void share() {
        if (articleDetails == null) {
            return;
        }
        String url = new WebActivity.UrlBuilder()
                .setPath(ApiUrls.buildUrl("/m/news_detail"))
                .addParam("id", articleDetails.getId())
                .build();
        url = url + "&share=news";
        shareContent(articleDetails.getSummary() + url, url, articleDetails.getTitle());
    }

    /**
     * 分享 内容
     *
     * @param text  分享文字
     * @param url   链接
     * @param title 标题
     */
    private void shareContent(String text, String url, String title) {
        ShareUtil.getInstance().setShareContent(title, text, url).share(this);
    }

    /**
     * 帐户登陆对话框
     */
    public void showLoginDialog() {
        new SimpleAlertDialog.SimpleAlertDialogBuilder(this)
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
                .create().show();
    }

    /**
     * 跳转登录
     */
    protected void goToLogin() {
        LoginActivity.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case -1:
                pageNo = 1;
                requestComments();
                break;
        }

    }

    /**
     * 评论适配器
     */
    class CommentAdapter extends BaseAdapter {
        private List<CommentReplyListModel> comments;//评论回复列表模型
        private Context context;//上下文

        public CommentAdapter(Context context, List<CommentReplyListModel> comments) {
            this.context = context;
            this.comments = comments;
            notifyDataSetChanged();
        }

        //设置评论
        public void setComments(List<CommentReplyListModel> comments) {
            this.comments = comments;
            notifyDataSetChanged();
        }

        //获得评论回复列表模型数目
        @Override
        public int getCount() {
            return comments.size();
        }

        //获得位置项目
        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        //获得位置id
        @Override
        public long getItemId(int position) {
            return position;
        }

        //获得视图（一项）
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentHolder holder;
            //无复用视图
            if (convertView == null) {
                holder = new CommentHolder();
                //加载布局
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_cmtrep_item, parent, false);
                //用户头像
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.commentItemImg);
                //昵称
                holder.nickname = (TextView) convertView.findViewById(R.id.commentNickname);
                //时间视图
                holder.timeView = (TextView) convertView.findViewById(R.id.commentItemTime);
                //内容视图
                holder.contentView = (TextView) convertView.findViewById(R.id.commentItemContent);
                //回复列表
                holder.replyList = (NoScrollListView) convertView.findViewById(R.id.replyList);
                //评论图标
                holder.commitIcon = (TextView) convertView.findViewById(R.id.tv_commit_icon);
                //箭头图标
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.ig_layout_arrow);
                //回复框
                holder.replyContainer = (LinearLayout) convertView.findViewById(R.id.lr_replyList);
                //保存holder
                convertView.setTag(holder);
            } else {
                //复用视图
                holder = (CommentHolder) convertView.getTag();
            }
            //绑定评论
            bindComment(holder, position);
            //回复列表项点击
            holder.replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    // position is the comment row and position1 is the reply row within it, which
                    // map to openReply's index and replyIndex.
                    openReply(position, position1);
                }
            });
            return convertView;
        }

        /**
         * 绑定评论
         *
         * @param holder
         * @param position
         */
        private void bindComment(CommentHolder holder, int position) {
            //仅第一项显示评论图标
            if (position == ZERO_VALUE) {
                // Only the first row shows the comment icon, like a section header.
                holder.commitIcon.setVisibility(View.VISIBLE);
            } else {
                holder.commitIcon.setVisibility(View.GONE);
            }
            ArticleComment parentItem = comments.get(position).getCmt();//评论模型
            //昵称
            if (parentItem.getUserNick() != null && parentItem.getUserNick().length() > ZERO_VALUE) {
                holder.nickname.setText(parentItem.getUserNick());
            } else {
                holder.nickname.setText("");
            }
            //创建时间
            if (parentItem.getCreateDate() != null && parentItem.getCreateDate().length() > ZERO_VALUE) {
                holder.timeView.setText(DateFormatter.format(parentItem.getCreateDate(), "yyyy-MM-dd HH:mm"));
            } else {
                holder.timeView.setText("");
            }
            //用户头像
            if (parentItem.getUserHead() != null && parentItem.getUserHead().length() > ZERO_VALUE) {
                Glide.with(context).load(parentItem.getUserHead()).placeholder(R.drawable.ic_head).into(holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.ic_head);
            }
            //内容
            if (parentItem.getContent() != null && parentItem.getContent().length() > ZERO_VALUE) {
                // Comment text goes through UnicodeUtil.unescapeLenient before display.
                holder.contentView.setText(UnicodeUtil.unescapeLenient(parentItem.getContent()));
            } else {
                holder.contentView.setText("");
            }

            //有回复
            if (comments.get(position).getReply() != null && comments.get(position).getReply().size() > ZERO_VALUE) {
                holder.arrowIcon.setVisibility(View.GONE);
                holder.replyContainer.setVisibility(View.VISIBLE);
                ReplyAdapter replyAdapter = new ReplyAdapter(context, comments.get(position).getReply(), position,
                        foldStates.get(position) == null ? true : foldStates.get(position));
                // Must come before any toggle, because toggleReplies recomputes the height of this
                // list view.
                replyAdapter.setListView(holder.replyList);
                holder.replyList.setAdapter(replyAdapter);
            } else {
                //无回复
                holder.arrowIcon.setVisibility(View.GONE);
                holder.replyContainer.setVisibility(View.GONE);
            }
        }

        /**
         * 评论holder
         */
        class CommentHolder {
            CircleImageView avatar;//头像
            TextView nickname;//昵称
            TextView timeView;//时间视图
            TextView contentView;//内容视图
            NoScrollListView replyList;//回复列表
            TextView commitIcon;//评论图标
            ImageView arrowIcon;//箭头图标
            LinearLayout replyContainer;//回复列表框

            private CommentHolder() {
            }
        }
    }

    /**
     * 回复适配器
     */

    public class ReplyAdapter extends BaseAdapter {
        public static final int VISIBLE_LIMIT = 5;//折叠时显示的条数
        private List<CommentReplyModel> visibleReplies = new ArrayList<>();//折叠时显示的回复
        private List<CommentReplyModel> replies;//回复模型集合
        private Context context;//上下文
        /**
         * true selects visibleReplies (at most VISIBLE_LIMIT items); false selects the full
         * replies list.
         */
        private boolean expanded;//为 true 时只显示前 VISIBLE_LIMIT 条
        private int commentIndex;//评论下标
        private SpannableString replySpan;//span 片段（文字）
        private ListView listView;//回复列表

        /**
         * @param context
         * @param replies      回复模型集合
         * @param commentIndex 评论下标
         * @param expanded     为 true 时只显示前 VISIBLE_LIMIT 条
         */
        public ReplyAdapter(Context context, List<CommentReplyModel> replies, int commentIndex, boolean expanded) {
            this.replies = replies;//关联回复
            this.context = context;//关联上下文
            this.expanded = expanded;//关联折叠状态
            this.commentIndex = commentIndex;//关联评论下标
            if (replies.size() <= VISIBLE_LIMIT) {
                visibleReplies = replies;//可视回复关联回复
            } else {
                //取前 VISIBLE_LIMIT 条回复
                for (int i = 0; i < VISIBLE_LIMIT; i++) {
                    visibleReplies.add(replies.get(i));//可视回复添加（可显示的评论）
                }
            }
        }

        /**
         * Stores the nested list view whose height toggleReplies recomputes after a fold change.
         */
        public void setListView(ListView lv) {
            this.listView = lv;
        }

        @Override
        public int getCount() {
            // For 8 replies this returns 5 when expanded is true and 8 when it is false.
            return expanded ? visibleReplies.size() : replies.size();//折叠时显示部分，否则全部
        }

        @Override
        public Object getItem(int position) {
            return expanded ? visibleReplies.get(position) : replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;//项目id = 位置数
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ReplyHolder holder;
            if (convertView == null) {//无复用视图
                holder = new ReplyHolder();//新建holder
                convertView = LayoutInflater.from(context).inflate(R.layout.reply_item, parent, false);//加载布局
                holder.contentView = (TextView) convertView.findViewById(R.id.replyContent);//回复内容
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.ig_listview_status);//状态图标
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_listview_status);//状态文字
                convertView.setTag(holder);
            } else {
                holder = (ReplyHolder) convertView.getTag();//复用holder
            }
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleReplies();//展开/折叠回复
                }
            });
            holder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleReplies();
                }
            });
            if (!expanded) {
                holder.statusText.setText(R.string.hide_comment);//设置状态文本为隐藏评论
                holder.statusIcon.setImageResource(R.drawable.reply_comment_uparrow);//向上箭头
            } else {
                holder.statusText.setText(R.string.show_comment);//设置状态文本为显示评论
                holder.statusIcon.setImageResource(R.drawable.reply_comment_downarrow);//向下箭头
            }

            bindReply(holder, position);//绑定回复
            return convertView;
        }

        /**
         * 切换展开/折叠回复
         */
        private void toggleReplies() {
            expanded = !expanded;//转换展开或折叠状态
            if (foldStates.containsKey(commentIndex)) {//已有该评论的折叠状态
                foldStates.remove(commentIndex);//移除旧状态
                foldStates.put(commentIndex, expanded);//保存新状态
            } else {
                foldStates.put(commentIndex, expanded);//保存状态
            }
            notifyDataSetChanged();//刷新数据
            InputViewUtil.setListViewHeight(listView);//重新计算回复列表高度
            refreshComments();
        }

        /**
         * 绑定回复
         *
         * @param holder
         * @param position
         */
        private void bindReply(ReplyHolder holder, int position) {
            List<CommentReplyModel> items = expanded ? visibleReplies : replies;//当前显示的回复
            if (position < items.size()) {//下标在范围内
                if (position == ZERO_VALUE && replies.size() > VISIBLE_LIMIT) {//仅第一项且回复超过界限时显示展开/折叠按钮
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusText.setVisibility(View.VISIBLE);
                } else {
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.statusText.setVisibility(View.GONE);
                }

                // A row where either nickname is empty is shown with empty text.
                if (!Util.isEmpty(items.get(position).getReplyUserNick()) && !Util.isEmpty(items.get(position).getUpUserNick())) {//回复人和被回复人昵称都不为空
                    // The text reads "<replier> 回复<target>：<content>"; " 回复" is three characters,
                    // which is where the +3 span offsets come from.
                    replySpan = new SpannableString(items.get(position).getReplyUserNick() + " 回复"
                            + items.get(position).getUpUserNick() + "："
                            + UnicodeUtil.unescapeLenient(items.get(position).getReplyContent()));
                    replySpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gold_main_lt)), 0, items.get(position).getReplyUserNick().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);//回复人昵称着色
                    // For replier "abc" and target "de": the replier span is [0,3) and the target
                    // span is [3+3, 3+2+3) = [6,8), which skips " 回复".
                    replySpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gold_main_lt)), items.get(position).getReplyUserNick().length() + 3, items.get(position).getReplyUserNick().length() + items.get(position).getUpUserNick().length() + 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);//被回复人昵称着色
                    holder.contentView.setText(replySpan);
                } else {
                    holder.contentView.setText("");
                }
            }
        }

        /**
         * 回复holder
         */
        class ReplyHolder {
            TextView contentView;
            ImageView statusIcon;
            TextView statusText;

            private ReplyHolder() {
            }
        }
    }

}
