/*
 * A RelativeLayout that measures itself square by reusing its width constraint as its height
 * constraint; the three constructors only forward to the framework ones.
 */
package com.talrivex.magnifier.utils.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width of 300 px, both dimensions are measured at 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);// 这里我们将高度设置成宽度相同，达到宽高一致的目的。
    }
}
