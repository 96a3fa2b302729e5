package com.talrivex.magnifier.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that does not scroll by itself, so the scroll view around it scrolls it along.
 */
public class DxGridLayoutManager extends GridLayoutManager {

    public DxGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
