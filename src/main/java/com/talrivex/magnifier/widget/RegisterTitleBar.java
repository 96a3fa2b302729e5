/*
 * Title bar for the register and reset-password screens, with a back button, a title and an
 * optional right button. The one-argument constructor inflates the layout and calls
 * onFinishInflate itself. The XML constructor first reads rightText and titleText from attributes
 * and relies on the framework's onFinishInflate to apply them. Pressing back opens a confirmation
 * dialog chosen by the isRegister flag; confirming opens LoginActivity and finishes the hosting
 * Activity. Right-button clicks go to the listener set through setRightText or
 * setOnRightButtonClickListener.
 */
package com.talrivex.magnifier.widget;

import android.app.Activity;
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
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.dialog.AlertDialog;

/**
 * 注册/修改密码 Title
 */
public class RegisterTitleBar extends RelativeLayout
        implements View.OnClickListener {
    /**
     * True by default, so the register dialog is shown unless setRegister(false) is called.
     */
    private boolean isRegister = true;
    /**
     * Used to build the dialogs and cast to Activity when a dialog is confirmed, so the bar must
     * be created with an Activity context.
     */
    private Context context;
    private TextView backButton, titleView;
    private Button rightButton;
    /**
     * 请注意 右侧文本 和 标题文本可能来自
     * 1.xml属性设置
     * 2.外部调用设置
     * 所以请注意重复设置文本的问题
     */
    private CharSequence rightText, titleText;

    private OnRightButtonClickListener rightClickListener;


    public interface OnRightButtonClickListener {
        void onRightClick(View v);
    }

    public RegisterTitleBar(Context context) {
        super(context);
        this.context = context;
        inflateLayout(context);
        onFinishInflate();
    }

    public RegisterTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
        inflateLayout(context);

    }


    public void setOnRightButtonClickListener(OnRightButtonClickListener listener) {
        rightClickListener = listener;
    }

    /**
     * 读取xml属性
     *
     * @param context
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Values are read by position: index 0 becomes the right button text and index 1 the
        // title. recycle returns the array once both values are copied.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.RegisterTitleBar);
        rightText = t.getText(0);
        titleText = t.getText(1);
        t.recycle();
    }

    /**
     * 布局填充
     *
     * @param context
     */
    private void inflateLayout(Context context) {
        // Children attach to this view, but the fields are bound only in onFinishInflate, which
        // runs when the bar is inflated from XML or is called by the one-argument constructor.
        LayoutInflater.from(context).inflate(R.layout.reg_title_bar, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = (TextView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.right_title);
        rightButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_name);
        // Order matters here: setRightText with a null listener first hides the right button, then
        // setTitleText makes it visible again whenever the title is non-empty.
        setRightText(rightText, null);
        setTitleText(titleText);
    }


    /**
     * 设置标题文字，并据此显示或隐藏右侧按钮
     *
     * @param rightText
     */
    public void setTitleText(CharSequence rightText) {
        // The argument is the title text. A non-empty title is shown, remembered and makes the
        // right button visible; an empty or null one leaves the old title in place and hides the
        // right button.
        if (null != titleView && !TextUtils.isEmpty(rightText)) {
            titleView.setText(rightText);
            titleText = rightText;
            rightButton.setVisibility(VISIBLE);
        } else {
            rightButton.setVisibility(GONE);
        }

    }

    /**
     * 外部设置值时 调用的方法
     *
     * @param rightText
     * @param listener
     */
    public void setRightText(CharSequence rightText, OnRightButtonClickListener listener) {
        // Empty text leaves the button's previous text. rightButton is used below without a null
        // check, so this must run after onFinishInflate.
        if (null != rightButton && !TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
            this.rightText = rightText;
        }
        // A non-null listener shows the button and replaces the stored listener; a null listener
        // hides the button but keeps any listener set before.
        if (listener != null) {
            rightButton.setVisibility(VISIBLE);
            setOnRightButtonClickListener(listener);
        } else {
            rightButton.setVisibility(GONE);
        }


    }

    /**
     * 设置标志位
     *
     * @param isRegister
     */
    public void setRegister(boolean isRegister) {
        this.isRegister = isRegister;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:

                // Both dialogs can be closed only through their buttons, because cancelling and
                // outside-touch dismissal are turned off.
                if (isRegister) {
                    showBackRegisterDialog();
                } else {
                    showBackResetDialog();
                }
                break;
            case R.id.right_title:
                dispatchRightClick(v);
                break;

            default:
                break;
        }
    }

    private void showBackRegisterDialog() {
        new AlertDialog
                .AlertDialogBuilder(context)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("就快完成注册了，确定要退出吗？")
                .setPositiveButtonRes(R.string.back_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Login is started, then the dialog is closed and the hosting Activity
                        // finished, so back navigation does not return to this screen.
                        LoginActivity.start((Activity) context);
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButtonRes(R.string.continue_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    private void showBackResetDialog() {
        new AlertDialog
                .AlertDialogBuilder(context)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("确定退出重置密码？")
                .setPositiveButtonRes(R.string.back_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.start((Activity) context);
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButtonRes(R.string.continue_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Right-button clicks are ignored while no listener is set.
     */
    private void dispatchRightClick(View v) {
        if (rightClickListener != null) {
            rightClickListener.onRightClick(v);
        }
    }

}
