// Stand-in for MPAndroidChart's Description; the stand-in charts draw no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public void setText(String text) {
    }
}
