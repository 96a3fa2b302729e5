package com.talrivex.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 品种切换按钮 on the order screen: shows the chosen contract's short code.
 */
public class GolduySelectButton extends Button {

    public GolduySelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
