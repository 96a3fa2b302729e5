/*
 * TextView with a gray text colour and vertical centering that reports a size 6 dp larger in both
 * width and height than the text needs. All three constructors share initView, which reads the
 * text and highlight colours from resources and prepares an anti-aliased paint in the highlight
 * colour. onMeasure lets TextView measure first and then enlarges the result.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.talrivex.magnifier.R;

public class NotificationTextView extends TextView {
    private int textColor;
    private int highlightColor;
    private Paint paint;

    public NotificationTextView(Context context) {
        super(context);
        initView();
    }

    public NotificationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NotificationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        textColor = getResources().getColor(R.color.gray_main1);
        highlightColor = getResources().getColor(R.color.blue_main2);
        // The paint holds the highlight colour while the text itself uses the gray colour set
        // through setTextColor.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(highlightColor);

        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(textColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // 6 dp converted to pixels for the current screen: at density 2 this adds 12 px to each
        // dimension.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getContext().getResources().getDisplayMetrics());
        // Runs after super.onMeasure so the extra space is added on top of the text's own
        // measurement; the measure specs are not checked again, so the result can exceed the space
        // offered.
        setMeasuredDimension(measuredWidth + size, measuredHeight + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isEnabled()) {
            int width = getWidth();
            int spaceTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getContext().getResources().getDisplayMetrics());
        }
        super.onDraw(canvas);
    }

}
