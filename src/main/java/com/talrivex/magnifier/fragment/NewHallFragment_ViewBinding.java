/*
 * Looks up each required child view under the fragment's root by resource id and stores it in the
 * matching field of the fragment. The constructor fills twenty fields and unbind nulls the same
 * twenty, so the pair must run in that order, once each. Butter Knife's Utils throws if a required
 * id is absent from source, and the quoted field text names the field in that error.
 */
package com.talrivex.magnifier.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.view.BannerPagerIndicator;
import com.talrivex.magnifier.view.CircleImageView;

import butterknife.internal.Utils;

public class NewHallFragment_ViewBinding<T extends NewHallFragment> implements Unbinder {
  /**
   * Kept so unbind can reach the bound fields; it becomes null after unbinding, which is how a
   * repeated unbind is detected.
   */
  protected T target;

  @UiThread
  public NewHallFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType finds the view by id and casts it to the given class, so a layout
    // whose view has a different type fails here at bind time.
    target.mHeadPicture = Utils.findRequiredViewAsType(source, R.id.iv_head_picture, "field 'mHeadPicture'", CircleImageView.class);
    target.tvUnread = Utils.findRequiredViewAsType(source, R.id.tv_un_read, "field 'tvUnread'", CircleImageView.class);
    target.mUserSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'mUserSignature'", TextView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNickName'", TextView.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    // findRequiredView returns a plain View with no cast, so these fields only need the View type.
    target.ivAd = Utils.findRequiredView(source, R.id.iv_ad, "field 'ivAd'");
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.sv_account, "field 'mScrollView'", NestedScrollView.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TextView.class);
    target.accountCheck = Utils.findRequiredViewAsType(source, R.id.account_check, "field 'accountCheck'", TextView.class);
    target.mViewAds = Utils.findRequiredView(source, R.id.layout_ads, "field 'mViewAds'");
    target.mViewNotices = Utils.findRequiredView(source, R.id.platform_notice, "field 'mViewNotices'");
    target.ll_live = Utils.findRequiredViewAsType(source, R.id.live, "field 'll_live'", LinearLayout.class);
    target.mBannerPager = Utils.findRequiredViewAsType(source, R.id.pager_ads, "field 'mBannerPager'", ConvenientBanner.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mIndicator'", BannerPagerIndicator.class);
    target.mRecyclerNews = Utils.findRequiredViewAsType(source, R.id.recycler_news, "field 'mRecyclerNews'", RecyclerView.class);
    target.mLayNotices = Utils.findRequiredViewAsType(source, R.id.platform_notice_parent, "field 'mLayNotices'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_futures, "field 'mRecyclerView'", RecyclerView.class);
    target.bottomMsg = Utils.findRequiredViewAsType(source, R.id.bottomMsg, "field 'bottomMsg'", TextView.class);
    target.live_line = Utils.findRequiredView(source, R.id.live_line, "field 'live_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice reaches this check because the last step clears target, so the second call
    // throws instead of touching the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHeadPicture = null;
    target.tvUnread = null;
    target.mUserSignature = null;
    target.mNickName = null;
    target.more = null;
    target.mListView = null;
    target.ivAd = null;
    target.mScrollView = null;
    target.mTitleBar = null;
    target.accountCheck = null;
    target.mViewAds = null;
    target.mViewNotices = null;
    target.ll_live = null;
    target.mBannerPager = null;
    target.mIndicator = null;
    target.mRecyclerNews = null;
    target.mLayNotices = null;
    target.mRecyclerView = null;
    target.bottomMsg = null;
    target.live_line = null;

    // Dropping the reference releases the fragment and arms the already-cleared check for any
    // later unbind call.
    this.target = null;
  }
}
