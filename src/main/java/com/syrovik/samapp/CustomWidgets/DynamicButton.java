/*
 * A button built from nested views that can collapse into a loading spinner. Its inner FrameLayout
 * holds a stretched background image, centred text and a hidden large spinner. The XML
 * constructors read textSize, background, text and textColor into fields before init builds the
 * children, so the attributes are parsed first. onMeasure fixes layout_width and layout_height
 * and, on its first pass only, sizes the inner frame and spinner from them. setState runs
 * animateToState, which animates the frame's width between layout_width and layout_height while
 * fading the text, and switches the spinner, view alpha and enabled flag.
 */
package com.syrovik.samapp.CustomWidgets;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DynamicButton extends LinearLayout {

    /**
     * Inner container whose layout width the state animation changes; its current width is each
     * animation's starting point.
     */
    private FrameLayout layout;
    TextView mainText;

    /**
     * Starts as Done, so a first setState(Done) is ignored by animateToState.
     */
    private State state = State.Done;
    /**
     * Full width and collapsed size in pixels, -1 until onMeasure sets them; layout_height is both
     * the square loading width and the spinner's side.
     */
    private int layout_width = -1, layout_height = -1;
    /**
     * Width in pixels used whenever the parent measures with AT_MOST, such as for wrap_content.
     */
    private int minWidth = 100;
    /**
     * Milliseconds for a full collapse or expansion; a partial move gets a proportional share of
     * it.
     */
    private long duration = 200;
    private String text = "Button";
    private float defaultTextSize = 12;
    /**
     * Pixel size; -1 means no textSize attribute was found, and init then uses defaultTextSize in
     * sp.
     */
    private float textSize = -1;
    private int textColor = Color.WHITE;

    /**
     * Makes onMeasure copy the sizes into the children's layout params once, after which the width
     * animation owns the frame's width.
     */
    private boolean firstMeasure = true;

    /**
     * Replaced on each transition and kept so the running set can be cancelled.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private ProgressBar progressBar;
    private Drawable bgDrawable;
    private Context context;
    ImageView background;

    public enum State {
        Done,
        Loading,
        Disabled
    }

    public DynamicButton(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public DynamicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getDataFromAttr(attrs);
        init(context);
    }

    public DynamicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        getDataFromAttr(attrs);
        init(context);
    }

    public DynamicButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        getDataFromAttr(attrs);
        init(context);
    }

    public void setState(State state) {
        animateToState(state);
    }

    public State getState() {
        return state;
    }

    /**
     * Writes straight to the TextView; the text field only feeds init.
     */
    public void setText(String text) {
        mainText.setText(text);
    }

    public String getText(String text) {
        return mainText.getText().toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the incoming specs before the sizes below override this
        // view's own dimensions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The width branches must run before the height branches, which cap height using
        // layout_width; when width is UNSPECIFIED, the cap uses the width left by an earlier pass.
        if(widthMode == MeasureSpec.EXACTLY){
            layout_width = widthSize;
        }

        // With a wrap_content width the spec is AT_MOST, so the button is 100 px wide whatever
        // space is offered.
        if(widthMode == MeasureSpec.AT_MOST){
            widthSize = minWidth;
            layout_width = widthSize;
        }

        // Height is capped at a third of the width: with layout_width 300, an exact height of 150
        // becomes layout_height 100, yet the full 150 is still reported below as the measured
        // height.
        if (heightMode == MeasureSpec.EXACTLY) {
            layout_height = heightSize < layout_width / 3 ? heightSize : layout_width / 3;
        }

        // Here the capped value is also the reported height; a 200 px limit with width 300 gives
        // 100.
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = heightSize < layout_width / 3 ? heightSize : layout_width / 3;
            layout_height = heightSize;
        }

        // With an UNSPECIFIED mode the matching size is still -1 here, which as a layout param
        // means MATCH_PARENT.
        if(firstMeasure){
            layout.getLayoutParams().width = layout_width;
            layout.getLayoutParams().height = layout_height;
            // The spinner is a square the size of the collapsed button.
            progressBar.getLayoutParams().width = layout_height;
            progressBar.getLayoutParams().height = layout_height;

            firstMeasure = false;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    private void init(Context context){
        // A textSize of -1 means no attribute was read, so 12 sp is converted to pixels, for
        // example 24 px at a scaled density of 2.
        textSize = textSize == -1 ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defaultTextSize, context.getResources().getDisplayMetrics()) : textSize;
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.TRANSPARENT);


        layout = new FrameLayout(context);
        // Both sizes are still -1 here, i.e. MATCH_PARENT, until the first onMeasure replaces
        // them.
        layout.setLayoutParams(new FrameLayout.LayoutParams(layout_width, layout_height));
        addView(layout);

        background = new ImageView(context);
        background.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        background.setBackgroundColor(Color.TRANSPARENT);
        // bgDrawable is null when built from code or when no background attribute was given.
        background.setImageDrawable(bgDrawable);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(background);


        // Added after the background so it draws on top; the spinner container is added last and
        // draws above both.
        mainText = new TextView(context);
        mainText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mainText.setGravity(Gravity.CENTER);
        mainText.setTextColor(textColor);
        mainText.setText(text);
        layout.addView(mainText);

        LinearLayout progressBarLinearContainer = new LinearLayout(context);
        progressBarLinearContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBarLinearContainer.setGravity(Gravity.CENTER);
        layout.addView(progressBarLinearContainer);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        // Hidden until the Loading state makes it visible.
        progressBar.setVisibility(View.INVISIBLE);
        // Tints the spinner white whatever the theme colour.
        progressBar.getIndeterminateDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.SRC_IN);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layout_height, layout_height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBarLinearContainer.addView(progressBar, layoutParams);
    }

    private void getDataFromAttr(AttributeSet attrs){

        // Clears the outer view's background so only the inner image shows.
        setBackground(null);

        try {

            // The TypedArray indices below follow this array's order: 0 textSize, 1 background, 2
            // text, 3 textColor.
            int[] set = {
                    android.R.attr.textSize,
                    android.R.attr.background,
                    android.R.attr.text,
                    android.R.attr.textColor
            };

            TypedArray a = context.obtainStyledAttributes(attrs, set);
            Drawable bg = a.getDrawable(1);
            CharSequence text = a.getText(2);
            // textColor is read as the raw XML string for Color.parseColor; a resource reference,
            // a missing attribute or unparsable text throws inside the inner try and is swallowed,
            // keeping white.
            String textColorString = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","textColor");
            try{
                this.textColor = Color.parseColor(textColorString);
            }catch (Exception ex){}
            // Returns -1 when the attribute is absent, which init then treats as unset.
            float textSize = a.getDimensionPixelSize(0,-1);
            a.recycle();

            this.bgDrawable = bg;
            this.textSize = textSize;
            if(text != null){
                this.text = text.toString();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Requesting the current state does nothing, not even the alpha and enabled updates.
     * Cancelling the previous set first makes the new transition start from the current animated
     * width.
     */
    private void animateToState(State newState){
        if(newState == state) return;
        animatorSet.cancel();
        // The state changes before the animation runs, so getState reports the target at once.
        state = newState;

        long duration;
        int startVal, endVal;
        float startAlpha, endAlpha;

        switch (state){

            case Disabled:
                startVal = layout.getLayoutParams().width;
                endVal = layout_width;
                // Duration scales with the distance still to cover: with layout_width 300,
                // layout_height 100 and a 200 ms full duration, expanding from 200 takes (300 -
                // 200) / 200 * 200 = 100 ms.
                duration = (long)(((float)(endVal - startVal) / (layout_width - layout_height)) * (float)this.duration);
                startAlpha = mainText.getAlpha();
                endAlpha = 0.6f;

                progressBar.setVisibility(View.INVISIBLE);
                // View alpha and the enabled flag change at once; only the frame width and text
                // alpha animate.
                setAlpha(0.6f);
                setEnabled(false);
                break;
            case Done:
                startVal = layout.getLayoutParams().width;
                endVal = layout_width;
                duration = (long)(((float)(endVal - startVal) / (layout_width - layout_height)) * (float)this.duration);
                startAlpha = mainText.getAlpha();
                endAlpha = 1f;

                progressBar.setVisibility(View.INVISIBLE);
                setAlpha(1f);
                setEnabled(true);


                break;
            case Loading:
                startVal = layout.getLayoutParams().width;
                endVal = layout_height;
                // Collapsing uses start minus end so the duration stays positive; shrinking from
                // 300 to 100 takes the whole 200 ms.
                duration = (long)(((float)(startVal - endVal) / (layout_width - layout_height)) * (float)this.duration);
                startAlpha = mainText.getAlpha();
                endAlpha = 0f;

                // The spinner appears immediately, over the shrinking frame and fading text.
                progressBar.setVisibility(View.VISIBLE);
                setAlpha(1f);
                setEnabled(false);
                break;
            default:
                startVal = endVal = 0;
                startAlpha = endAlpha = 0;
                duration = this.duration;
                break;
        }

        // Each integer step is written to the frame's layout params and a layout is requested, so
        // the parent re-lays it out on every frame.
        ValueAnimator widthAnim = ValueAnimator.ofInt(startVal, endVal);
        widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer animatedValue = (Integer)valueAnimator.getAnimatedValue();
                layout.getLayoutParams().width = animatedValue;
                layout.requestLayout();
            }
        });

        // Fades only the text, leaving the background image at full opacity.
        final ValueAnimator fadeAnim = ValueAnimator.ofFloat(startAlpha, endAlpha);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float animatedValue = (Float)valueAnimator.getAnimatedValue();
                mainText.setAlpha(animatedValue);
                mainText.requestLayout();
            }
        });


        // A fresh AnimatorSet on every call, so the previous transition's animators, stopped by
        // the cancel above, do not play again with this one.
        animatorSet = new AnimatorSet();
        // Both animators share the computed duration, so the width and the text reach their ends
        // together.
        animatorSet.playTogether(widthAnim, fadeAnim);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
