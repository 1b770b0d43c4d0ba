// Stand-in for MPAndroidChart's AxisBase; the stand-in charts draw no axes or grid lines.
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    public void setDrawGridLines(boolean enabled) {
    }
}
