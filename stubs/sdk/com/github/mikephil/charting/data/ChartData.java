// Stand-in for MPAndroidChart's ChartData: keeps its data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class ChartData<S extends DataSet<?>> {
    private final List<S> dataSets;
    private boolean highlightEnabled = true;

    public ChartData(List<S> dataSets) {
        this.dataSets = dataSets;
    }

    public S getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /**
     * Does nothing in this stub; MPAndroidChart recomputes the data's minimum and maximum values
     * here.
     */
    public void notifyDataChanged() {
    }
}
