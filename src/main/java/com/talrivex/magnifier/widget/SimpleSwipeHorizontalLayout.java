package com.talrivex.magnifier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row that swipes left to uncover a menu: the first child is the row, the second the menu laid
 * out to its right. A drag past half the menu's width opens it, a shorter one closes it again.
 */
public class SimpleSwipeHorizontalLayout extends FrameLayout {

    public interface SwipeListener {
        void onSwipeOpen();

        void onSwipeClose();

        void onSwipeMove();

        void onSwipeEnd();

        void onSwipeCancel();
    }

    private final int touchSlop;
    private SwipeListener listener;
    private boolean open;
    private float downX;
    private float lastX;
    private boolean dragging;

    public SimpleSwipeHorizontalLayout(Context context) {
        this(context, null);
    }

    public SimpleSwipeHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    /** Shows the row open (menu uncovered) or closed at once; null counts as closed. */
    public void setCurrentState(Boolean open) {
        this.open = open != null && open;
        scrollTo(this.open ? menuWidth() : 0, 0);
    }

    public void close() {
        settle(false);
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int width = right - left;
            menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
        scrollTo(open ? menuWidth() : 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = (int) (getScrollX() + lastX - event.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                lastX = event.getX();
                if (listener != null) {
                    listener.onSwipeMove();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onSwipeEnd();
                }
                settle(getScrollX() > menuWidth() / 2);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSwipeCancel();
                }
                settle(open);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void settle(boolean toOpen) {
        scrollTo(toOpen ? menuWidth() : 0, 0);
        if (toOpen != open) {
            open = toOpen;
            if (listener != null) {
                if (open) {
                    listener.onSwipeOpen();
                } else {
                    listener.onSwipeClose();
                }
            }
        }
    }
}
