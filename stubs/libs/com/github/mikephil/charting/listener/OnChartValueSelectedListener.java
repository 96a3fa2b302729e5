/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls; members keep the shrunk names the app calls.
 * a(previous, selected, data set, highlight) on a selection, a() when it is cleared.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void a(Entry previous, Entry selected, int dataSetIndex, Highlight h);

    void a();
}
