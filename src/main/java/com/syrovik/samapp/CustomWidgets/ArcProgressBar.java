/*
 * Custom View that draws a progress gauge as an open arc with its gap at the bottom. Each onDraw
 * recomputes a square frame centred in the view minus padding, restyles the two paints and
 * rebuilds two arc paths over the same angles. One path is the full-length track; the other is the
 * filled part, whose sweep scales with progress. setProgress and setBarWidth only store values,
 * and the next draw picks them up.
 */
package com.syrovik.samapp.CustomWidgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgressBar extends View {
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

    // empty space on each side of the bottom of the arc, in degrees
    float arcBottomSpaceDegrees = 40;
    /**
     * Stroke width in pixels; init overwrites this default with 7 dp converted to pixels.
     */
    float barWidth = 30;

    /**
     * Fraction of the arc to fill, where 0 is empty and 1 covers the whole 280-degree sweep.
     */
    float progress = 0.8f;

    public ArcProgressBar(Context context) {
        super(context);
        init();
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyle, int defRes) {
        super(context, attrs, defStyle, defRes);
        init();
    }

    private void init() {
        setBarWidth(7);
    }

    public void setProgress(float progress, boolean animated) {
        // No clamping is applied: a value of 1.2 would sweep 336 degrees, past the track's end.
        this.progress = progress;

        invalidate();
    }

    public void setBarWidth(float dp) {

        // density is the scale factor from dp to px, and the int cast truncates, e.g. 7 dp at
        // density 2.75 gives 19.25, stored as 19 px. It doesn't invalidate, so a change shows on
        // the next draw.
        barWidth = (int) ((dp)*Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recomputing on each draw means size and padding changes take effect without a separate
        // size callback.
        updatePaths();

        // The track is drawn after the filled arc, so its translucent colour lies over the
        // gradient rather than under it.
        canvas.drawPath(filledPath, gradientPaint1);
        canvas.drawPath(emptyPath, solidPaint);
    }

    private void updatePaths() {

        calculatePaintingFrame();

        configurePaints();


        filledPath.reset();
        // Android measures angles clockwise from 3 o'clock, so 90 points straight down; starting
        // at 130 and sweeping 280 degrees leaves 40 degrees clear on each side of the bottom. At
        // progress 0.8 the filled sweep is 224 degrees.
        filledPath.addArc(left, top, right, bottom, arcBottomSpaceDegrees + 90, progress * (360 - arcBottomSpaceDegrees*2));

        emptyPath.reset();
        emptyPath.addArc(left, top, right, bottom, arcBottomSpaceDegrees + 90, 360 - arcBottomSpaceDegrees * 2);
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
            // In a wide view the square's side is the height, centred horizontally: at 400 x 300
            // with no padding this gives left 50, right 350, top 0, bottom 300.
            left = width / 2 - height / 2 + paddingLeft;
            right = width / 2 + height / 2 - paddingRight;
        } else {
            left = paddingLeft;
            right = width - paddingRight;
            top = height / 2 - width / 2 + paddingTop;
            // The stroke is centred on this oval, so half of barWidth spills outside the frame
            // unless padding leaves room.
            bottom = height / 2 + width / 2 - paddingBottom;
        }
    }

    private void configurePaints() {

        // First gradient
        gradientPaint1.setStyle(Paint.Style.STROKE);
        gradientPaint1.setStrokeWidth(barWidth);
        gradientPaint1.setStrokeCap(Paint.Cap.ROUND);

        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setStrokeWidth(barWidth);
        solidPaint.setStrokeCap(Paint.Cap.ROUND);
        solidPaint.setColor(Color.parseColor("#204f97b4"));

        int[] colors = {Color.parseColor("#4f97b4"), Color.parseColor("#5cdaf4")};
        float[] pos = {0.0f, 1.0f};
        // Both endpoints share the same y, so the gradient changes only from left to right across
        // the frame; CLAMP holds the end colours beyond it.
        LinearGradient gradient = new LinearGradient(left, bottom, right, bottom, colors, pos, Shader.TileMode.CLAMP);

        gradientPaint1.setShader(gradient);
    }

}
