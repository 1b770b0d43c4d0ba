// Stand-in for MPAndroidChart's Easing: only the option names; the stand-in charts do not animate.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseOutCirc, EaseOutBack }
}
