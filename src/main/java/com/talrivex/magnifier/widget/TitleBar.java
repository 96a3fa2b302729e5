/*
 * Builds all four children in code on a RelativeLayout, each 48dp high, then applies the XML
 * attributes and a default background. On the right, the icon and the text button share one spot,
 * and each setter that shows one hides the other. Every click arrives in onClick, which routes the
 * back button, the right text and the other right control to different listeners.
 */
package com.talrivex.magnifier.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * The screens' title bar: a back button on the left, the title in the middle and, on the right,
 * a text button and an icon button that share one click listener.
 * <p>
 * From XML it reads android:title (the title), android:text (the right button's text) and
 * android:drawableRight (the right icon). Back finishes the hosting activity unless an
 * OnBackPressedListener is set.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Positions in this array are the indices read from the TypedArray below: 0 title, 1 right
     * text, 2 right icon.
     */
    private static final int[] ATTRS = {android.R.attr.title, android.R.attr.text, android.R.attr.drawableRight};

    private TextView backButton;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightImageView;

    private OnBackPressedListener backPressedListener;
    private OnButtonsClickListener buttonsClickListener;
    private OnRightTextClickListener rightTextClickListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixel sizes are truncated: at density 1.5, 12dp gives 18px and 48dp gives 72px.
        int padding = dp(12);
        int height = dp(48);

        backButton = new TextView(context);
        backButton.setGravity(Gravity.CENTER_VERTICAL);
        backButton.setPadding(padding, 0, padding, 0);
        backButton.setTextColor(Color.WHITE);
        // mutate gives this bar its own drawable state, so the white filter does not tint the same
        // icon elsewhere.
        Drawable backIcon = ContextCompat.getDrawable(context, android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material).mutate();
        backIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        backButton.setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);
        backButton.setOnClickListener(this);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backButton, backParams);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        titleParams.addRule(CENTER_IN_PARENT);
        // 72dp on both sides keeps the centred title clear of the back and right buttons; a longer
        // title ends in an ellipsis.
        titleParams.leftMargin = titleParams.rightMargin = dp(72);
        addView(titleView, titleParams);

        rightImageView = new ImageView(context);
        rightImageView.setPadding(padding, 0, padding, 0);
        rightImageView.setVisibility(GONE);
        rightImageView.setOnClickListener(this);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        imageParams.addRule(ALIGN_PARENT_RIGHT);
        // The image is added before the text, so when both are visible the text draws on top.
        addView(rightImageView, imageParams);

        rightTextView = new TextView(context);
        rightTextView.setGravity(Gravity.CENTER_VERTICAL);
        rightTextView.setPadding(padding, 0, padding, 0);
        rightTextView.setTextColor(Color.WHITE);
        rightTextView.setVisibility(GONE);
        rightTextView.setOnClickListener(this);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        textParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightTextView, textParams);

        // white back, title and buttons on the brand colour, unless the layout gives a background
        if (getBackground() == null) {
            // The super constructor has already applied any android:background, so null here means
            // the layout gave none.
            setBackgroundColor(ContextCompat.getColor(context, R.color.brand_primary));
        }

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            titleView.setText(a.getText(0));
            // Empty or missing text leaves the right button hidden.
            showRightText(a.getText(1));
            Drawable rightDrawable = a.getDrawable(2);
            if (rightDrawable != null) {
                // The icon is read after the text, so a layout that gives both ends up showing the
                // icon.
                setRightDrawable(rightDrawable);
            }
            // recycle returns the TypedArray to the framework, and the array must not be used
            // afterwards.
            a.recycle();
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public void setLeftText(int textResId) {
        backButton.setText(textResId);
    }

    public void setLeftTextColor(int colorResId) {
        // Takes a colour resource id, not a colour value; setRightTextColor works the same way.
        backButton.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    /**
     * Replaces the back icon, e.g. with a transparent drawable to hide it.
     */
    public void setBackButtonDrawable(Drawable drawable) {
        backButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        backPressedListener = listener;
    }

    /**
     * Listens to both right buttons.
     */
    public void setOnButtonsClickListener(OnButtonsClickListener listener) {
        buttonsClickListener = listener;
    }

    public void setRightDrawable(Drawable drawable) {
        rightImageView.setImageDrawable(drawable);
        rightImageView.setVisibility(VISIBLE);
        // Hides the text button so the icon alone occupies the right spot.
        rightTextView.setVisibility(GONE);
    }

    public void setRightText(CharSequence text, OnRightTextClickListener listener) {
        showRightText(text);
        // Leaves buttonsClickListener as it was. The icon still reports there, and the text goes
        // there too whenever this listener is null.
        rightTextClickListener = listener;
    }

    public void setRightText(CharSequence text, OnButtonsClickListener listener) {
        showRightText(text);
        // Text clicks reach this listener only while no OnRightTextClickListener is set.
        buttonsClickListener = listener;
    }

    public void setRightText(int textResId, OnButtonsClickListener listener) {
        setRightText(getContext().getText(textResId), listener);
    }

    public void setRightTextColor(int colorResId) {
        rightTextView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    /**
     * Shows the right text button when visible is true, removes it otherwise.
     */
    public void setRightTextGone(boolean visible) {
        rightTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    private void showRightText(CharSequence text) {
        // Empty text changes nothing, so the previous text and visibility stay.
        if (!TextUtils.isEmpty(text)) {
            rightTextView.setText(text);
            rightTextView.setVisibility(VISIBLE);
            rightImageView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Routing order is the back button first, then the right text when it has its own
        // listener. Every remaining click, the icon included, goes to buttonsClickListener.
        if (v == backButton) {
            // A back listener replaces finishing. finish runs only when the context is itself an
            // Activity, so with a wrapped context the tap does nothing.
            if (backPressedListener != null) {
                backPressedListener.onBackPressed(v);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else if (v == rightTextView && rightTextClickListener != null) {
            rightTextClickListener.onRightTextClick(v);
        } else if (buttonsClickListener != null) {
            buttonsClickListener.onButtonClick(v);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density and drops the fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public interface OnBackPressedListener {
        void onBackPressed(View backButton);
    }

    public interface OnButtonsClickListener {
        void onButtonClick(View button);
    }

    public interface OnRightTextClickListener {
        void onRightTextClick(View button);
    }
}
