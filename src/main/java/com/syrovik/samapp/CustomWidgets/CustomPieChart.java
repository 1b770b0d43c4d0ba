/*
 * Draws connected devices as slices of a ring-shaped pie chart and reports which device is chosen.
 * Slices are added and removed by MAC address; entriesMap blocks duplicates and finds each entry
 * in the entries list that backs the data set. setSelectionListener starts a 15 ms polling loop on
 * a Handler that reports the slice sitting at 270 degrees. A tap spins the chart to bring the
 * tapped slice there. The window attach and detach callbacks stop and restart that loop.
 * updateBandwidthForDevice changes values without redrawing, so updateUI must follow it.
 */
package com.syrovik.samapp.CustomWidgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.Device;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomPieChart extends RelativeLayout {

    /**
     * Slices in chart order; the index that getIndexForAngle returns in the poll is used as an
     * index into this list.
     */
    ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
    /**
     * Entries keyed by device MAC, at most one per address.
     */
    HashMap<String, PieEntry> entriesMap = new HashMap<>();
    PieChart pieChart;
    PieDataSet dataSet;
    PieData data;

    /**
     * Index of the slice the poll last reported; it is -1 until the first report, so the first
     * slice found is always reported.
     */
    int currentIndex = -1;

    /**
     * The polling loop and its handler, kept so the loop can stop while the view is out of its
     * window and start again when it comes back.
     */
    private Handler handler;
    private Runnable selectionPoll;

    public CustomPieChart(Context context) {
        super(context);
        init();
    }

    public CustomPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomPieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomPieChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.custom_pie_chart, this);

        pieChart  = findViewById(R.id.pie_chart_object);
        initChart();

        // Builds an empty data set at once, so later add and remove calls have data to notify.
        setPieChartData();
    }

    public void initChart(){
        pieChart.getLegend().setEnabled(false);

        Description description = new Description();
        description.setText("");
        pieChart.setDescription(description);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        pieChart.setTransparentCircleRadius(60f);
        pieChart.setTransparentCircleColor(R.color.colorChart1);
        pieChart.setTransparentCircleAlpha(90);
        // A hole of 58 inside a transparent circle of 60 leaves a thin translucent ring around the
        // hole.
        pieChart.setHoleRadius(58f);
        pieChart.setHoleColor(Color.TRANSPARENT);

        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(11f);
        pieChart.setMinOffset(20f);
    }

    public void setPieChartData(){

        // Built on the entries list, which addDevice and removeDevice change before calling the
        // notify methods.
        dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(1f);
        // Four colour resources repeated in the same order; setColors with a Context resolves them
        // as resource ids.
        int[] colors = new int[] {
                R.color.colorChart1,
                R.color.colorChart3,
                R.color.colorChart2,
                R.color.colorChart4,

                R.color.colorChart1,
                R.color.colorChart3,
                R.color.colorChart2,
                R.color.colorChart4,

                R.color.colorChart1,
                R.color.colorChart3,
                R.color.colorChart2,
                R.color.colorChart4,

                R.color.colorChart1,
                R.color.colorChart3,
                R.color.colorChart2,
                R.color.colorChart4
        };
        dataSet.setColors(colors, getContext());
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineWidth(0.3f);
        dataSet.setValueLinePart1Length(0.45f);
        dataSet.setValueLineColor(Color.WHITE);
        dataSet.setValueTextColor(Color.WHITE);
        // Slice values are hidden and the selection shift is zero, so only the white device names
        // outside the slices appear and a selected slice does not move outward.
        dataSet.setDrawValues(false);
        dataSet.setSelectionShift(0f);

        data = new PieData(dataSet);
        pieChart.setData(data);
    }

    public void addDevice(Device device, float bandwidth){
        String deviceName = device.getNameForDisplay();

        // A device whose MAC is already present is ignored, even if its bandwidth differs;
        // updateBandwidthForDevice changes an existing entry.
        if(entriesMap.containsKey(device.mac)){
            return;
        }
        else {
            PieEntry entry = new PieEntry(bandwidth, deviceName, device);
            entries.add(entry);
            entriesMap.put(device.mac, entry);
            data.notifyDataChanged();
            pieChart.notifyDataSetChanged();
            pieChart.invalidate();
        }

    }

    public void removeDevice(Device device){

        if(entriesMap.containsKey(device.mac)){
            // Removes the entry the map points to from the list, then drops the key, so the list
            // and the map stay in step.
            entries.remove(entriesMap.get(device.mac));
            entriesMap.remove(device.mac);
            data.notifyDataChanged();
            pieChart.notifyDataSetChanged();
            pieChart.invalidate();
        }
    }

    public void updateBandwidthForDevice(String mac, Double bandwidth){

        if(! entriesMap.containsKey(mac)){
            return;
        }

        PieEntry entry = entriesMap.get(mac);
        // The new value is (old + bandwidth + 10) / 10, so 20 and 30 give 6; nothing is redrawn
        // until updateUI runs.
        entry.setY((entry.getY() + bandwidth.floatValue() + 10f) / 10f);
    }

    public void updateUI(){
        data.notifyDataChanged();
        pieChart.notifyDataSetChanged();
        pieChart.invalidate();
    }

    public void animateToOpenState(){
        pieChart.animateX(500, Easing.EasingOption.EaseOutCirc);
    }

    public interface PieChartSelectionListener{
        void onDeviceSelected(Device device);
    }

    public void setSelectionListener(PieChartSelectionListener listener){

        // Stops any loop left by an earlier listener before a new handler and loop replace it.
        if (handler != null)
            handler.removeCallbacks(selectionPoll);
        // The no-argument Handler runs the loop on the looper of the calling thread.
        handler = new Handler();
        selectionPoll = new Runnable() {
            @Override
            public void run() {
                // Every 15 ms, finds the slice under 270 degrees and reports it only when it
                // differs from the last one. During a spin this also reports each slice passing
                // that angle. A later call of this method replaces this loop.
                int index = pieChart.getIndexForAngle(270);
                // getIndexForAngle gives -1 when no slice lies at that angle, and such results are
                // skipped.
                if(index > -1 && index != currentIndex){
                    currentIndex = index;
                    Log.i("chartdebug", String.valueOf(pieChart.getRawRotationAngle()));
                    Device device = (Device)entries.get(index).getData();
                    listener.onDeviceSelected(device);
                }

                handler.postDelayed(this, 15);
            }
        };
        handler.post(selectionPoll);

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {

                // Turns the tapped slice's middle to 270 degrees: the slice's end angle minus half
                // its width is its middle, so an end of 120 and a width of 60 give 90, and 360 -
                // 90 + 270 gives 540, wrapped to 180.
                float currentRotation = pieChart.getRotationAngle();
                float[] absoluteAngles = pieChart.getAbsoluteAngles();
                int entryIndex = dataSet.getEntryIndex((PieEntry)e);
                float midAngle = absoluteAngles[entryIndex] - ((pieChart.getDrawAngles()[entryIndex]) / 2f);
                float targetRotation = 360f - midAngle + 270f; // 270f for open state

                // handle 270f -> 0 transition
                if(targetRotation >= 360f){
                    // One subtraction is enough: with a middle angle above 0 the sum stays below
                    // 630, so the result lands below 360.
                    targetRotation = targetRotation - 360f;
                }

                pieChart.spin(500, currentRotation, targetRotation, Easing.EasingOption.EaseOutBack);

                Device device = (Device)e.getData();
                // Reporting here means a tap gives its device before the spin ends.
                listener.onDeviceSelected(device);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler != null) {
            // Removing first keeps a second copy of the loop from running if the view is attached
            // while one is still queued.
            handler.removeCallbacks(selectionPoll);
            handler.post(selectionPoll);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the polling loop while detached; nothing is scheduled before setSelectionListener
        // has run.
        if (handler != null)
            handler.removeCallbacks(selectionPoll);
    }

}
