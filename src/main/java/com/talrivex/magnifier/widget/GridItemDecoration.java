/*
 * RecyclerView decoration that uses one drawable as a divider. getItemOffsets reserves room before
 * every item except the first: above it for vertical orientation, or to its left for horizontal.
 * onDrawOver then paints the drawable on top of the items, and it ignores orientation: for each
 * visible child it paints one band to the left and one band above.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 0 equals LinearLayoutManager.HORIZONTAL, so the constructors without an orientation argument
     * reserve left offsets.
     */
    private int orientation = 0; 
    private Drawable drawable;
    
    public GridItemDecoration(Context context, int resId) {
        this.drawable = context.getResources().getDrawable(resId);
    }
    
    public GridItemDecoration(Context context, int resId, int orientation) {
        this.drawable = context.getResources().getDrawable(resId);
        this.orientation = orientation;
    }

    public GridItemDecoration(Drawable drawable) {
        super();
        this.drawable = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null) return;
        int childAdapterPos = parent.getChildLayoutPosition(view);
        // Position 0 gets no offset, and neither does a view with no layout position (-1).
        if (childAdapterPos < 1) return;
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.top = drawable.getIntrinsicHeight();
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.left= drawable.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null) return;
        final int childCount = parent.getChildCount();
        final int width = parent.getWidth();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = parent.getPaddingLeft() + child.getPaddingLeft();
            // The top band ends just above the child's top margin: with child top 100, margin 0
            // and a drawable 2 pixels high, it covers y 98 to 100, running from the left padding
            // to the full width of the parent.
            final int bottom = child.getTop() - params.topMargin;
            final int top = bottom - drawable.getIntrinsicHeight();
            
            // The left band is inset 15 pixels at top and bottom, ends at the child's left margin,
            // and is as wide as the drawable's intrinsic width.
            final int top1 = child.getTop()+params.topMargin+15;
            final int bottom1 = child.getBottom() + params.bottomMargin - 15;
            final int right = child.getLeft() - params.leftMargin;
            final int left1 = right - drawable.getIntrinsicWidth();
            drawable.setBounds(left1, top1, right, bottom1);
            drawable.draw(c);
            drawable.setBounds(left, top, width, bottom);
            drawable.draw(c);
        }
    }

}
