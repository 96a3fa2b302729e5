/*
 * Tracks a selected state, mirrors it in the View's selected flag, and after the text is drawn
 * paints a 2dp bar across the bottom edge in the current text colour.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A tab label that draws a line under itself while it is selected.
 */
public class UnderlineTextView extends TextView {

    public enum status {
        NORMAL, SELECTED
    }

    private status state = status.NORMAL;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;

    public UnderlineTextView(Context context) {
        this(context, null);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // Padding is five line heights, 10dp on every side, which leaves room for the bar inside
        // the bottom padding.
        int padding = (int) (lineHeight * 5);
        setPadding(padding, padding, padding, padding);
    }

    public void setItemText(CharSequence text) {
        setText(text);
    }

    public void setelected(boolean selected) {
        state = selected ? status.SELECTED : status.NORMAL;
        setSelected(selected);
        // invalidate forces a redraw, so the bar appears or vanishes at once.
        invalidate();
    }

    public status getStatus() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == status.SELECTED) {
            // The colour is read at draw time, so the bar follows a text colour list that changes
            // with the selected flag.
            linePaint.setColor(getCurrentTextColor());
            canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), linePaint);
        }
    }
}
