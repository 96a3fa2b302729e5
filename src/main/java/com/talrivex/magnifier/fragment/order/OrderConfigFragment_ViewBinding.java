/*
 * Links the fragment's annotated fields to views in its inflated layout and sends clicks on the
 * two checkboxes and the two name labels to the fragment's handlers. The constructor looks up each
 * required id and keeps the four clickable views. unbind uses them to detach the listeners, then
 * clears every field. A second unbind throws, because target is cleared at the end of the first.
 */
package com.talrivex.magnifier.fragment.order;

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

public class OrderConfigFragment_ViewBinding<T extends OrderConfigFragment> implements Unbinder {
  protected T target;

  private View viewTrailName;

  private View viewDeferName;

  private View viewBoxTrail;

  private View viewBoxDefer;

  /**
   * findRequiredView fails when an id is missing from the layout, and the description string names
   * the field or method for that error. Each checkbox is looked up once and serves both as a field
   * and as a click source. DebouncingOnClickListener keeps rapid repeated taps from reaching a
   * handler more than once. A CheckBox toggles itself before its click listener runs, so
   * onDeferBoxClick sees the new state and can undo it.
   */
  @UiThread
  public OrderConfigFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mItemLoss = Utils.findRequiredViewAsType(source, R.id.item_stop_loss, "field 'mItemLoss'", OrderConfigItemView.class);
    target.mItemMultiple = Utils.findRequiredViewAsType(source, R.id.item_multiple, "field 'mItemMultiple'", OrderConfigItemView.class);
    target.mItemProfit = Utils.findRequiredViewAsType(source, R.id.item_stop_profit, "field 'mItemProfit'", OrderConfigItemView.class);
    target.mTvMargin = Utils.findRequiredViewAsType(source, R.id.tv_margin, "field 'mTvMargin'", TextView.class);
    target.mTvDeferMargin = Utils.findRequiredViewAsType(source, R.id.tv_defer_margin, "field 'mTvDeferMargin'", TextView.class);
    target.mTvTradeFee = Utils.findRequiredViewAsType(source, R.id.tv_trade_fee, "field 'mTvTradeFee'", TextView.class);
    target.mTvRate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'mTvRate'", TextView.class);
    target.mLayDeferMargin = Utils.findRequiredView(source, R.id.layout_defer_margin, "field 'mLayDeferMargin'");
    target.mLayRate = Utils.findRequiredView(source, R.id.layout_rate, "field 'mLayRate'");
    view = Utils.findRequiredView(source, R.id.box_trail, "field 'mBoxTrail' and method 'onTrailBoxClick'");
    target.mBoxTrail = Utils.castView(view, R.id.box_trail, "field 'mBoxTrail'", CheckBox.class);
    viewBoxTrail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTrailBoxClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.box_defer, "field 'mBoxDefer' and method 'onDeferBoxClick'");
    target.mBoxDefer = Utils.castView(view, R.id.box_defer, "field 'mBoxDefer'", CheckBox.class);
    viewBoxDefer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeferBoxClick();
      }
    });
    target.mLayoutMain = Utils.findRequiredView(source, R.id.layout_main, "field 'mLayoutMain'");
    view = Utils.findRequiredView(source, R.id.tv_name_trail, "method 'onTrailClick'");
    viewTrailName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTrailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_name_defer, "method 'onDeferClick'");
    viewDeferName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeferClick();
      }
    });
  }

  /**
   * The target is read into a local and checked first, so a repeated call fails fast. Listeners
   * are removed from the four stored views, which then stop referring to the fragment, and all
   * references are dropped.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mItemLoss = null;
    target.mItemMultiple = null;
    target.mItemProfit = null;
    target.mTvMargin = null;
    target.mTvDeferMargin = null;
    target.mTvTradeFee = null;
    target.mTvRate = null;
    target.mLayDeferMargin = null;
    target.mLayRate = null;
    target.mBoxTrail = null;
    target.mBoxDefer = null;
    target.mLayoutMain = null;

    viewBoxTrail.setOnClickListener(null);
    viewBoxTrail = null;
    viewBoxDefer.setOnClickListener(null);
    viewBoxDefer = null;
    viewTrailName.setOnClickListener(null);
    viewTrailName = null;
    viewDeferName.setOnClickListener(null);
    viewDeferName = null;

    this.target = null;
  }
}
