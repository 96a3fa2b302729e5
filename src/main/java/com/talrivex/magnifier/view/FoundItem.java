package com.talrivex.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrivex.magnifier.R;

/**
 * A row of the Discover page; the right image is the unread badge.
 */
public class FoundItem extends LinearLayout {

    private ImageView rightImgView;

    public FoundItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        setClickable(true);
        rightImgView = new ImageView(context);
        rightImgView.setImageResource(R.drawable.shape_gold_circle_red);
        rightImgView.setVisibility(INVISIBLE);
        addView(rightImgView);
    }

    public void setRightImgViewShow(int visibility) {
        rightImgView.setVisibility(visibility);
    }
}
