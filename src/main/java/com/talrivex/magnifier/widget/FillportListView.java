/*
 * ListView that throws away the height measure spec from its parent and always measures with one
 * built from fixed constants, while the width spec is passed on unchanged.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class FillportListView extends ListView {
    public FillportListView(Context paramContext) {
        super(paramContext);
    }

    public FillportListView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        super.onMeasure(paramInt1,
                View.MeasureSpec.makeMeasureSpec(536870911, -2147483648));
    }
}
