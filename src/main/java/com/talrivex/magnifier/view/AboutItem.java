/*
 * A labelled row view with an icon, a title, a content text and a divider line, all inflated from
 * one layout resource into itself. Values come from XML attributes or defaults and are held in
 * fields. They are pushed into the child views only in onFinishInflate, after the children exist.
 * After that, only the content text can be read or changed.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

public class AboutItem extends RelativeLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private View line;

    private Drawable icon;
    private CharSequence contentText;
    private CharSequence titleText;
    private ColorStateList contentColor;
    private ColorStateList titleColor;
    private boolean showLine;

    /**
     * Items built in code get no XML attributes, so the line stays visible and the colors, texts
     * and icon are null. onFinishInflate is called by hand because the framework calls it only
     * after XML inflation. Without this call the child view fields would stay null.
     */
    public AboutItem(Context context) {
        super(context);
        showLine = true;
        inflateLayout(context);
        onFinishInflate();
    }

    public AboutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before onFinishInflate runs, because that method applies them.
        // The line defaults to visible when its attribute is absent.
        readAttributes(context, attrs);
        inflateLayout(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AboutItem);

        titleColor = typedArray.getColorStateList(R.styleable.AboutItem_title_text_color);
        contentColor = typedArray.getColorStateList(R.styleable.AboutItem_content_text_color);
        titleText = typedArray.getText(R.styleable.AboutItem_title_text);
        contentText = typedArray.getText(R.styleable.AboutItem_content_text);
        icon = typedArray.getDrawable(R.styleable.AboutItem_icon);
        showLine = typedArray.getBoolean(R.styleable.AboutItem_line_visibility,true);
        typedArray.recycle();
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_about_item, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView =  (ImageView) findViewById(R.id.iv_about_icon);
        titleView = (TextView) findViewById(R.id.tv_text_about);
        contentView = (TextView) findViewById(R.id.tv_content_about);
        line = (View)findViewById(R.id.line_about);

        // INVISIBLE keeps the line's space in the layout, unlike GONE.
        if(!showLine){
            line.setVisibility(View.INVISIBLE);
        }

        iconView.setImageDrawable(icon);
        // Colors are applied only when set; otherwise the layout's own text colors remain.
        if (titleColor != null)
            titleView.setTextColor(titleColor);
        titleView.setText(titleText);

        if (contentColor != null)
            contentView.setTextColor(contentColor);
        contentView.setText(contentText);
    }

    /**
     * Works only after onFinishInflate has bound contentView.
     */
    public void setContentText(String text) {
        contentView.setText(text);
    }

    public String getContentText() {
        return contentView.getText().toString();
    }
}
