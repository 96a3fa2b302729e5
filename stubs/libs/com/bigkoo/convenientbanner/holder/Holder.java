/*
 * Stand-in for ConvenientBanner's page holder (com.bigkoo.convenientbanner, not served by Maven
 * Central): makes a page's view once, then binds the item of a position to it.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void updateUI(Context context, int position, T data);
}
