package com.talrivex.magnifier.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list that does not scroll by itself, so the scroll view around it scrolls it along.
 */
public class DxLinearLayoutManager extends LinearLayoutManager {

    public DxLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
