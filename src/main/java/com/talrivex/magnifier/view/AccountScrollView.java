/*
 * A ScrollView that collapses or expands a header area of its single child by sliding the child up
 * or down by the header's height. Drags are measured from the point recorded in
 * onInterceptTouchEvent. onTouchEvent, open and close move the child to its final layout at once,
 * then play a translate animation from its old spot. The shared offset, animating and expanded
 * fields record the state, so onLayout can re-apply a collapsed position after each layout pass. A
 * listener is told of each open and close.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.talrivex.magnifier.R;

import unnamed.LogUtil;

public class AccountScrollView extends ScrollView {

    private final static String TAG = "AccountScrollView";

    /**
     * The first child, found after inflation; while it is null, touches are handled as plain
     * scrolling.
     */
    private View child;

    /**
     * True from animation start to animation end. Meanwhile, move events are refused and further
     * animations are skipped.
     */
    private boolean animating;

    /**
     * Y of the last down seen while intercepting. It is reset to 0 after each toggle and on up,
     * and a value of 0 disables toggling for the rest of the gesture.
     */
    private float touchDownY;

    private float interceptDownY;

    /**
     * Child bounds from the latest layout pass, before any collapse shift.
     */
    private Rect originalRect = new Rect();

    /**
     * Open or closed marker for the drag logic: -1 means open, which is the start state, and 0
     * means closed. After a drag that does not toggle, it can hold other values.
     */
    private float offset = -1;

    /**
     * Measured height of the fl_account view inside the child, refreshed on each layout; it is the
     * distance the child slides.
     */
    private int headerHeight;

    /**
     * Set by animateChild; while it is false, onLayout keeps the child shifted up.
     */
    private boolean expanded = true;

    private View flAccount;

    private OnScrollListener listener;

    public AccountScrollView(Context context) {
        this(context, null);
    }

    public AccountScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAccountScrollViewListener(OnScrollListener listener){
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // flAccount is looked up only when a child exists; onLayout uses it whenever child is set.
        if (getChildCount() > 0) {
            child = getChildAt(0);
            flAccount = child.findViewById(R.id.fl_account);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtil.info(TAG, "onLayout = " + changed);
        super.onLayout(changed, l, t, r, b);
        if (child != null) {
            headerHeight = flAccount.getMeasuredHeight();
            LogUtil.info(TAG, "onLayout top = " + child.getTop() + " / " +
            "bottom = " + child.getBottom());
            originalRect.set(child.getLeft(), child.getTop(), child
                    .getRight(), child.getBottom());
            // Each layout pass places the child at its natural spot, so a collapsed child must be
            // moved up again every time. With a 200 px header, the child's top goes from 0 to -200
            // and the bottom padding becomes -100.
            if (!expanded) {
                setPadding(0, 0, 0, 0 - headerHeight / 2);
                child.layout(originalRect.left, originalRect.top - headerHeight, originalRect.right, originalRect
                        .bottom - headerHeight);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogUtil.info(TAG, "onInterceptTouchEvent action = " + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down is recorded here because a child may consume it, and then onTouchEvent
                // never sees the down.
                interceptDownY = ev.getY();
                animating = false;
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float diff = ev.getY() - interceptDownY;
                // A vertical move of more than 20 px in either direction takes the gesture from
                // the children, so onTouchEvent receives the moves.
                if (Math.abs(diff) > 20) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtil.info(TAG, "dispatchTouchEvent action = " + ev.getAction());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtil.info(TAG, "onTouchEvent action = " + ev.getAction());
        if (child == null) {
            return super.onTouchEvent(ev);
        } else {
            float diff;
            int action = ev.getAction();
            LogUtil.info(TAG, "onTouchEvent getScrollY = " + getScrollY());
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    if (animating)
                        return false;
                    diff = ev.getY() - touchDownY;
                    // Requiring a nonzero start limits a gesture to one toggle, since each toggle
                    // clears touchDownY.
                    if (touchDownY != 0) {
                        // open
                        if (diff > 10 && offset != -1) {
                            // Opening needs a pull of more than 10 px, a state that is not already
                            // open, and content scrolled to the top.
                            if (getScrollY() == 0) {
                                offset = diff - headerHeight;
                                // The header opens only while the pull is shorter than the header.
                                // With a 200 px header, a 50 px pull gives offset -150 and opens;
                                // a 250 px pull leaves offset at 50 and does not.
                                if (offset < 0) {
                                    if (null != listener){
                                        listener.onOpen();
                                    }
                                    // The child is placed at its final spot first. The animation
                                    // then starts it headerHeight above that spot and slides it
                                    // down, so it appears to glide open.
                                    child.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                                    animateChild(child, -headerHeight, 0);
                                    offset = -1;
                                    touchDownY = 0;
                                    return true;
                                }
                            }
                        }
                        // close
                        else if (diff < -10 && offset != 0) {
                            // Closing needs an upward drag of over 10 px while not closed. diff is
                            // then below -10, so the offset check below always passes.
                            offset = diff;
                            if (offset < 0) {
                                if (null != listener){
                                    listener.onClose();
                                }
                                // Mirror of opening: the child is laid out one header height
                                // higher, then animated from its old spot up to the new one.
                                child.layout(originalRect.left, originalRect.top - headerHeight, originalRect.right, originalRect
                                        .bottom - headerHeight);
                                animateChild(child, headerHeight, 0);
                                offset = 0;
                                touchDownY = 0;
                                return true;
                            }
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Cleared on every up, so the next gesture must start from a new down.
                    touchDownY = 0;
                    if (animating)
                        return false;
                    break;
            }
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Collapses from code without checking the current state. It scrolls to the top first so the
     * shift starts from the child's unscrolled position. It needs a child, which it uses without a
     * null check.
     */
    public void close() {
        if (null != listener){
            listener.onClose();
        }
        LogUtil.info(TAG, "close");
        scrollTo(0,0);
        child.layout(originalRect.left, originalRect.top - headerHeight, originalRect.right, originalRect
                .bottom - headerHeight);
        postInvalidate();
        animateChild(child, headerHeight, 0);
        offset = 0;
        touchDownY = 0;
    }

    /**
     * Expands from code, the reverse of close; offset -1 marks the open state for later drags.
     */
    public void open() {
        if (null != listener){
            listener.onOpen();
        }
        LogUtil.info(TAG, "open");
        scrollTo(0,0);
        child.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        postInvalidate();
        animateChild(child, -headerHeight, 0);
        offset = -1;
        touchDownY = 0;
    }

    public void setCloseTouch(boolean close){
    }

    private void animateChild(View view, float fromY, float toY) {
        // Duration grows with the scroll position: with getScaleY() above zero and a scroll of 200
        // px, it is 650 + 2 * 50 = 750 ms.
        int duration = 650;
        if (getScaleY() > 0) {
            double scrollY = (double) getScrollY();
            duration += (int) ((scrollY / 100) * 50);
        }
        // A call during a running animation does nothing here, and expanded keeps its value.
        if (!animating) {
            // sliding down from above means the header ends up hidden
            expanded = !(fromY > 0);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromY, toY);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setDuration(duration);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }
            });
            view.startAnimation(translateAnimation);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        LogUtil.info(TAG, "scrollTo y = " + y);
    }

    /**
     * Called before each open or close, whether it comes from a drag or from open() and close().
     */
    public interface OnScrollListener{
        void onOpen();

        void onClose();
    }

}
