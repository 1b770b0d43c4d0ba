/*
 * Shows a scrolling line chart of download values. setInitialChartData fills a fixed window of
 * points from a list of BandwidthEntry and styles the chart. addValue then appends one point at a
 * time and slides the view so the newest points stay in sight. Both methods share the entries list
 * and the counter that gives each point its x position, so setInitialChartData must run before
 * addValue, which otherwise only logs and returns. setBackground changes the area fill at once, or
 * at the next data load if no data is set yet.
 */
package com.syrovik.samapp.CustomWidgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.BandwidthEntry;

import java.util.ArrayList;

public class CustomLineChart extends RelativeLayout {

    /**
     * Points plotted by the chart; the data set is built on this list, and addValue appends to it.
     */
    ArrayList<Entry> entries = new ArrayList<Entry>();
    LineChart chart;
    LineData data;
    LineDataSet dataSet;
    int backgroundID = R.drawable.line_chart_gradient;

    /**
     * Number of points kept in view; the visible x range is this minus one, so 13 points span 12 x
     * units.
     */
    int chartResolution = 13;

    /**
     * Next x value to assign; setInitialChartData resets it, and each added point advances it.
     */
    int counter = 0;

    public CustomLineChart(Context context) {
        super(context);
        init();
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init(){
        inflate(getContext(), R.layout.custom_line_chart, this);
        chart = findViewById(R.id.line_chart_object);
        initChart();
    }

    public void initChart(){
        chart.getLegend().setEnabled(false);
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setDrawGridBackground(false);
    }

    public void setBackground(int backgroundID){
        this.backgroundID = backgroundID;
        // Before any data is loaded there is no data set, so the id is only stored and is applied
        // when setInitialChartData builds one.
        if(this.dataSet != null){
            dataSet.setFillDrawable(ResourcesCompat.getDrawable(getResources(), backgroundID, null));
            chart.invalidate();
        }
    }

    public void setInitialChartData(ArrayList<BandwidthEntry> values){

        counter = 0;
        entries.clear();
        chart.clear();
        chart.setViewPortOffsets(0f,0f,0f,0f);

        // With more values than the window, the last chartResolution + 1 are plotted: for 20
        // values the indices run from 6 to 19, giving 14 points.
        if(values.size() > chartResolution) {


            for (int i = 0; i <= chartResolution; i++) {

                Entry entry = new Entry(counter, values.get(values.size() - chartResolution - 1 + i).download.floatValue());
                counter ++;

                entries.add(entry);
            }
        }
        else {

            // Otherwise the window is padded on the left with zeros: 5 values give diff 8, so x 0
            // to 7 are zero and x 8 to 12 hold the values; an empty list gives 13 zeros.
            int diff = chartResolution - values.size();

            for (int i = 0; i < chartResolution; i++) {

                if (i < diff) {
                    Entry entry = new Entry(counter, 0);
                    counter++;

                    entries.add(entry);
                }
                else {
                    Entry entry = new Entry(counter, values.get(i - diff).download.floatValue());
                    counter++;

                    entries.add(entry);
                }
            }
        }

        dataSet = new LineDataSet(entries, "dataset1");
        data = new LineData(dataSet);
        dataSet.setDrawCircles(false);
        dataSet.setCubicIntensity(0.15f);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ResourcesCompat.getDrawable(getResources(), backgroundID, null));
        dataSet.setColor(Color.parseColor("#b3b3b3"));
        data.setDrawValues(false);
        data.setHighlightEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawGridLines(false);

        YAxis rightyAxis = chart.getAxisRight();
        rightyAxis.setDrawGridLines(false);
        rightyAxis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(false);

        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        // Fixing both bounds to the same width keeps the chart from showing more or fewer points
        // than the window.
        chart.setVisibleXRangeMaximum(this.chartResolution -1);
        chart.setVisibleXRangeMinimum(this.chartResolution -1);

        chart.setData(data);
        // Set again after setData, so the plot stays flush with the view's edges once data is
        // attached.
        chart.setViewPortOffsets(0f,0f,0f,0f);

        // Starts the view at x = entries.size() - chartResolution so the newest points are shown;
        // 14 points give a start of 1.
        chart.moveViewTo(entries.size() - this.chartResolution, 60f, YAxis.AxisDependency.LEFT);

    }

    public void addValue(float value){
        if(dataSet == null){
            Log.i("Chart", "Initial values are not set, cannot add value");
            return;
        }
        // The new point takes the x after the last one and extends the list the data set was built
        // from.
        Entry entry = new Entry(counter, value);
        counter ++;
        entries.add(entry);

        chart.setVisibleXRangeMaximum(chartResolution -1);
        chart.setVisibleXRangeMinimum(chartResolution -1);

        // These notify calls let the data set, the data and the chart recompute their ranges from
        // the grown list before redrawing.
        dataSet.notifyDataSetChanged();
        data.notifyDataChanged();
        chart.notifyDataSetChanged();
        // Slides the view over one second so its left edge stays chartResolution points behind the
        // end of the list.
        chart.moveViewToAnimated(entries.size() - chartResolution, 60f, YAxis.AxisDependency.LEFT, 1000);
    }
}
