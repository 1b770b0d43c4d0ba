// Stand-in for MPAndroidChart's PieChart: draws the slices as a ring in the data set's colours,
// starting at the rotation angle (degrees clockwise from 3 o'clock, 270 = top). A tap on a slice
// reports it to the OnChartValueSelectedListener; spin jumps to the target angle. Transparent
// circle, entry labels and rotation by touch are accepted and ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.Collections;
import java.util.List;

public class PieChart extends Chart<PieData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rotation = 270f;
    private float holeRadiusPercent = 50f;
    private int holeColor = Color.WHITE;
    private float minOffset;
    private boolean highlightPerTap = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setEntryLabelColor(int color) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    /** In dp, kept free around the pie. */
    public void setMinOffset(float offset) {
        minOffset = offset;
    }

    public float getRawRotationAngle() {
        return rotation;
    }

    /** The rotation in [0, 360). */
    public float getRotationAngle() {
        return (rotation % 360f + 360f) % 360f;
    }

    public void spin(int durationMillis, float fromAngle, float toAngle, Easing.EasingOption easing) {
        rotation = toAngle;
        invalidate();
    }

    /** Each slice's share of 360 degrees, in entry order; all 0 when the values add up to 0. */
    public float[] getDrawAngles() {
        List<PieEntry> entries = entries();
        float total = 0;
        for (PieEntry e : entries) total += e.getY();
        float[] angles = new float[entries.size()];
        for (int i = 0; i < angles.length; i++) angles[i] = total > 0 ? entries.get(i).getY() / total * 360f : 0;
        return angles;
    }

    /** Each slice's cumulative end angle, not counting the rotation. */
    public float[] getAbsoluteAngles() {
        float[] angles = getDrawAngles();
        for (int i = 1; i < angles.length; i++) angles[i] += angles[i - 1];
        return angles;
    }

    /** Index of the slice at this screen angle (rotation included), or -1 for none. */
    public int getIndexForAngle(float angle) {
        float a = ((angle - rotation) % 360f + 360f) % 360f;
        float[] absolute = getAbsoluteAngles();
        for (int i = 0; i < absolute.length; i++) {
            if (absolute[i] > a) return i;
        }
        return -1;
    }

    private List<PieEntry> entries() {
        return data == null ? Collections.emptyList() : data.getDataSet().getValues();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - minOffset * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        if (data == null || r <= 0) return;
        float inner = r * holeRadiusPercent / 100f, mid = (r + inner) / 2f;
        RectF oval = new RectF(cx - mid, cy - mid, cx + mid, cy + mid);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r - inner);
        float start = rotation;
        float[] angles = getDrawAngles();
        for (int i = 0; i < angles.length; i++) {
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(oval, start, angles[i], false, paint);
            start += angles[i];
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(holeColor);
        canvas.drawCircle(cx, cy, inner, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && selectionListener != null && data != null) {
            float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
            double distance = Math.hypot(dx, dy);
            float r = radius();
            int index = -1;
            if (highlightPerTap && data.isHighlightEnabled() && distance <= r && distance >= r * holeRadiusPercent / 100f) {
                index = getIndexForAngle((float) Math.toDegrees(Math.atan2(dy, dx)));
            }
            if (index < 0) {
                selectionListener.onNothingSelected();
            } else {
                PieEntry entry = entries().get(index);
                // The tapped slice is only reported; this stub keeps no highlight and redraws
                // nothing, while MPAndroidChart draws the selected slice shifted outward.
                selectionListener.onValueSelected(entry, new Highlight(index, entry.getY()));
            }
        }
        return true;
    }
}
