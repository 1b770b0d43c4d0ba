// Stand-in for MPAndroidChart's PieDataSet; slice space, value lines and selection shift are
// accepted and ignored.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { OUTSIDE_SLICE }

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float spaceDp) {
    }

    public void setXValuePosition(ValuePosition position) {
    }

    public void setValueLineWidth(float width) {
    }

    public void setValueLinePart1Length(float length) {
    }

    public void setValueLineColor(int color) {
    }

    public void setSelectionShift(float shift) {
    }
}
