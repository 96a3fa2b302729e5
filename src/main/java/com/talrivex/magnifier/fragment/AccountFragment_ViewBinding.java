package com.talrivex.magnifier.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.view.AccountScrollView;
import com.talrivex.magnifier.view.BannerPagerIndicator;
import com.talrivex.magnifier.view.CircleImageView;

import butterknife.internal.Utils;

public class AccountFragment_ViewBinding<T extends AccountFragment> implements Unbinder {
    protected T target;

    @UiThread
    public AccountFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each id must match the @BindView annotation on the field it fills. Field types must
        // agree with the class passed in.
        target.mHeadPicture = Utils.findRequiredViewAsType(source, R.id.iv_head_picture, "field 'mHeadPicture'", CircleImageView.class);
        target.tvUnread = Utils.findRequiredViewAsType(source, R.id.tv_un_read, "field 'tvUnread'", CircleImageView.class);
        target.mUserSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'mUserSignature'", TextView.class);
        target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNickName'", TextView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
        target.mLayoutAccount = Utils.findRequiredView(source, R.id.fl_account, "field 'mLayoutAccount'");
        target.ivAd = Utils.findRequiredView(source, R.id.iv_ad, "field 'ivAd'");
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.sv_account, "field 'mScrollView'", AccountScrollView.class);
        target.accountCheck = Utils.findRequiredViewAsType(source, R.id.account_check, "field 'accountCheck'", TextView.class);
        target.mViewAds = Utils.findRequiredView(source, R.id.layout_ads, "field 'mViewAds'");
        target.mViewNotices = Utils.findRequiredView(source, R.id.platform_notice, "field 'mViewNotices'");
        target.mBannerPager = Utils.findRequiredViewAsType(source, R.id.pager_ads, "field 'mBannerPager'", ConvenientBanner.class);
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mIndicator'", BannerPagerIndicator.class);
        target.mRecyclerNews = Utils.findRequiredViewAsType(source, R.id.recycler_news, "field 'mRecyclerNews'", RecyclerView.class);
        target.mLayNotices = Utils.findRequiredViewAsType(source, R.id.platform_notice_parent, "field 'mLayNotices'", LinearLayout.class);
        target.mDividerNotice = Utils.findRequiredView(source, R.id.divider_notice, "field 'mDividerNotice'");
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws here, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // After this, any fragment code that runs, such as a late network callback, sees these
        // fields as null.
        target.mHeadPicture = null;
        target.tvUnread = null;
        target.mUserSignature = null;
        target.mNickName = null;
        target.mListView = null;
        target.mLayoutAccount = null;
        target.ivAd = null;
        target.mScrollView = null;
        target.accountCheck = null;
        target.mViewAds = null;
        target.mViewNotices = null;
        target.mBannerPager = null;
        target.mIndicator = null;
        target.mRecyclerNews = null;
        target.mLayNotices = null;
        target.mDividerNotice = null;

        this.target = null;
    }
}
