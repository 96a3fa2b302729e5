/*
 * Connects a fragment's inflated layout to a NewAccountFragment: looks up views by resource id,
 * assigns them to the fragment's fields, and sends clicks on many of them to the fragment's single
 * onViewClick method. The constructor does all the wiring in one pass over the source view
 * hierarchy. For each click-bound view it also keeps the view in a private field, and unbind later
 * uses those fields to detach the listeners. The expected order is one constructor call, then one
 * unbind call. A second unbind throws because the first one clears target.
 */
package com.talrivex.magnifier.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.view.CircleImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Butter Knife Unbinder for NewAccountFragment. The type parameter lets a subclass of the fragment
 * reuse this binding, and the protected target field lets a subclass binding reach the same
 * fragment instance.
 */
public class NewAccountFragment_ViewBinding<T extends NewAccountFragment> implements Unbinder {
  /**
   * Holds the fragment from construction until unbind. A null value means the bindings were
   * already cleared, and unbind checks exactly that before doing anything.
   */
  protected T target;

  /**
   * Each private View field from here down exists only so that unbind can remove the click
   * listener that the constructor installed on that view. None of them is read anywhere else.
   */
  private View simulatedPracticeView;

  private View accountView;

  private View rlAboutUsView;

  private View llAccountView;

  private View ll0View;

  private View ll1View;

  private View ll2View;

  private View ll3View;

  private View rl2View;

  private View rl3View;

  private View headPictureEmptyView;

  private View nickNameEmptyView;

  private View simulationView;

  private View gotoOpenAccView;

  private View qrCodeView;

  private View capitalDetailView;

  private View bankCardView;

  private View openAccountView;

  private View nicknameView;

  private View signatureView;

  private View modifyPasswordView;

  private View aboutUsView;

  private View logoutView;

  private View customerServiceView;

  private View tokenShareView;

  /**
   * This field and the two after it belong to views that only receive a click handler. The
   * fragment has no field for them, so this class is the only place that holds a reference to
   * them.
   */
  private View msgView;

  private View transactionDetailView;

  private View userInfoView;

