// Stand-in for MPAndroidChart's DataSet: keeps (does not copy) the list of entries it is given,
// and its colours; the stand-in charts draw no values or labels.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DataSet<E extends Entry> {
    private final List<E> values;
    private final List<Integer> colors = new ArrayList<>();

    public DataSet(List<E> values, String label) {
        this.values = values;
    }

    public List<E> getValues() {
        return values;
    }

    public int getEntryIndex(E e) {
        return values.indexOf(e);
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    /** Colour resource ids, resolved with the context. */
    public void setColors(int[] colorIds, Context context) {
        colors.clear();
        for (int id : colorIds) colors.add(context.getColor(id));
    }

    /** Colours repeat when there are more entries than colours. */
    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setValueTextColor(int color) {
    }

    public void notifyDataSetChanged() {
    }
}
