package com.talrivex.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One title/content row of the withdrawal detail page; the row of AboutItem, without an icon.
 */
public class WithdrawalsDetailItem extends AboutItem {

    public WithdrawalsDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
