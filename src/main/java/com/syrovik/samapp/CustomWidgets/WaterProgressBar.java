/*
 * Draws a circle partly filled with animated water whose surface is a wavy Bezier curve. On the
 * first onDraw the view fits the circle to its bounds and creates three data sets. Each data set
 * turns a fill level into an arc-plus-wave path and runs a Handler timer that walks the level
 * toward a target and swings the wave. Every tick calls onViewDataChanged, which invalidates the
 * view so onDraw repaints dataSet2's paths. setProgress forwards to dataSet2, and window attach
 * and detach restart and stop the timers.
 */
package com.syrovik.samapp.CustomWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.syrovik.samapp.R;

public class WaterProgressBar extends View implements CustomViewDataChanged {

    float circleLeft = 100;                 //left side of bound square of the circle (X)
    float circleTop = 100;                  //top side of bound square of the circle (Y)
    float circleRight = 500;                //right side of bound square of the circle (X)
    float circleBottom = 500;               //bottom side of bound square of the circle (Y)
    float radius = 200;
    float centerX = 300;
    float centerY = 300;
    float progress;                         //initial fill level of the circle (0 is empty, 6O'CLOCK; 0.5 reaches the center line)

    /**
     * Null until the first draw creates all three together; the attach and detach handlers test
     * dataSet1 for that.
     */
    WaterProgressBarDataSet dataSet1 = null;
    WaterProgressBarDataSet dataSet2 = null;
    WaterProgressBarDataSet dataSet3 = null;

