package com.talrivex.magnifier.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 引导页的 ViewPager: 知道页数后把所有引导页都留在内存里, 来回滑动不再重建.
 */
public class GuideViewPager extends ViewPager {

    private int pageSize;

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagesize(int pageSize) {
        this.pageSize = pageSize;
        setOffscreenPageLimit(Math.max(1, pageSize - 1));
    }
}
