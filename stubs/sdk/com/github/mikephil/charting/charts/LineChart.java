// Stand-in for MPAndroidChart's LineChart: draws the first data set as straight segments over a
// visible x window (left edge set by moveViewTo), filled below with the set's fill drawable.
// Zoom, drag and offsets are accepted and ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float visibleXRange;
    private float viewLeftX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Ignored here; MPAndroidChart fills the area behind the plotted data when this is enabled.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRange = range;
    }

    public void setVisibleXRangeMinimum(float range) {
    }

    /**
     * yValue and axis are ignored in this stub; MPAndroidChart also centres the viewport on
     * yValue.
     */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        viewLeftX = xValue;
        invalidate();
    }

    /**
     * Jumps at once and ignores the duration; MPAndroidChart scrolls to the position over that
     * many milliseconds.
     */
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        moveViewTo(xValue, yValue, axis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        LineDataSet set = data.getDataSetByIndex(0);
        List<Entry> entries = set.getValues();
        if (entries.size() < 2) return;
        float fromX = visibleXRange > 0 ? viewLeftX : entries.get(0).getX();
        float toX = visibleXRange > 0 ? viewLeftX + visibleXRange : entries.get(entries.size() - 1).getX();
        if (toX <= fromX) toX = fromX + 1;
        float minY = 0, maxY = 0;
        for (Entry e : entries) {
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        if (maxY <= minY) maxY = minY + 1;
        float w = getWidth(), h = getHeight();
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float px = (e.getX() - fromX) / (toX - fromX) * w;
            float py = h - (e.getY() - minY) / (maxY - minY) * h;
            if (i == 0) line.moveTo(px, py);
            else line.lineTo(px, py);
        }
        Drawable fill = set.getFillDrawable();
        if (set.isDrawFilledEnabled() && fill != null) {
            Path area = new Path(line);
            area.lineTo((entries.get(entries.size() - 1).getX() - fromX) / (toX - fromX) * w, h);
            area.lineTo((entries.get(0).getX() - fromX) / (toX - fromX) * w, h);
            area.close();
            canvas.save();
            canvas.clipPath(area);
            fill.setBounds(0, 0, (int) w, (int) h);
            fill.draw(canvas);
            canvas.restore();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(set.getColor(0));
        canvas.drawPath(line, paint);
    }
}