  /**
   * Must run on the UI thread, after the layout containing every id below has been inflated into
   * source. Butter Knife's required-view lookups throw as soon as an id is missing or has the
   * wrong type. In that case the fragment is left partly bound, and any listeners installed before
   * the failure stay in place.
   */
  @UiThread
  public NewAccountFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch reference shared by every click-bound lookup below. It is reassigned for each id
    // before it is used.
    View view;
    // findRequiredViewAsType does the lookup and the typed cast in one call. It is used for views
    // that only need a field and no click handler. The quoted description names the field in the
    // error message if the lookup fails.
    target.mHeadPicture = Utils.findRequiredViewAsType(source, R.id.iv_head_picture, "field 'mHeadPicture'", CircleImageView.class);
    target.mUserSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'mUserSignature'", TextView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNickName'", TextView.class);
    // Click-bound views follow a four-step pattern: a generic lookup, a cast into the fragment's
    // field, storage in a private field for unbind, then a listener. The description mentions both
    // the field and onViewClick, so a missing id reports both uses.
    view = Utils.findRequiredView(source, R.id.rl_simulated_practice, "field 'mSimulatedPractice' and method 'onViewClick'");
    target.mSimulatedPractice = Utils.castView(view, R.id.rl_simulated_practice, "field 'mSimulatedPractice'", RelativeLayout.class);
    simulatedPracticeView = view;
    // The anonymous listener captures the final target, so the view keeps the fragment reachable
    // until unbind clears the listener. DebouncingOnClickListener drops rapid repeat clicks before
    // doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every handler in this constructor forwards to the same onViewClick with the clicked
        // view. The fragment therefore has to tell the sources apart, for example by v.getId().
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_account, "field 'mAccount' and method 'onViewClick'");
    target.mAccount = Utils.castView(view, R.id.rl_account, "field 'mAccount'", RelativeLayout.class);
    accountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about_us, "field 'rlAboutUs' and method 'onViewClick'");
    target.rlAboutUs = Utils.castView(view, R.id.rl_about_us, "field 'rlAboutUs'", RelativeLayout.class);
    rlAboutUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The field and the id are paired exactly as written here. A change on either side, in the
    // layout or in the fragment, must keep this pairing and the TextView type consistent.
    target.mTvUserSignature = Utils.findRequiredViewAsType(source, R.id.tv_simulated_practice, "field 'mTvUserSignature'", TextView.class);
    target.mTvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccount'", TextView.class);
    target.mSymbolAccount = Utils.findRequiredViewAsType(source, R.id.symbol_account, "field 'mSymbolAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_account, "field 'linearLayoutAccount' and method 'onViewClick'");
    // castView checks the found view against the class given here. If the layout declares
    // ll_account as some other widget class, construction fails at this line.
    target.linearLayoutAccount = Utils.castView(view, R.id.ll_account, "field 'linearLayoutAccount'", RelativeLayout.class);
    llAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Bound without a click handler, so nothing is stored for it in a private field. unbind only
    // nulls the fragment's field for it.
    target.linearLayoutAccountAccOpened = Utils.findRequiredViewAsType(source, R.id.ll_account_acc_opened, "field 'linearLayoutAccountAccOpened'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_0, "field 'll0' and method 'onViewClick'");
    target.ll0 = Utils.castView(view, R.id.ll_0, "field 'll0'", LinearLayout.class);
    ll0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_1, "field 'll1' and method 'onViewClick'");
    target.ll1 = Utils.castView(view, R.id.ll_1, "field 'll1'", LinearLayout.class);
    ll1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_2, "field 'll2' and method 'onViewClick'");
    target.ll2 = Utils.castView(view, R.id.ll_2, "field 'll2'", LinearLayout.class);
    ll2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_3, "field 'll3' and method 'onViewClick'");
    target.ll3 = Utils.castView(view, R.id.ll_3, "field 'll3'", LinearLayout.class);
    ll3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_2, "field 'rl2' and method 'onViewClick'");
    target.rl2 = Utils.castView(view, R.id.rl_2, "field 'rl2'", RelativeLayout.class);
    rl2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_3, "field 'rl3' and method 'onViewClick'");
    target.rl3 = Utils.castView(view, R.id.rl_3, "field 'rl3'", RelativeLayout.class);
    rl3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Assigned as a plain View with no cast, so the fragment's field must be declared as View or
    // as a supertype of View. Any later narrowing has to happen inside the fragment.
    target.linearLayoutAccountUnOpenAcc = Utils.findRequiredView(source, R.id.empty, "field 'linearLayoutAccountUnOpenAcc'");
    view = Utils.findRequiredView(source, R.id.iv_head_picture_empty, "field 'mHeadPictureEmpty' and method 'onViewClick'");
    target.mHeadPictureEmpty = Utils.castView(view, R.id.iv_head_picture_empty, "field 'mHeadPictureEmpty'", CircleImageView.class);
    headPictureEmptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_nickname_empty, "field 'mNickNameEmpty' and method 'onViewClick'");
    target.mNickNameEmpty = Utils.castView(view, R.id.tv_nickname_empty, "field 'mNickNameEmpty'", TextView.class);
    nickNameEmptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // From here on, each click-bound block repeats the same lookup, cast, store and listener
    // steps. Only the id, the description and the target field type change from block to block.
    view = Utils.findRequiredView(source, R.id.tv_simulation, "field 'tvGotoSimulation' and method 'onViewClick'");
    target.tvGotoSimulation = Utils.castView(view, R.id.tv_simulation, "field 'tvGotoSimulation'", TextView.class);
    simulationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_goto_open_acc, "field 'btnGotoOpenAcc' and method 'onViewClick'");
    target.btnGotoOpenAcc = Utils.castView(view, R.id.btn_goto_open_acc, "field 'btnGotoOpenAcc'", Button.class);
    gotoOpenAccView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.qr_code, "field 'qrCode' and method 'onViewClick'");
    target.qrCode = Utils.castView(view, R.id.qr_code, "field 'qrCode'", ImageView.class);
    qrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Another plain View binding with no click handler, like linearLayoutAccountUnOpenAcc above.
    // It only ever needs a field reset in unbind.
    target.mViewNoReadFeedback = Utils.findRequiredView(source, R.id.v_no_read, "field 'mViewNoReadFeedback'");
    view = Utils.findRequiredView(source, R.id.capital_detail, "field 'capital_detail' and method 'onViewClick'");
    target.capital_detail = Utils.castView(view, R.id.capital_detail, "field 'capital_detail'", LinearLayout.class);
    capitalDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bank_card, "field 'bank_card' and method 'onViewClick'");
    target.bank_card = Utils.castView(view, R.id.bank_card, "field 'bank_card'", LinearLayout.class);
    bankCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_account, "field 'open_account' and method 'onViewClick'");
    target.open_account = Utils.castView(view, R.id.open_account, "field 'open_account'", LinearLayout.class);
    openAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nickname, "field 'nickname' and method 'onViewClick'");
    target.nickname = Utils.castView(view, R.id.nickname, "field 'nickname'", LinearLayout.class);
    nicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.signature, "field 'signature' and method 'onViewClick'");
    target.signature = Utils.castView(view, R.id.signature, "field 'signature'", LinearLayout.class);
    signatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.modify_password, "field 'modify_password' and method 'onViewClick'");
    target.modify_password = Utils.castView(view, R.id.modify_password, "field 'modify_password'", LinearLayout.class);
    modifyPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_us, "field 'about_us' and method 'onViewClick'");
    target.about_us = Utils.castView(view, R.id.about_us, "field 'about_us'", LinearLayout.class);
    aboutUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'btn_logout' and method 'onViewClick'");
    target.btn_logout = Utils.castView(view, R.id.btn_logout, "field 'btn_logout'", Button.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_customer_service, "field 'iv_customer_service' and method 'onViewClick'");
    target.iv_customer_service = Utils.castView(view, R.id.iv_customer_service, "field 'iv_customer_service'", ImageView.class);
    customerServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.token_share, "field 'shareToken' and method 'onViewClick'");
    // The token_share id is cast to Button for the shareToken field. A layout change to another
    // widget class would make castView throw here.
    target.shareToken = Utils.castView(view, R.id.token_share, "field 'shareToken'", Button.class);
    tokenShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Only the click method is bound for rl_msg. The view is still stored in a private field so
    // that unbind can detach its listener, even though the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.rl_msg, "method 'onViewClick'");
    msgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Same method-only binding as rl_msg. The clicked view passed to onViewClick will carry the
    // transaction_detail id.
    view = Utils.findRequiredView(source, R.id.transaction_detail, "method 'onViewClick'");
    transactionDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The last method-only binding. If this lookup throws, every listener installed above stays
    // attached, because unbind cannot be reached without a fully built binding.
    view = Utils.findRequiredView(source, R.id.layout_user_info, "method 'onViewClick'");
    userInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target into a local, which keeps the fragment available while this.target is
    // cleared at the end.
    T target = this.target;
    // Protects against a double unbind. Because the constructor is the only place that sets
    // target, any second call, or a call on a binding whose target was cleared, ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls every view field that the constructor assigned on the fragment. The fragment then
    // stops referencing views from a destroyed layout, and code that reads these fields afterwards
    // will see null.
    target.mHeadPicture = null;
    target.mUserSignature = null;
    target.mNickName = null;
    target.mSimulatedPractice = null;
    target.mAccount = null;
    target.rlAboutUs = null;
    target.mTvUserSignature = null;
    target.mTvAccount = null;
    target.mSymbolAccount = null;
    target.linearLayoutAccount = null;
    target.linearLayoutAccountAccOpened = null;
    target.ll0 = null;
    target.ll1 = null;
    target.ll2 = null;
    target.ll3 = null;
    target.rl2 = null;
    target.rl3 = null;
    target.linearLayoutAccountUnOpenAcc = null;
    target.mHeadPictureEmpty = null;
    target.mNickNameEmpty = null;
    target.tvGotoSimulation = null;
    target.btnGotoOpenAcc = null;
    target.qrCode = null;
    target.mViewNoReadFeedback = null;
    target.capital_detail = null;
    target.bank_card = null;
    target.open_account = null;
    target.nickname = null;
    target.signature = null;
    target.modify_password = null;
    target.about_us = null;
    target.btn_logout = null;
    target.iv_customer_service = null;
    target.shareToken = null;

    // Removing each listener breaks the reference from the view back to the fragment that the
    // anonymous class captured. The constructor assigns every stored view field before it returns,
    // so none of these calls can hit null on the first unbind.
    simulatedPracticeView.setOnClickListener(null);
    simulatedPracticeView = null;
    accountView.setOnClickListener(null);
    accountView = null;
    rlAboutUsView.setOnClickListener(null);
    rlAboutUsView = null;
    llAccountView.setOnClickListener(null);
    llAccountView = null;
    ll0View.setOnClickListener(null);
    ll0View = null;
    ll1View.setOnClickListener(null);
    ll1View = null;
    ll2View.setOnClickListener(null);
    ll2View = null;
    ll3View.setOnClickListener(null);
    ll3View = null;
    rl2View.setOnClickListener(null);
    rl2View = null;
    rl3View.setOnClickListener(null);
    rl3View = null;
    headPictureEmptyView.setOnClickListener(null);
    headPictureEmptyView = null;
    nickNameEmptyView.setOnClickListener(null);
    nickNameEmptyView = null;
    simulationView.setOnClickListener(null);
    simulationView = null;
    gotoOpenAccView.setOnClickListener(null);
    gotoOpenAccView = null;
    qrCodeView.setOnClickListener(null);
    qrCodeView = null;
    capitalDetailView.setOnClickListener(null);
    capitalDetailView = null;
    bankCardView.setOnClickListener(null);
    bankCardView = null;
    openAccountView.setOnClickListener(null);
    openAccountView = null;
    nicknameView.setOnClickListener(null);
    nicknameView = null;
    signatureView.setOnClickListener(null);
    signatureView = null;
    modifyPasswordView.setOnClickListener(null);
    modifyPasswordView = null;
    aboutUsView.setOnClickListener(null);
    aboutUsView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    customerServiceView.setOnClickListener(null);
    customerServiceView = null;
    tokenShareView.setOnClickListener(null);
    tokenShareView = null;
    // The method-only views are detached the same way as the rest. They are the only release point
    // for these listeners, since the fragment never held these views.
    msgView.setOnClickListener(null);
    msgView = null;
    transactionDetailView.setOnClickListener(null);
    transactionDetailView = null;
    userInfoView.setOnClickListener(null);
    userInfoView = null;

    // Cleared last so that a later call fails the guard above. Binding the fragment again requires
    // a new instance of this class.
    this.target = null;
  }
}
