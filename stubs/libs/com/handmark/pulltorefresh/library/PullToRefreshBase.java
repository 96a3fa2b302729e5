/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served by Maven
 * Central). A LinearLayout around the real refreshable view: a drag past the start or the end of
 * that view pulls the layout, and a release past the threshold enters REFRESHING and calls the
 * OnRefreshListener2; onRefreshComplete scrolls back and resets. No loading-layout graphics.
 * Members keep the library's names.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The pull is half the finger's travel, as with a rubber band. */
    static final float FRICTION = 2.0f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        public boolean permitsPullToRefresh() {
            return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnPullEventListener<T> onPullEventListener;
    private final int touchSlop;
    private float lastMotionY;
    private float initialMotionY;
    private boolean isBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, XML attributes such as the pull mode are not read, so the mode stays
     * PULL_FROM_START until setMode is called.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first content, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last content, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    /** Children given in XML go into the refreshable view where it can hold them (ScrollView). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children that a non-ViewGroup or an AdapterView cannot hold go into this layout itself,
        // whereas the library throws for a refreshable view that is not a ViewGroup.
        if (child != refreshableView && refreshableView instanceof ViewGroup
                && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        this.currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
    }

    public final State getState() {
        return state;
    }

    /**
     * Fixed here, whereas in the library each subclass reports its own direction.
     */
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        this.onPullEventListener = listener;
    }

    /** Whether overscrolling the refreshable view may pull the layout. */
    public final boolean isPullToRefreshOverScrollEnabled() {
        return mode.permitsPullToRefresh();
    }

    /** Whether a refresh is running. */
    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /** Moves to the state, resetting the pull or calling the listener on REFRESHING. */
    public final void setState(State newState) {
        state = newState;
        if (newState == State.RESET) {
            // Jumps back at once, where the library scrolls back smoothly.
            setHeaderScroll(0);
            currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
        } else if (newState == State.REFRESHING && onRefreshListener2 != null) {
            // The listener is called at once, with the layout left where it was released; the
            // library first scrolls to the loading layout, and also refreshes on
            // MANUAL_REFRESHING, which calls nothing here.
            if (currentMode == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, state, currentMode);
        }
    }

    public final void setHeaderScroll(int value) {
        scrollTo(0, value);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mode.permitsPullToRefresh() || isRefreshing()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = initialMotionY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float diff = event.getY() - lastMotionY;
                // Only vertical travel counts; by default the library also needs it to exceed the
                // horizontal travel.
                if (Math.abs(diff) > touchSlop) {
                    if (diff >= 1f && mode.showHeaderLoadingLayout() && isReadyForPullStart()) {
                        lastMotionY = event.getY();
                        isBeingDragged = true;
                        currentMode = Mode.PULL_FROM_START;
                    } else if (diff <= -1f && mode.showFooterLoadingLayout() && isReadyForPullEnd()) {
                        lastMotionY = event.getY();
                        isBeingDragged = true;
                        currentMode = Mode.PULL_FROM_END;
                    }
                }
                break;
            default:
                isBeingDragged = false;
                break;
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mode.permitsPullToRefresh() || isRefreshing()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = initialMotionY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        int scroll;
        if (currentMode == Mode.PULL_FROM_END) {
            scroll = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
        } else {
            scroll = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
        }
        setHeaderScroll(scroll);
        // The threshold is a tenth of the layout's height.
        State next = Math.abs(scroll) >= getHeight() / 10 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        // The library measures the threshold by the loading layout's size instead; here a
        // 600-pixel layout needs a scroll of 60, that is 120 pixels of finger travel.
        if (scroll != 0 && next != state) {
            setState(next);
        }
    }
}
