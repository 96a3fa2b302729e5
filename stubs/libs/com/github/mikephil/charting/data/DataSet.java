/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * The entries of one set, kept in x order as added.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected List<T> yVals;
    protected String label;
    protected YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<T>() : yVals;
        this.label = label;
    }

    @Override
    public List<T> getYVals() {
        return yVals;
    }

    /** Replaces the entries. */
    public void setYVals(List<T> yVals) {
        this.yVals = yVals;
    }

    /** Adds the entry at the end. */
    public void addEntry(T e) {
        yVals.add(e);
    }

    /** Removes the last entry; false when there is none. */
    public boolean removeLast() {
        if (yVals.isEmpty()) {
            return false;
        }
        yVals.remove(yVals.size() - 1);
        return true;
    }

    @Override
    public int getEntryCount() {
        return yVals.size();
    }

    @Override
    public T getEntryForXIndex(int xIndex) {
        T nearest = null;
        for (T e : yVals) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
            if (nearest == null || Math.abs(e.getXIndex() - xIndex) < Math.abs(nearest.getXIndex() - xIndex)) {
                nearest = e;
            }
        }
        return nearest;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    @Override
    public float[] getMinMax(int fromX, int toX) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (T e : yVals) {
            if (e.getXIndex() < fromX || e.getXIndex() > toX) {
                continue;
            }
            min = Math.min(min, low(e));
            max = Math.max(max, high(e));
        }
        return new float[]{min, max};
    }

    protected float low(T e) {
        return e.getVal();
    }

    protected float high(T e) {
        return e.getVal();
    }
}
