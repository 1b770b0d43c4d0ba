/*
 * Custom View that draws a circular progress ring starting at the top and running clockwise,
 * coloured by how full it is. setProgress picks a colour band for the target value, then either
 * sets progress at once or runs a 600 ms animator that writes intermediate values and redraws each
 * frame. onDraw recomputes a centred square frame from the view's size and padding, restyles the
 * paints and rebuilds two paths. One is a full grey track; the other is a filled arc whose sweep
 * is progress times 360 degrees.
 */
package com.syrovik.samapp.CustomWidgets;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    float left;
    float top;
    float right;
    float bottom;

    Paint gradientPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path filledPath = new Path();
    Path emptyPath = new Path();

    float paddingLeft = 0;
    float paddingTop = 0;
    float paddingRight = 0;
    float paddingBottom = 0;

    /**
     * Stroke width in pixels; init replaces this default with 3 dp converted to pixels.
     */
    float barWidth = 30;

    /**
     * Fraction of the circle that is filled; the default 0.1 draws a 36-degree arc.
     */
    float progress = 0.1f;

    /**
     * Colour of the unfilled track; setProgress copies one of the three filled colours below into
     * barCurrentColor.
     */
    int barUnfilledBackgroundColor = Color.parseColor("#d5d5d5");
    int barCurrentColor = Color.parseColor("#ff4848");
    int filledBarColorRed = Color.parseColor("#ff4848");
    int filledBarColorYellow = Color.parseColor("#fbfe24");
    int filledBarColorGreen = Color.parseColor("#29ff89");

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle, int defRes) {
        super(context, attrs, defStyle, defRes);
        init();
    }

    private void init() {
        setBarWidth(3);
    }

    public void setProgress(float progress, boolean animated) {
        // The bands are: up to 0.25 red, above 0.25 and below 0.9 yellow, 0.9 and up green. So 0.5
        // gives yellow and 0.95 gives green, while a NaN matches no band and keeps the previous
        // colour.
        if (progress <= 0.25) {
            barCurrentColor = filledBarColorRed;
        }

        if (progress > 0.25 && progress < 0.9) {
            barCurrentColor = filledBarColorYellow;
        }

        if (progress >= 0.90) {
            barCurrentColor = filledBarColorGreen;
        }

        // The colour is already set for the target, so during an animation the whole ring shows
        // the final colour while the sweep grows or shrinks.
        if (animated == true) {

            ValueAnimator animator = new ValueAnimator();
            // Starts from the currently displayed progress, so an animation begun midway continues
            // from where the ring is.
            animator.setFloatValues(this.progress, progress);
            animator.setEvaluator(new FloatEvaluator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Writes the field directly and redraws, because updatePaths reads progress on
                    // every frame.
                    CircleProgressBar.this.progress= (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.setDuration(600);
            animator.start();

        } else {
            this.progress = progress;
            invalidate();
        }

    }

    public void setBarWidth(float dp) {

        // The cast truncates: 3 dp at density 2.625 is 7.875, stored as 7 px. Nothing is
        // invalidated here.
        barWidth = (int) ((dp)*Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updatePaths();

        // The track is drawn first, so the coloured arc sits on top of it.
        canvas.drawPath(emptyPath, solidPaint);
        canvas.drawPath(filledPath, gradientPaint1);
    }

    private void updatePaths() {

        calculatePaintingFrame();

        configurePaints();


        filledPath.reset();
        // In Android's clockwise-from-3-o'clock angles, 270 degrees is the top; at progress 1 the
        // arc closes the full circle.
        filledPath.addArc(left, top, right, bottom, 270, progress * 360);

        emptyPath.reset();
        emptyPath.addArc(left, top, right, bottom, 270, 360);
    }

    private void calculatePaintingFrame() {
        float width = (float) getWidth();
        float height = (float) getHeight();
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        // Width and height of the circle should always be smaller or equal to the smaller value from rectangle dimensions from the same set.
        // In other words, one of the dimensions will match the rectangle, and the other dimension will be smaller in order to keep the circle shape.
        // Equal rectangle should match the match the square perfectly, right

        if (width > height) {
            top = paddingTop;
            bottom = height - paddingBottom;
            left = width / 2 - height / 2 + paddingLeft;
            right = width / 2 + height / 2 - paddingRight;
        } else {
            left = paddingLeft;
            right = width - paddingRight;
            top = height / 2 - width / 2 + paddingTop;
            // In a tall view the side is the width, centred vertically: at 200 x 300 without
            // padding, top is 50 and bottom is 250. The stroke is centred on this oval, so half of
            // barWidth spills past it unless padding leaves room.
            bottom = height / 2 + width / 2 - paddingBottom;
        }
    }

    private void configurePaints() {

        gradientPaint1.setStyle(Paint.Style.STROKE);
        gradientPaint1.setStrokeWidth(barWidth);
        gradientPaint1.setStrokeCap(Paint.Cap.ROUND);
        // This paint has no shader, so its plain colour comes from the band chosen in setProgress.
        gradientPaint1.setColor(barCurrentColor);

        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setStrokeWidth(barWidth);
        solidPaint.setStrokeCap(Paint.Cap.ROUND);
        solidPaint.setColor(barUnfilledBackgroundColor);
    }

}
