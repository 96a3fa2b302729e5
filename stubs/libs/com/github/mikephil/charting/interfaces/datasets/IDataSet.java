/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * What the chart data needs of every data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {

    /** The number of entries. */
    int getEntryCount();

    /** The entry at the x index, or the nearest one; null when the set is empty. */
    T getEntryForXIndex(int xIndex);

    List<T> getYVals();

    /** The lowest and highest value of the entries with an x index in [fromX, toX]. */
    float[] getMinMax(int fromX, int toX);
}
