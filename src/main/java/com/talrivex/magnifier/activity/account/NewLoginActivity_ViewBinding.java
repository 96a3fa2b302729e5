/*
 * Connects NewLoginActivity's fields to views in its layout and routes clicks on the
 * forget-password text and the two clear buttons to viewOnClick. The constructor looks up every
 * view by id and keeps the three clickable views in fields, so that unbind can remove their
 * listeners and then null the activity's fields; unbind can run only once.
 */
package com.talrivex.magnifier.activity.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talrivex.magnifier.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewLoginActivity_ViewBinding<T extends NewLoginActivity> implements Unbinder {
  protected T target;

  private View viewForgetPassword;

  private View viewClearPhoneNumber;

  private View viewClearPassword;

  @UiThread
  public NewLoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has a different type, so a
    // layout without these views fails at bind time.
    target.etLoginName = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etLoginName'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.forget_password, "field 'tvForgetPassword' and method 'viewOnClick'");
    target.tvForgetPassword = Utils.castView(view, R.id.forget_password, "field 'tvForgetPassword'", TextView.class);
    viewForgetPassword = view;
    // DebouncingOnClickListener drops a click that arrives right after one it has just handled, so
    // a quick double tap reaches viewOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_phone_number, "field 'ivClearLoginName' and method 'viewOnClick'");
    target.ivClearLoginName = Utils.castView(view, R.id.iv_clear_phone_number, "field 'ivClearLoginName'", ImageView.class);
    viewClearPhoneNumber = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_password, "field 'ivClearPassword' and method 'viewOnClick'");
    target.ivClearPassword = Utils.castView(view, R.id.iv_clear_password, "field 'ivClearPassword'", ImageView.class);
    viewClearPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewOnClick(v);
      }
    });
    // The login button gets no click listener here; NewLoginActivity.initListeners attaches one.
    target.btLogin = Utils.findRequiredViewAsType(source, R.id.bt_next_step, "field 'btLogin'", Button.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etLoginName = null;
    target.etPassword = null;
    target.tvForgetPassword = null;
    target.ivClearLoginName = null;
    target.ivClearPassword = null;
    target.btLogin = null;

    // Each listener is removed before its view reference is dropped, so these views no longer call
    // into the activity.
    viewForgetPassword.setOnClickListener(null);
    viewForgetPassword = null;
    viewClearPhoneNumber.setOnClickListener(null);
    viewClearPhoneNumber = null;
    viewClearPassword.setOnClickListener(null);
    viewClearPassword = null;

    this.target = null;
  }
}
