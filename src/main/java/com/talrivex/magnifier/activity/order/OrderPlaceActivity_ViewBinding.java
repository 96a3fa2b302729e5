/*
 * Connects OrderPlaceActivity to its layout. The constructor finds the confirm button and title
 * bar in the source view, stores them in the activity's fields and routes confirm clicks to
 * onConfirmClick; unbind reverses all three steps.
 */
package com.talrivex.magnifier.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.widget.TitleBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OrderPlaceActivity_ViewBinding<T extends OrderPlaceActivity> implements Unbinder {
  protected T target;

  private View confirmView;

  @UiThread
  public OrderPlaceActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'onConfirmClick'");
    target.mBtnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'", TextView.class);
    confirmView = view;
    // The debouncing listener ignores repeat clicks that arrive in quick succession, which limits
    // duplicate order submissions from one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConfirmClick();
      }
    });
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Target is cleared at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtnConfirm = null;
    target.mTitleBar = null;

    // Removing the listener stops the view from calling back into an activity whose fields are
    // already nulled.
    confirmView.setOnClickListener(null);
    confirmView = null;

    this.target = null;
  }
}