    Paint gradientPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint gradientPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint gradientPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);

    Paint shadowPaint = new Paint();
    Paint backgroundPaint = new Paint();

    public WaterProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public WaterProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public WaterProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public WaterProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        //initializing the initial progress properties
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.WaterProgressBar, defStyle, 0);

        // Reads the first attribute of the WaterProgressBar styleable as the starting level,
        // default 0; the array must be recycled after use.
        progress = typedArray.getFloat(0, 0);
        typedArray.recycle();
    }

    /*****Getters and Setters*****/

    //will set the progress of the dataset, with or without animation
    public void setProgress(float progress, boolean isAnimation) {
        // dataSet2 is only created on the first onDraw; before it, the level is kept as the one it
        // starts from.
        if (dataSet2 == null) {
            // isAnimation has no effect here: the value becomes the level dataSet2 is created
            // with.
            this.progress = progress;
            return;
        }
        dataSet2.setProgress(progress, isAnimation);
    }

    /**
     * Runs on every draw. The circle is the largest one centred in the view, inset by 10 px; a
     * 600x400 view gives centre (300, 200), radius 200 and bounds 110, 10, 490, 390.
     */
    private void setCircleValuesByScreenSize(float screenWidth, float screenHeight) {
        centerX = screenWidth / 2.0f;
        centerY = screenHeight / 2.0f;
        radius = (screenWidth > screenHeight) ? screenHeight / 2.0f : screenWidth / 2.0f;


        circleLeft = centerX - radius + 10;
        circleTop = centerY - radius + 10;
        circleRight = centerX + radius - 10;
        circleBottom = centerY + radius - 10;

        // Data sets and paints are made only on the first call, so the data sets keep the bounds
        // and the gradients keep the height from that draw. Data set 1 starts at 0.4, data set 3
        // at 0.6 and data set 2 at the stored progress.
        if (dataSet1 == null && dataSet2 == null && dataSet3 == null) {
            dataSet1 = new WaterProgressBarDataSet(circleLeft, circleTop, circleRight, circleBottom, 0.4f);
            dataSet2 = new WaterProgressBarDataSet(circleLeft, circleTop, circleRight, circleBottom, this.progress);
            dataSet3 = new WaterProgressBarDataSet(circleLeft, circleTop, circleRight, circleBottom, 0.6f);

            dataSet1.listener = this;
            dataSet2.listener = this;
            dataSet3.listener = this;

            gradientPaint1.setStyle(Paint.Style.FILL);
            gradientPaint1.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.parseColor("#64e3ff"), Color.parseColor("#28ffca"), Shader.TileMode.MIRROR));
            gradientPaint2.setStyle(Paint.Style.FILL);
            gradientPaint2.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.parseColor("#73e8f1"), Color.parseColor("#78ebe1"), Shader.TileMode.MIRROR));
            gradientPaint3.setStyle(Paint.Style.FILL);
            gradientPaint3.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.parseColor("#a3ebfb"), Color.parseColor("#29b7d6"), Shader.TileMode.MIRROR));
            shadowPaint.setAntiAlias(true);
            shadowPaint.setStyle(Paint.Style.FILL);
            shadowPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.parseColor("#9b9b9b"), Color.parseColor("#ffffff"), Shader.TileMode.REPEAT));

            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setColor(Color.WHITE);
            backgroundPaint.setStyle(Paint.Style.FILL);

            //slow down the waves of data set 3
            dataSet3.waveTimeOffset *= 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setCircleValuesByScreenSize(getWidth(), getHeight());

        // The water path is filled with the grey gradient and then with gradientPaint1 over it;
        // the thin band along the surface is drawn last so it sits on top.
        canvas.drawPath(dataSet2.path, shadowPaint);
        canvas.drawPath(dataSet2.path, gradientPaint1);
        canvas.drawPath(dataSet2.shadowPath, shadowPaint);
    }

    // The data sets' timers stop while the view is out of its window and start again when it
    // comes back.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dataSet1 != null) {
            dataSet1.startTimer();
            dataSet2.startTimer();
            dataSet3.startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dataSet1 != null) {
            dataSet1.stopTimer();
            dataSet2.stopTimer();
            dataSet3.stopTimer();
        }
    }

    /**
     * Reached from every tick of each of the three timers.
     */
    @Override
    public void onViewDataChanged() {
        this.invalidate();
    }

    /**
     * One animated water level. progress is the current level and nextProgress the one the timer
     * walks toward; arc angles, arc ends and wave control points all derive from progress and are
     * recomputed in that order when it changes.
     */
    private class WaterProgressBarDataSet {
        float centerX;
        float centerY;
        float radius;

        float progress;
        float nextProgress;
        float startAngle;
        float swipeAngle;
        CustomViewDataChanged listener = null;
        boolean isWaveFinished;
        float startArcX, startArcY, endArcX, endArcY, waveTop1X, waveTop2X;
        float amplitude;
        float waveSingleSection; // a third of the wave width

        float circleLeft;
        float circleTop;
        float circleRight;
        float circleBottom;

        int waveTimeOffset; // in miliseconds
        Path path;
        Path shadowPath;

        float shadowWidth;

        /**
         * Derives everything from the bounds and initial level and starts its timer at once, so a
         * data set animates from creation, before any window attach.
         */
        public WaterProgressBarDataSet(float circleLeft, float circleTop, float circleRight, float circleBottom, float initialProgress) {
            amplitude = 0;
            waveTimeOffset = 16;
            shadowWidth = 2;
            path = new Path();
            shadowPath = new Path();
            isWaveFinished = false;

            this.circleLeft = circleLeft;
            this.circleTop = circleTop;
            this.circleRight = circleRight;
            this.circleBottom = circleBottom;

            this.progress = initialProgress;
            this.nextProgress = initialProgress;

            calculateRadiusAndCenter();
            calculateArcAnglesByProgress(this.progress);
            calculateEdgesOfArc();
            calculateWaveProperties();
            updatePath();
            startTimer();
        }

        /**
         * The path runs clockwise along the circle from the right end of the water line through
         * the bottom to the left end, then returns along a cubic whose control points sit
         * amplitude below and above the level, forming the wave. The shadow path is a closed band
         * shadowWidth (2 px) tall following the same curve, inset 2 px from each arc end.
         */
        public void updatePath() {
            path.reset();
            path.arcTo(circleLeft, circleTop, circleRight, circleBottom, startAngle, swipeAngle, false);
            path.cubicTo(waveTop1X,endArcY + amplitude, waveTop2X, endArcY - amplitude, startArcX, startArcY);

            shadowPath.reset();
            shadowPath.moveTo(endArcX + 2.0f, endArcY);
            shadowPath.cubicTo(waveTop1X,endArcY + amplitude, waveTop2X, endArcY - amplitude, startArcX - 2.0f, startArcY);
            shadowPath.lineTo(startArcX - 2.0f, startArcY - shadowWidth);
            shadowPath.cubicTo(waveTop2X, startArcY - shadowWidth - amplitude, waveTop1X, endArcY - shadowWidth + amplitude, endArcX + 2.0f, endArcY - shadowWidth);
        }

        /**
         * An animated change only sets the timer's target; otherwise the level applies at once.
         */
        public void setProgress(float progress, boolean isAnimation) {
            if (isAnimation) {
                this.nextProgress = progress;
            } else {
                setProgress(progress);
            }
        }

        private void setProgress(float progress) {
            // Clamps to 0..0.96, so 1.2 becomes 0.96 and -0.1 becomes 0.
            progress = progress <= 0.96f ? progress : 0.96f;
            progress = progress < 0.0f ? 0.0f : progress;

            this.progress = progress;
            calculateArcAnglesByProgress(progress);
            calculateEdgesOfArc();
            calculateWaveProperties();
        }

        public void calculateRadiusAndCenter() {
            float width = circleRight - circleLeft;
            float height = circleBottom - circleTop;

            radius = (width > height) ? height / 2.0f : width / 2.0f;
            centerX = circleLeft + radius;
            centerY = circleTop + radius;
        }

        /**
         * Degrees run clockwise from 3 o'clock as Android draws arcs, and 450 equals 90, the
         * bottom. Progress 0.5 gives start 360 and sweep 180, the lower half from right edge to
         * left; 0.25 gives the arc from 45 to 135 degrees. Both ends always lie at the same
         * height, so progress is a fraction of the circle's angle, not of its height or area.
         */
        public void calculateArcAnglesByProgress(float progress) {
            startAngle = 450 - (180 * progress);
            swipeAngle = 360 * progress;
        }

        /**
         * With progress 0.5, centre (300, 200) and radius 190, the start is (490, 200) and the end
         * (110, 200).
         */
        public void calculateEdgesOfArc() {
            startArcX = (float) (centerX + radius * Math.cos(Math.toRadians(startAngle)));
            startArcY = (float) (centerY + radius * Math.sin(Math.toRadians(startAngle)));

            endArcX = (float) (centerX + radius * Math.cos(Math.toRadians(startAngle + swipeAngle)));
            endArcY = (float) (centerY + radius * Math.sin(Math.toRadians(startAngle + swipeAngle)));
        }

        /**
         * Splits the water line into thirds and puts the control-point x positions at the inner
         * marks: from 490 to 110 a section is about 126.7, giving 236.7 and 363.3. A new level
         * resets any drift the timer added.
         */
        public void calculateWaveProperties() {
            waveSingleSection = (startArcX - endArcX) / 3.0f;
            waveTop1X = endArcX + waveSingleSection;
            waveTop2X = startArcX - waveSingleSection;
        }

        Handler handler;
        Runnable timer;

        public void startTimer() {
            // Handler() binds to the looper of the calling thread. The runnable reposts itself
            // until stopTimer, and the first tick comes after 2 ms.
            handler = new Handler();
            timer = new Runnable() {
                @Override
                public void run() {
                    //if still not finished change progress
                    if (progress != nextProgress) {
                        // One step of 0.001 per tick, so 0.4 to 0.5 takes about 100 ticks, roughly
                        // 1.6 s at 16 ms.
                        float offset = (progress < nextProgress) ? 0.001f : -0.001f;
                        setProgress(progress + offset);
                    }

                    //rising phase of the waves
                    if (isWaveFinished) {
                        //if the waves are not reached top
                        if (amplitude < waveSingleSection / 2.0f) {
                            // Amplitude swings between minus and plus half a section in steps of a
                            // ninetieth of a section, about 90 ticks per swing, while both control
                            // points slide a section every 45 ticks, two sections per swing and
                            // back on the next.
                            amplitude += waveSingleSection / 2.0f / 45.0f;
                            waveTop1X += waveSingleSection / 45.0f;
                            waveTop2X += waveSingleSection / 45.0f;
                        } else {
                            isWaveFinished = false;
                        }

                    } else {
                        //if the waves are not reached bottom
                        if (amplitude > -(waveSingleSection / 2.0f)) {
                            amplitude -= waveSingleSection / 2.0f / 45.0f;
                            waveTop1X -= waveSingleSection / 45.0f;
                            waveTop2X -= waveSingleSection / 45.0f;
                        } else {
                            isWaveFinished = true;
                        }
                    }
                    updatePath();
                    if (listener != null) {
                        listener.onViewDataChanged();
                    }
                    // Reschedules after waveTimeOffset ms, so the timer keeps running until
                    // stopTimer removes it.
                    handler.postDelayed(this, waveTimeOffset);
                }
            };
            handler.postDelayed(timer, 2);
        }

        /**
         * Removes only the runnable stored by the latest startTimer.
         */
        public void stopTimer() {
            handler.removeCallbacks(timer);
        }
    }
}
