/*
 * Title bar that inflates a back control, a title and an optional right button into itself, taking
 * the title and right-button text from XML attributes. Tapping back opens a non-cancelable
 * confirmation dialog whose positive choice starts NewAccOpenActivity. The right button stays
 * hidden until setRightText is called with a listener, and onClick then forwards its taps to that
 * listener.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.accOpenNew.NewAccOpenActivity;
import com.talrivex.magnifier.dialog.AlertDialog;

public class AccTitleBar extends RelativeLayout implements View.OnClickListener {
    private TextView backButton;
    private TextView titleView;
    
    private Button rightButton;
    
    /**
     * Read from XML in initAttributes and applied in onFinishInflate; they stay null with the
     * one-argument constructor.
     */
    private CharSequence rightText;
    private CharSequence title;
    
    private RightButtonClickListener rightClickListener;

    public void setOnRightButtonClickListener(
            RightButtonClickListener paramRightButtonClickListener) {
        this.rightClickListener = paramRightButtonClickListener;
    }

    /**
     * Kept for building the back dialog and for starting the activity from its positive button.
     */
    private Context context;
    public AccTitleBar(Context paramContext) {
        super(paramContext);
        this.context = paramContext;
        inflateLayout(paramContext);
        // A view created in code is not inflated from XML, so onFinishInflate is called by hand to
        // find the child views and wire their clicks; without this call they stay null.
        onFinishInflate();
    }

    public AccTitleBar(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.context = paramContext;
        // Attributes must be read before inflation finishes, because onFinishInflate copies
        // rightText and title into the views.
        initAttributes(paramContext, paramAttributeSet);
        inflateLayout(paramContext);
    }

    private void initAttributes(Context paramContext,
            AttributeSet paramAttributeSet) {
        TypedArray localTypedArray = paramContext.obtainStyledAttributes(
                paramAttributeSet, R.styleable.AccTitleBar);
        // Indexes follow the attribute order of R.styleable.AccTitleBar: 0 is the right-button
        // text and 1 is the title.
        rightText = localTypedArray.getText(0);
        title = localTypedArray.getText(1);
        localTypedArray.recycle();
    }

    private void inflateLayout(Context paramContext) {
        LayoutInflater.from(paramContext).inflate(R.layout.acc_title_bar, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = ((TextView) findViewById(R.id.back));
        backButton.setOnClickListener(this);
        rightButton = ((Button) findViewById(R.id.right_title));
        rightButton.setOnClickListener(this);
        // Passing a null listener hides the right button, so it stays hidden until a caller
        // supplies a listener.
        setRightText(rightText, null);
        titleView.setText(title);
    }

    /**
     * Empty or null text leaves the current text as it is, and the listener argument alone decides
     * visibility: a non-null listener shows the button and replaces any earlier listener, while
     * null hides the button but keeps the earlier listener.
     */
    public void setRightText(CharSequence paramCharSequence, RightButtonClickListener listner) {
        if ((this.rightButton != null) && (!TextUtils.isEmpty(paramCharSequence))) {
            this.rightButton.setText(paramCharSequence);
            this.rightText = paramCharSequence;
        }
        if (listner == null) {
            if (this.rightButton != null)
                this.rightButton.setVisibility(View.GONE);
        } else {
            if (this.rightButton != null)
                this.rightButton.setVisibility(View.VISIBLE);
            setOnRightButtonClickListener(listner);
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.back:
                showBackConfirmDialog();
                break;
            case R.id.right_title:
                dispatchRightClick(paramView);
                break;
        }
    }

    private void showBackConfirmDialog() {
        // Neither the back key nor a touch outside dismisses this dialog, so the user must pick
        // one of its two buttons.
        new AlertDialog.AlertDialogBuilder(this.context).setCancelable(false)
                .setCanceledOnTouchOutside(false).setMessage("就快完成开户了，确定要退出吗？")
                .setPositiveButtonRes(R.string.back_open_account,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                paramDialogInterface.dismiss();
                                NewAccOpenActivity.start(AccTitleBar.this.context);
                            }

                        })
                .setNegativeButtonRes(R.string.continue_open_account,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                paramDialogInterface.dismiss();
                            }
                        }).create().show();
    }

    private void dispatchRightClick(View paramView) {
        // The check is needed because setOnRightButtonClickListener also accepts null.
        if (this.rightClickListener != null)
            this.rightClickListener.onRightButtonClick(paramView);
    }

    /**
     * Callback for taps on the right button; it receives the tapped button view.
     */
    public interface RightButtonClickListener {
        public void onRightButtonClick(View paramView);
    }

}
