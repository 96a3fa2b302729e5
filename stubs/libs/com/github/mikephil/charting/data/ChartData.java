/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls; members keep the shrunk names the app calls.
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
        d();
    }

    /** The x labels. */
    public List<String> k() {
        return xVals;
    }

    public void a(List<String> xVals) {
        this.xVals = xVals;
    }

    /** The number of x labels. */
    public int m() {
        return xVals.size();
    }

    /** The data sets. */
    public List<D> l() {
        return dataSets;
    }

    /** The number of data sets. */
    public int f() {
        return dataSets.size();
    }

    public D b(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    /** The number of entries of all data sets. */
    public int j() {
        int count = 0;
        for (D set : dataSets) {
            count += set.C();
        }
        return count;
    }

    /** The lowest value. */
    public float g() {
        return yMin;
    }

    /** The highest value. */
    public float h() {
        return yMax;
    }

    /** Recomputes the lowest and highest value after the entries changed. */
    public void d() {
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
