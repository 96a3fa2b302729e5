/*
 * Binds WelcomeActivity's two TextViews by id and routes clicks on both through debounced
 * listeners to its single onViewClicked method; unbind undoes this exactly once.
 */
package com.talrivex.magnifier.activity.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talrivex.magnifier.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WelcomeActivity_ViewBinding<T extends WelcomeActivity> implements Unbinder {
  protected T target;

  private View viewRegiter;

  private View viewLogin;

  @UiThread
  public WelcomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the id is missing from the layout, so the
    // layout must contain both views.
    view = Utils.findRequiredView(source, R.id.regiter, "field 'regiter' and method 'onViewClicked'");
    target.regiter = Utils.castView(view, R.id.regiter, "field 'regiter'", TextView.class);
    viewRegiter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "field 'login' and method 'onViewClicked'");
    target.login = Utils.castView(view, R.id.login, "field 'login'", TextView.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // target is cleared at the end, so a second unbind throws. Removing the listeners and nulling
    // the references stops the views from pointing back at the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.regiter = null;
    target.login = null;

    viewRegiter.setOnClickListener(null);
    viewRegiter = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;

    this.target = null;
  }
}
