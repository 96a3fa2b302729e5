/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * The x labels and the data sets; keeps the lowest and highest value of all entries.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<D extends IDataSet<? extends Entry>> {

    protected List<String> xVals;
    protected List<D> dataSets;
    protected float yMin;
    protected float yMax;

    public ChartData(List<String> xVals, List<D> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<D>() : dataSets;
        notifyDataChanged();
    }

    /** The x labels. */
    public List<String> getXVals() {
        return xVals;
    }

    public void setXVals(List<String> xVals) {
        this.xVals = xVals;
    }

    /** The number of x labels. */
    public int getXValCount() {
        return xVals.size();
    }

    /** The data sets. */
    public List<D> getDataSets() {
        return dataSets;
    }

    /** The number of data sets. */
    public int getDataSetCount() {
        return dataSets.size();
    }

    public D getDataSetByIndex(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    /** The number of entries of all data sets. */
    public int getYValCount() {
        int count = 0;
        for (D set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** The lowest value. */
    public float getYMin() {
        return yMin;
    }

    /** The highest value. */
    public float getYMax() {
        return yMax;
    }

    /** Recomputes the lowest and highest value after the entries changed. */
    public void notifyDataChanged() {
        float[] minMax = getMinMax(Integer.MIN_VALUE, Integer.MAX_VALUE);
        yMin = minMax[0];
        yMax = minMax[1];
    }

    /** The lowest and highest value of the entries with an x index in [fromX, toX]. */
    public float[] getMinMax(int fromX, int toX) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (D set : dataSets) {
            float[] setMinMax = set.getMinMax(fromX, toX);
            min = Math.min(min, setMinMax[0]);
            max = Math.max(max, setMinMax[1]);
        }
        return min > max ? new float[]{0f, 0f} : new float[]{min, max};
    }
}
