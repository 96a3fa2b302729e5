/*
 * Horizontal scroller that sorts its scroll offset into left edge, right edge or in between, and
 * tells a listener when that position changes. onScrollChanged works out the position, updates the
 * three flags and the position enum together, and calls notifyListener, which fires the callback
 * matching whichever flag is set. Moving to LEFT or RIGHT is only recorded from CENTER, so a jump
 * straight from one edge to the other without passing through the middle leaves the old state and
 * fires nothing.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 导航栏滚动视图
 */
public class NavigationBarScrollView extends HorizontalScrollView {
	/**导航栏滚动监听器*/
	public static interface NavigationBarScrollListener {
		
		/**
		 * Called once each time the view arrives back at scroll offset 0 from the middle.
		 */
		public void onScrollToLeft();	/*滚动到左边0位*/
		
		public void onScrollToCenter();	/*滚动到中间*/
		
		public void onScrollToRight();	/*滚动到右边*/
	}

	/**导航栏滚动位置*/
	enum ScrollPosition {
		/**
		 * Mirrors the atLeft, inMiddle and atRight flags; the flags are what the public getters
		 * report.
		 */
		LEFT,
		CENTER,
		RIGHT
	}
	
	/**位于最左边*/
	private boolean atLeft = true;
	/**位于中间*/
	private boolean inMiddle = false;
	/**位于最右边*/
	private boolean atRight = false;
	/**导航栏位置*/
	private ScrollPosition position = ScrollPosition.LEFT;
	
	/**导航栏滚动监听器*/
	private NavigationBarScrollListener listener;
	/**
	 * Starts at LEFT, and the listener is not called for that starting state.
	 */
	public NavigationBarScrollView(Context context) {
		super(context);
	}

	public NavigationBarScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NavigationBarScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnNavigationBarScrollChangedListener(NavigationBarScrollListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if (this.getScrollX() == 0) {	/*滚动到最左边*/
			if (position == ScrollPosition.CENTER) {
				atLeft = true;
				inMiddle = false;
				atRight = false;
				position = ScrollPosition.LEFT;
			}
		} else if (this.getScrollX()+this.getWidth()-this.getPaddingLeft()-this.getPaddingRight() 
				== this.getChildAt(0).getWidth()) {	/*滚动到最右边*/
			if (position == ScrollPosition.CENTER) {
				atLeft = false;
				inMiddle = false;
				atRight = true;
				position = ScrollPosition.RIGHT;
			}
		} else {	/*滚动到中间位置*/
			if (position != ScrollPosition.CENTER) {
				atLeft = false;
				inMiddle = true;
				atRight = false;
				position = ScrollPosition.CENTER;
			} else {
				atLeft = false;
				inMiddle = true;
				atRight = false;
				return;
			}
		}
		notifyListener();
	}

	/**
	 * 通知监听器
	 */
	private void notifyListener() {
		// The listener may be null; then the state still updates but no callback runs.
		if (atLeft) {
			if (listener!=null) listener.onScrollToLeft();
		} else if (inMiddle){
			if (listener!=null) listener.onScrollToCenter();
		} else if (atRight){
			if (listener!=null) listener.onScrollToRight();
		}
			
	}
	
	public boolean isAtLeft() {
		return atLeft;
	}

	public boolean isInMiddle() {
		return inMiddle;
	}

	public boolean isAtRight() {
		return atRight;
	}
}
