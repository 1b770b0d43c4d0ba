// Stand-in for MPAndroidChart's ComponentBase; the stand-in charts draw no legend, description
// or axes, so enabling is accepted and ignored.
package com.github.mikephil.charting.components;

public class ComponentBase {
    public void setEnabled(boolean enabled) {
    }
}
