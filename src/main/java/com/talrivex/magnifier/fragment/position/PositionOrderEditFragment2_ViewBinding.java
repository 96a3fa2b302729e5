/*
 * Binds the views of a layout to the fields of a PositionOrderEditFragment2 and routes clicks on
 * five of those views to its handler methods. The constructor looks up each view by id in source
 * and casts it where the field type is narrower. It keeps each view that gets a click listener in
 * a private field so that unbind can detach the listener later. unbind nulls every bound field,
 * removes the listeners and clears target, so it can run only once per binding.
 */
package com.talrivex.magnifier.fragment.position;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.widget.OrderConfigItemView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PositionOrderEditFragment2_ViewBinding<T extends PositionOrderEditFragment2> implements Unbinder {
    /**
     * Stays set from construction until unbind, which uses null to detect a second call.
     */
    protected T target;
  /**
   * These five references exist only so unbind can remove their click listeners. The two name
   * views further down are not stored on the target at all.
   */
  private View trailBoxView;
  private View deferBoxView;
  private View confirmButtonView;
  private View trailNameView;
  private View deferNameView;

  @UiThread
  public PositionOrderEditFragment2_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused holder for each view that needs both a field cast and a click listener.
    View view;
    target.mItemLoss = Utils.findRequiredViewAsType(source, R.id.item_stop_loss, "field 'mItemLoss'", OrderConfigItemView.class);
    target.mItemProfit = Utils.findRequiredViewAsType(source, R.id.item_stop_profit, "field 'mItemProfit'", OrderConfigItemView.class);
    target.mTvMargin = Utils.findRequiredViewAsType(source, R.id.tv_margin, "field 'mTvMargin'", TextView.class);
    target.mTvDeferMargin = Utils.findRequiredViewAsType(source, R.id.tv_defer_margin, "field 'mTvDeferMargin'", TextView.class);
    target.mTvTradeFee = Utils.findRequiredViewAsType(source, R.id.tv_trade_fee, "field 'mTvTradeFee'", TextView.class);
    target.mLayDeferMargin = Utils.findRequiredView(source, R.id.layout_defer_margin, "field 'mLayDeferMargin'");
    // The view is looked up once and then used for three things: cast into mBoxTrail, stored in
    // trailBoxView, and given a listener. The description string names both the field and the
    // method, so a missing id can be traced to either one.
    view = Utils.findRequiredView(source, R.id.box_trail, "field 'mBoxTrail' and method 'onTrailBoxClick'");
    target.mBoxTrail = Utils.castView(view, R.id.box_trail, "field 'mBoxTrail'", CheckBox.class);
    trailBoxView = view;
    // ButterKnife's debouncing listener filters out rapid repeated clicks before doClick reaches
    // the fragment handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTrailBoxClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.box_defer, "field 'mBoxDefer' and method 'onDeferBoxClick'");
    target.mBoxDefer = Utils.castView(view, R.id.box_defer, "field 'mBoxDefer'", CheckBox.class);
    deferBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeferBoxClick();
      }
    });
    target.mLayoutMain = Utils.findRequiredView(source, R.id.layout_main, "field 'mLayoutMain'");
    target.mTvProfitTip = Utils.findRequiredViewAsType(source, R.id.tv_profit_tip, "field 'mTvProfitTip'", TextView.class);
    target.mTvProfit = Utils.findRequiredViewAsType(source, R.id.tv_profit, "field 'mTvProfit'", TextView.class);
    target.mTvOrderInfo = Utils.findRequiredViewAsType(source, R.id.tv_order_info, "field 'mTvOrderInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'onConfirmClick'");
    target.mBtnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'", TextView.class);
    confirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
      }
    });
    target.mTvRate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'mTvRate'", TextView.class);
    target.mLayRate = Utils.findRequiredView(source, R.id.layout_rate, "field 'mLayRate'");
    // This view only triggers onTrailClick and is never assigned to a fragment field, so
    // trailNameView is the only reference kept to it.
    view = Utils.findRequiredView(source, R.id.tv_name_trail, "method 'onTrailClick'");
    trailNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTrailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_name_defer, "method 'onDeferClick'");
    deferNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeferClick();
      }
    });
  }

  /**
   * The null check must come first, because this.target is cleared at the end. A second unbind
   * call then throws IllegalStateException instead of failing on the already-nulled view fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mItemLoss = null;
    target.mItemProfit = null;
    target.mTvMargin = null;
    target.mTvDeferMargin = null;
    target.mTvTradeFee = null;
    target.mLayDeferMargin = null;
    target.mBoxTrail = null;
    target.mBoxDefer = null;
    target.mLayoutMain = null;
    target.mTvProfitTip = null;
    target.mTvProfit = null;
    target.mTvOrderInfo = null;
    target.mBtnConfirm = null;
    target.mTvRate = null;
    target.mLayRate = null;

    // Each anonymous listener captures target. Removing the listeners drops every path from these
    // views back to the fragment.
    trailBoxView.setOnClickListener(null);
    trailBoxView = null;
    deferBoxView.setOnClickListener(null);
    deferBoxView = null;
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
    trailNameView.setOnClickListener(null);
    trailNameView = null;
    deferNameView.setOnClickListener(null);
    deferNameView = null;

    this.target = null;
  }
}
