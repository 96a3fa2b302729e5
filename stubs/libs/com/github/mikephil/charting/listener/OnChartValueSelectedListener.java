/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * onValueSelected(previous, selected, data set, highlight) on a selection (the app's build passes
 * the entry before the selected one too), onNothingSelected() when it is cleared.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry previous, Entry selected, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
