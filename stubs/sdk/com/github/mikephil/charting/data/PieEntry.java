// Stand-in for MPAndroidChart's PieEntry: a slice value (kept as y) with attached data; the
// stand-in chart draws no labels.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value, String label, Object data) {
        super(0f, value);
        setData(data);
    }
}
