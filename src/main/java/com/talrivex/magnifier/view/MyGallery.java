/*
 * Gallery that moves one item per swipe: onFling turns the swipe direction into a single D-pad key
 * press instead of a free scroll. onInterceptTouchEvent also stops the parent from taking over its
 * touch stream.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {

  public MyGallery(Context paramContext) {
    super(paramContext);
  }

  public MyGallery(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }

  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
    // Asked on every intercept check so an enclosing scrolling container cannot claim the
    // horizontal drag partway through.
    getParent().requestDisallowInterceptTouchEvent(true);
    return super.onInterceptTouchEvent(paramMotionEvent);
  }

  public boolean onFling(MotionEvent paramMotionEvent1,
      MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
    // A finger moving right (end X greater than start X) sends DPAD_LEFT, which steps to the
    // previous item; the fling velocities are ignored.
    int keyCode = isMovingRight(paramMotionEvent1, paramMotionEvent2) ? KeyEvent.KEYCODE_DPAD_LEFT
        : KeyEvent.KEYCODE_DPAD_RIGHT;
    onKeyDown(keyCode, null);
    return true;
  }

  private boolean isMovingRight(MotionEvent paramMotionEvent1,
      MotionEvent paramMotionEvent2) {
    // 向右滑为正
    return paramMotionEvent2.getX() > paramMotionEvent1.getX();
  }

}
