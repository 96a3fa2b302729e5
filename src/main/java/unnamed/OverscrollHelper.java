package unnamed;

import android.annotation.TargetApi;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

/**
 * OverScroll效果辅助类
 */
@TargetApi(9)
public final class OverscrollHelper {

	static final String TAG = "OverscrollHelper";

	static final float DEFAULT_SCALE = 1.0f;

	/**
	 * Uses padding 0, so any positive new scroll past 0 counts as footer overscroll.
	 */
	public static void overscroll(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
			boolean isTouchEvent) {
		overscrollWithPadding(view, deltaX, scrollX, deltaY, scrollY, 0, isTouchEvent);
	}

	/**
	 * @param view
	 *            PullToRefreshBase
	 * @param deltaX
	 *            deltaX
	 * @param scrollX
	 *            scrollX
	 * @param deltaY
	 *            deltaY
	 * @param scrollY
	 *            scrollY
	 * @param padding
	 *            可滚动范围
	 * @param isTouchEvent
	 *            isTouchEvent
	 */
	public static void overscrollWithPadding(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY,
			int scrollY, int padding, boolean isTouchEvent) {
		// With reset 0 and scale 1.0, the header moves by exactly the overflow, and RESET happens
		// only at exactly 0 or padding.
		applyOverscroll(view, deltaX, scrollX, deltaY, scrollY, padding, 0, DEFAULT_SCALE, isTouchEvent);
	}

	/**
	 * 个性化（高级）操作，一般使用overscroll或overscrollWithPadding就可以了
	 * 
	 * @param view
	 *            PullToRefreshBase
	 * @param deltaX
	 *            deltaX
	 * @param scrollX
	 *            scrollX
	 * @param deltaY
	 *            deltaY
	 * @param scrollY
	 *            scrollY
	 * @param padding
	 *            可滚动范围
	 * @param reset
	 *            判定回到原始状态时允许的误差
	 * @param scale
	 *            缩放比例
	 * @param isTouchEvent
	 *            isTouchEvent
	 */
	public static void applyOverscroll(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
			int padding, int reset, float scale, boolean isTouchEvent) {

		final int delta;
		final int scrollValue;
		int scroll;

		// Only the axis the view scrolls along is used; any direction other than HORIZONTAL falls
		// back to the vertical values.
		switch (view.getPullToRefreshScrollDirection()) {
		case HORIZONTAL:
			scroll = view.getScrollX();
			delta = deltaX;
			scrollValue = scrollX;
			break;
		case VERTICAL:
		default:
			scroll = view.getScrollY();
			delta = deltaY;
			scrollValue = scrollY;
			break;
		}

		if (view.isPullToRefreshOverScrollEnabled() && !view.isRefreshing()) {

			final Mode mode = view.getMode();

			// Only overscroll not driven by a touch moves the header; a touch event while
			// OVERSCROLLING instead resets the state below.
			if (mode.permitsPullToRefresh() && !isTouchEvent && delta != 0) {
				// Example: scrollValue 0 and delta -30 give -30, which is below 0 - reset when
				// reset is 0, so the header end scrolls.
				final int newScroll = delta + scrollValue;

				if (newScroll < (0 - reset)) {
					// Check the mode supports the overscroll direction, and
					// then move scroll
					if (mode.showHeaderLoadingLayout()) {
						if (scroll == 0) {
							view.setState(State.OVERSCROLLING);
						}
						// The int cast truncates toward zero, e.g. (0 + -30) * 0.5 gives -15.
						view.setHeaderScroll((int) ((scroll + newScroll) * scale));
					}

				} else if (newScroll > padding + reset) {
					// Check the mode supports the overscroll direction, and
					// then move scroll
					if (mode.showFooterLoadingLayout()) {
						if (scroll == 0) {
							view.setState(State.OVERSCROLLING);
						}
						// Padding is subtracted so only the overflow past the range counts, e.g.
						// newScroll 130 with padding 100 gives 30.
						view.setHeaderScroll((int) ((scroll + newScroll - padding) * scale));
					}

				} else if (Math.abs(newScroll) <= reset || Math.abs(newScroll - padding) <= reset) {
					// Only a value within reset of 0 or of padding resets; values inside the range
					// leave the state as is.
					view.setState(State.RESET);
				}

			} else if (isTouchEvent && State.OVERSCROLLING == view.getState()) {
				view.setState(State.RESET);
			}

		}
	}

	/**
	 * True for both OVER_SCROLL_ALWAYS and OVER_SCROLL_IF_CONTENT_SCROLLS.
	 */
	public static boolean isOverScrollAllowed(View view) {
		return view.getOverScrollMode() != View.OVER_SCROLL_NEVER;
	}

}
