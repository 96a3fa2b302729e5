package com.talrivex.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar image with an optional border, on de.hdodenhof's CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
