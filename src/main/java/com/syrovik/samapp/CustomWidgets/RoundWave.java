/*
 * Builds a pulse display: a small filled circle centred in a LinearLayout, plus four full-size
 * Circle views stacked on top and hidden at alpha 0. After the first global layout,
 * animateToFullSize gives three of them endless 3-second animators, started 0, 1000 and 2000 ms
 * apart, that scale each from nothing to full size while fading it out. The animators are
 * collected in a list that onDetachedFromWindow cancels and onAttachedToWindow restarts. Circle
 * redraws the largest filled circle that fits its padded bounds on every draw.
 */
package com.syrovik.samapp.CustomWidgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A fixed 30 px circle in the centre with rings that grow from it and fade out, repeating while
 * the view is in its window.
 */
public class RoundWave extends FrameLayout {
    public RoundWave(Context context) {
        super(context);
        init(context);
    }

    public RoundWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RoundWave(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private Context context;
    /**
     * The rings' endless animators, cancelled when the view leaves its window and started again
     * when it comes back.
     */
    private ArrayList<ValueAnimator> animators = new ArrayList<>();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The list is empty on the first attach, because animators are added only after the first
        // layout; later attaches restart the ones detach cancelled, and each restart waits out its
        // start delay again, keeping the stagger.
        for (ValueAnimator animator : animators) {
            if (!animator.isStarted())
                animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling leaves each ring at the alpha and scale it had reached.
        for (ValueAnimator animator : animators)
            animator.cancel();
    }

    private void init(Context context){
        this.context = context;

        // The centre circle is fixed at 30 by 30 px and is not animated.
        Circle outerCircle = new Circle(context);
        outerCircle.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
        LinearLayout layout = new LinearLayout(context);
        // The wrapping LinearLayout fills the frame and centres the circle in it.
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(outerCircle);

        addView(layout);

        final Circle circle1 = new Circle(context);
        final Circle circle2 = new Circle(context);
        final Circle circle3 = new Circle(context);
        final Circle circle4 = new Circle(context);

        // Rings start invisible so nothing shows before their animators run.
        circle1.setAlpha(0f);
        circle2.setAlpha(0f);
        circle3.setAlpha(0f);
        circle4.setAlpha(0f);
        // Added without layout params, so FrameLayout gives them MATCH_PARENT both ways and each
        // ring can grow to fill the frame.
        addView(circle1);
        addView(circle2);
        addView(circle3);
        addView(circle4);

        // Waits for a layout so the rings have a real size; scaling then uses each view's default
        // centre pivot.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Delays of 0, 1000 and 2000 ms against a 3000 ms cycle space the three rings a
                // third of a cycle apart.
                animateToFullSize(circle1, 0);
                animateToFullSize(circle2, 1000);
                animateToFullSize(circle3, 2000);

                // Ensure this runs only once
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void startAnimationWithDelay(final View viewToAnimate, long delay){

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // After the delay, the runnable only makes the view fully opaque.
                viewToAnimate.setAlpha(1f);
            }

        };
        // The Handler binds to the calling thread's Looper, so this needs a thread that has one,
        // such as the main thread.
        Handler h = new Handler();

        h.postDelayed(runnable, delay);
    }

