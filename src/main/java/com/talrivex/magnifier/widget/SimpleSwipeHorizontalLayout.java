/*
 * Lays the first child out at the full width of the row and leaves the menu children past its
 * right edge. Touches scroll the whole layout horizontally between 0 and the menu width. The open
 * flag records the settled state: moves change only the scroll, while release, cancel and
 * setCurrentState settle it and report to the listener.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 左滑菜单: a horizontal row whose first child fills the width and whose other children (the menu)
 * are revealed by swiping left. Releasing past half the menu opens it, else it closes.
 */
public class SimpleSwipeHorizontalLayout extends LinearLayout {

    private SwipeListener listener;
    private boolean open;
    private float downX;
    private int downScroll;

    public SimpleSwipeHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    /**
     * Sums the laid-out widths of every child after the first. The result is 0 with no menu or
     * before layout, and then opening scrolls nowhere.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the normal pass, re-measures the content at exactly the row's width, keeping its
        // measured height, so the menu shows only when scrolled.
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downScroll = getScrollX();
                // Claiming the down event is what makes the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left scrolls right. For example, with a 200px menu, a down at
                // x 300 and scroll 0, the finger at 180 gives a scroll of 120.
                int x = (int) (downScroll + downX - event.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                if (listener != null) {
                    listener.onSwipeMove();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The menu opens only when the scroll passes half its width: 120 * 2 = 240 > 200
                // opens, while exactly 100 closes.
                setCurrentState(getScrollX() * 2 > menuWidth());
                if (listener != null) {
                    listener.onSwipeEnd();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag snaps back to the last settled state without changing it or
                // calling open or close.
                scrollTo(open ? menuWidth() : 0, 0);
                if (listener != null) {
                    listener.onSwipeCancel();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Opens (true) or closes the menu at once, telling the listener of a change. */
    public void setCurrentState(boolean open) {
        // The listener hears open or close only on a change, but the scroll is reset on every
        // call.
        boolean changed = this.open != open;
        this.open = open;
        scrollTo(open ? menuWidth() : 0, 0);
        if (changed && listener != null) {
            if (open) {
                listener.onSwipeOpen();
            } else {
                listener.onSwipeClose();
            }
        }
    }

    public void close() {
        setCurrentState(false);
    }

    public interface SwipeListener {
        void onSwipeOpen();

        void onSwipeClose();

        void onSwipeMove();

        void onSwipeEnd();

        void onSwipeCancel();
    }
}
