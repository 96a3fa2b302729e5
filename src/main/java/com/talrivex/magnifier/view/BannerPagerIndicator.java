/*
 * A row of dots that marks the current page of a ViewPager. setCount builds one checkable dot per
 * page. setViewPager registers a listener that checks the dot for each newly selected page. That
 * listener uses count and the dots built by setCount.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.talrivex.magnifier.R;

import unnamed.DisplayUtil;

public class BannerPagerIndicator extends LinearLayout {

    private int count;
    private CheckedTextView[] indicators;

    public BannerPagerIndicator(Context context) {
        this(context, null);
    }

    public BannerPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Rebuilds the dots from scratch, replacing any earlier ones, and checks the first. A count of
     * zero throws at indicators[0].
     */
    public void setCount(int count) {
        this.count = count;
        removeAllViews();
        indicators = new CheckedTextView[count];
        int padding = (int) DisplayUtil.dpToPx(3);
        for (int i = 0; i < count; i++) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.sel_indicator_simple);
            // setCompoundDrawables draws nothing without bounds, so each drawable is given its
            // minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            indicators[i] = new CheckedTextView(getContext());
            indicators[i].setCompoundDrawables(null, null, null, drawable);
            indicators[i].setPadding(padding, 0, padding, 0);
            addView(indicators[i]);
        }
        indicators[0].setChecked(true);
    }

    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The modulo maps a looping pager onto the dots: with 4 dots, page 9 checks dot 1.
                setIndicators(position % BannerPagerIndicator.this.count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Checks only the dot at position and clears all the others.
     */
    private void setIndicators(int position) {
        for (int i = 0; i < count; i++) {
            if (position == i) {
                indicators[i].setChecked(true);
            } else {
                indicators[i].setChecked(false);
            }
        }
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // A bottom padding of 5 dp keeps the dots off the bottom edge.
        setPadding(0, 0, 0, (int) DisplayUtil.dpToPx(5));
    }
}