    private static void animateToFullSizeWithEasing(View viewToAnimate, long delay){

        // Read at call time, so both are 0 before the view is laid out.
        float width = viewToAnimate.getWidth();
        float height = viewToAnimate.getHeight();

        viewToAnimate.setAlpha(1f);
        // Scales from the top-left corner, ScaleAnimation's default pivot; the translation below
        // starts at half the size and moves to 0, which keeps the growth centred.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setStartOffset(delay);
        scaleAnimation.setDuration(500);

        TranslateAnimation translateAnimation = new TranslateAnimation(width/2, 0, height/2, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setStartOffset(delay);
        translateAnimation.setFillAfter(true);


        // Fades from opaque to clear over the same 500 ms as the scale.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setStartOffset(delay);
        alphaAnimation.setFillAfter(true);

        // Passing true makes the set's linear interpolator apply to all three animations.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setStartOffset(delay);
        animationSet.setFillAfter(true);

        viewToAnimate.startAnimation(animationSet);
    }

    public void animateToFullSize(final View viewToAnimate, long delay){

        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(3000); //in millis
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // One value drives both: at 1500 ms the linear value is 0.5, so the ring is half
                // size and half transparent; at the end it is full size and invisible.
                viewToAnimate.setAlpha(1 - (float)animation.getAnimatedValue());

                viewToAnimate.setScaleX((float)animation.getAnimatedValue());
                viewToAnimate.setScaleY((float)animation.getAnimatedValue());
            }
        });
        // Repeats without end, restarting at zero size and full opacity each cycle.
        va.setRepeatCount(Animation.INFINITE);
        va.setStartDelay(delay);
        va.setInterpolator(new LinearInterpolator());
        // Stored so window detach and attach can cancel and restart it.
        animators.add(va);
        va.start();
    }

    private class Circle extends View
    {
        private Context context;

        /**
         * Recomputed from the view's size and padding on each draw; the initial values are not
         * used.
         */
        float paddingLeft = 0,
                paddingTop = 0,
                paddingRight = 0,
                paddingBottom = 0,
                left,
                top,
                right,
                bottom;

        /**
         * The same paint and path are reused on every draw, the path being reset first.
         */
        Paint mainPaint = new Paint();
        Path mainPath = new Path();

        public Circle(Context context) {
            super(context);
            this.context = context;
            init(context);
        }

        public Circle(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            getDataFromAttr(attrs);
            init(context);
        }

        public Circle(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.context = context;
            getDataFromAttr(attrs);
            init(context);
        }

        public Circle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            this.context = context;
            getDataFromAttr(attrs);
            init(context);
        }

        private void init(Context context) {

            this.setClipToOutline(false);
            mainPaint.setStyle(Paint.Style.FILL);
            // Fixed fill colour, with anti-aliasing for smooth edges.
            mainPaint.setColor(Color.parseColor("#48c2fe"));
            mainPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            // The frame must be computed before updatePaths reads it.
            calculatePaintingFrame();
            updatePaths();
            canvas.drawPath(mainPath, mainPaint);
        }
        private void updatePaths() {

            float centerX = left + (right - left)/ 2f;
            float centerY = top + (bottom - top)/2f;

            mainPath.reset();
            // The radius is half the horizontal span, for example 15 for a frame from 5 to 35,
            // centred at (20, 15).
            mainPath.addCircle(centerX, centerY, (right - left)/ 2f, Path.Direction.CW);
        }

        private void calculatePaintingFrame() {
            float widthSize = getWidth();
            float heightSize = getHeight();
            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();

            // Fits a square of the shorter side: a 40 by 30 view with no padding gets top 0,
            // bottom 30, left 20 - 15 = 5 and right 35.
            if(widthSize > heightSize){
                top = paddingTop;
                bottom = heightSize - paddingBottom;
                float centerX = widthSize / 2.0f;
                float centerY = heightSize / 2.0f;
                left = centerX - centerY + paddingLeft;
                right = centerX + centerY - paddingRight;
            }
            else {
                left = paddingLeft;
                right = widthSize - paddingRight;

                float centerX = widthSize / 2.0f;
                float centerY = heightSize / 2.0f;
                top = centerY - centerX + paddingTop;
                bottom = centerY + centerX - paddingBottom;
            }
        }

        private void getDataFromAttr(AttributeSet attrs){

            // Clears any background so only the drawn path shows.
            setBackground(null);

            try {

                int[] set = {
                        android.R.attr.background
                };

                TypedArray a = context.obtainStyledAttributes(attrs, set);
                // The drawable read here is not kept; only the cleared background remains.
                a.getDrawable(0);
                a.recycle();
            }catch (Exception ex){
            }
        }
    }
}
