/*
 * Base for screens that load a paged list by POST and show it in a pull-to-refresh list.
 * Subclasses supply the adapter, the list view setup and a RequestInfo holding the URL, params and
 * Gson response type. Pull-down resets pageNo to 1 and pull-up increments it, and both resend the
 * last URL and params. onRequestStart clears the rows when page 1 starts, handleResponse appends
 * each returned page, and onRequestError rolls pageNo back.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.TitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BaseListAdapter;
import unnamed.ApiUrls;
import unnamed.GsonRequest;

/**
 * handleResponse only adds to items and then calls notifyDataSetChanged, so an adapter shows new
 * rows only if it reads from this same list.
 */
public abstract class RequestListActivity<T>
        extends
        BaseRequestActivity {
    
    /**
     * @Fields REQUEST_URL_KEY 
     * 请求地址Key
     */
    public final static String REQUEST_URL_KEY = "REQUEST_URL";
    /**
     * @Fields RESPONSES_CLASS_KEY 
     * Responses的Class Key
     */
    public final static String RESPONSES_CLASS_KEY = "RESPONCES_JSON_CLASS";
    /**
     * @Fields REQUEST_PARAMS_KEY 
     * 请求Params的key
     */
    public final static String REQUEST_PARAMS_KEY = "REQUEST_PARAMS";
    
    private static final String titleKey = "TITLE";
    /**
     * @Fields pageNoKey 
     * 分页Key
     */
    private static final String pageNoKey = "pageNo";
    /**
     * @Fields pageSizeKey 
     * 分页Key
     */
    private static final String pageSizeKey = "pageSize";

    /**
     * initViews applies titleResId before this text, so a non-empty text title wins over a
     * resource id.
     */
    protected CharSequence title;
    protected int titleResId;
    /**
     * @Fields titleBar 
     * 头部标题栏
     */
    protected TitleBar titleBar;
    /**
     * @Fields listView 
     * pullToRefresh的实现 
     */
    protected PullToRefreshListView listView;
    /**
     * @Fields adapter 
     * 适配器
     */
    protected BaseListAdapter<T> adapter;
    
    /**
     * Holds the rows of every loaded page. It is created in initData before the views exist and is
     * cleared by onRequestStart whenever page 1 is requested.
     */
    protected List<T> items;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * @Fields url 
     * 请求链接参数
     */
    private String url;
    /**
     * @Fields params 
     * 请求的URL参数
     */
    private Map<String, Object> params;
    /**
     * @Fields responseType 
     * 请求返回数据的模型类
     */
    private Type responseType;
    /**
     * The cast assumes that the Type from createRequestInfo deserializes into Response<List<T>>.
     */
    @Override
    public void onRequestSuccess(Object response) {
        this.<T>handleResponse((Response<List<T>>)response);
    }
    /**
     * @Fields pageNo 
     * 当前页码
     */
    protected int pageNo = 1;
    
    /**
     * The intent data and the item list must exist before initViews. The first request is sent
     * only after the views exist, so the start, success and error handlers can reach the list view
     * and adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_p2refresh_list);
        RequestInfo info = createRequestInfo();
        if(info!=null){
            this.url = info.getUrl();
            this.params = info.getParams();
            this.responseType = info.getResponseType();
            requestList(url,params,responseType);
        }
    }
    
    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        if(intent.hasExtra(titleKey)){
            this.title = intent.getStringExtra(titleKey);
        }
        // A URL from the intent is overwritten by createRequestInfo's URL whenever that method
        // returns non-null.
        if(intent.hasExtra(REQUEST_URL_KEY)){
            this.url = intent.getStringExtra(REQUEST_URL_KEY);
        }
    }
    

    @Override
    public void initData() {
        super.initData();
        items = new ArrayList<>();
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.black_main));
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        bindListView(listView);
        if(titleResId>0){
            titleBar.setTitle(titleResId);
        }
        if(!TextUtils.isEmpty(title)){
            titleBar.setTitle(title);
        }
        // This attaches an adapter given through setAdapter before initViews. It is then replaced
        // by whatever createAdapter returns, if that is non-null.
        if(adapter!=null){
            listView.setAdapter(adapter);
        }
        if(onItemClickListener!=null){
            listView.setOnItemClickListener(onItemClickListener);
        }
        // BOTH enables pull-down and pull-up. Each handler changes pageNo before reloadData, and
        // prepareParams then reads it.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = createAdapter();
        if(adapter!=null){
            listView.setAdapter(adapter);
        }
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo= 1;
                reloadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after page 2 has loaded, pull-up sends pageNo 3. If that request fails,
                // onRequestError sets it back to 2.
                pageNo++;
                reloadData();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        // Before initViews titleBar is null, so the value is only stored here and applied later by
        // initViews.
        if(!TextUtils.isEmpty(title)&&titleBar!=null){
            titleBar.setTitle(title);
        }
    }
    
    @Override
    public void setTitle(int titleId) {
        this.titleResId = titleId;
        if(titleId>0&&titleBar!=null){
            titleBar.setTitle(titleId);
        }
    }
    
    public void setAdapter(BaseListAdapter<T> adapter) {
        this.adapter = adapter;
        if(adapter!=null&&listView!=null){
            listView.setAdapter(adapter);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if(onItemClickListener!=null&&listView!=null){
            listView.setOnItemClickListener(onItemClickListener);
        }
    }
    
    /**
     * Resends the URL and params saved by the last prepareParams call. If no response type is
     * known yet, it only ends the refresh animation so the list does not stay in its loading
     * state.
     */
    private void reloadData(){
        if(responseType!=null){
            requestList(requestUrl,requestParams,responseType);
        }else if(listView!=null){
            listView.onRefreshComplete();
        }
    }

    protected void requestList(String requestUrl,Map<String, Object> params,Type responseType){
        // A null type is reported through onRequestError. That call also decrements pageNo when it
        // is above 1 and ends the refresh.
        if(responseType==null){
            onRequestError(new VolleyError("gson模型类不能为null"));
            return;
        }
        this.responseType = responseType;
        prepareParams(requestUrl, params);
        
        // The full address is the base URL plus the relative path. This activity is both listener
        // and error listener, so the results arrive in onRequestSuccess or onRequestError.
        GsonRequest<Response<List<T>>> request = new GsonRequest<Response<List<T>>>(Request.Method.POST,ApiUrls.getBaseUrl() + requestUrl, requestParams, responseType, this, this);
        addRequest(request);
    }
    
    private Map<String, Object> requestParams;
    /**
     * @Fields requestUrl 
     * 请求链接
     */
    private String requestUrl;
    
    /**
     * Builds a new map with pageNo and a fixed pageSize of 10. It removes any paging keys from the
     * caller's map and then copies that map in, so the paging values always come from this class.
     * Example: params {k:v, pageNo:5} with pageNo 3 gives {pageNo:3, pageSize:10, k:v}, and the
     * caller's map loses pageNo.
     */
    private void prepareParams(String requestUrl,Map<String, Object> params){
        if(TextUtils.isEmpty(requestUrl)){
            onRequestError(new VolleyError("请求地址为空"));
        }
        this.requestUrl = requestUrl;
        Map<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put(pageNoKey, pageNo);
        httpParams.put(pageSizeKey, 10);
        if(params!=null){
            if(params.containsKey(pageNoKey)){
                params.remove(pageNoKey);
            }
            if(params.containsKey(pageSizeKey)){
                params.remove(pageSizeKey);
            }
            httpParams.putAll(params);
        }
        this.requestParams = httpParams;
    }
    
    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        // The rows are cleared when the page-1 request starts, so a refresh empties the list at
        // once rather than when the reply arrives.
        if(pageNo==1&&items!=null&&adapter!=null){
            items.clear();
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onRequestError(VolleyError error) {
        super.onRequestError(error);
        // A failed page is requested again by the next pull-up.
        if(pageNo>1){
            pageNo--;
        }
        if(listView!=null){
            listView.onRefreshComplete();
        }
    }
    
    /**
     * The refresh animation is ended first, so it also stops on unsuccessful or empty replies.
     * Only a successful reply with data appends rows.
     */
    public void handleResponse(Response<List<T>> response){
        super.onRequestSuccess(response);
        if(listView!=null){
            listView.onRefreshComplete();
        }
        if(response!=null && response.isSuccess() && response.getData()!=null){
            items.addAll(response.getData());
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 
    * @Title: createAdapter 
    * @Description: 创建并返回Adapter
    * @return BaseListAdapter<T> 返回适配器类型
     */
    protected abstract BaseListAdapter<T> createAdapter();

    /**
     * 
    * @Title: bindListView 
    * @Description: 设置listview事件
    * @param listView     
     */
    protected abstract void bindListView(PullToRefreshListView listView);
    
    /**
     * 
    * @Title: createRequestInfo 
    * @Description: 创建 请求模型类
    * @return RequestInfo 返回类型
     */
    protected abstract RequestInfo createRequestInfo();
    
    /**
     * createRequestInfo returns this holder, and onCreate copies its three values into the
     * activity's own fields.
     */
    public class RequestInfo{
        private String url;
        private Map<String, Object> params;
        private Type responseType;
        public RequestInfo(String url,Map<String, Object> params,Type responseType){
            this.url = url;
            this.params = params;
            this.responseType = responseType;
        }
        public String getUrl() {
            return url;
        }
        public Map<String, Object> getParams() {
            return params;
        }
        public Type getResponseType() {
            return responseType;
        }
    }
}
