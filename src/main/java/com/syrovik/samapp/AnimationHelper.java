/*
 * Builds and starts view animations that pop a view in or out, fade, slide, spin or pulse it. The
 * scale effects share the static easingFactor: they overshoot to it and settle back. Each scale is
 * paired with a translation, because these ScaleAnimations pivot at the view's top-left corner and
 * the translation keeps the growth centred. View animations with fill-after change only how the
 * view is drawn; mainNetworkButtonAnimation alone moves real view properties.
 */
package com.syrovik.samapp;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    /**
     * Overshoot scale read by every scale effect at call time and writable from anywhere; with 1.1
     * a view swells 10% past its target before settling.
     */
    public static float easingFactor = 1.1f;

    /**
     * Over the first 300 ms the view grows from a point at its centre (offset w/2, h/2) to
     * easingFactor; from 300 to 400 ms it settles to full size at offset 0. delay shifts the whole
     * sequence. Before layout, width and height are 0, so only the scale has any effect.
     */
    public static void animateToFullSizeWithEasing(View view, long delay){
        float w = view.getWidth();
        float h = view.getHeight();
        // Negated half of the extra size, which keeps the enlarged view centred: for a 200 px view
        // at 1.1 this is -200*0.1/2 = -10, and the 220 px image spans -10 to 210 around the centre
        // at 100.
        float xTranslation = -w*(easingFactor-1)/2;
        float yTranslation = -h*(easingFactor-1)/2;
        long duration = 300;


        ScaleAnimation grow = new ScaleAnimation(0f,easingFactor,0f,easingFactor);
        grow.setFillAfter(true);
        grow.setDuration(duration);

        TranslateAnimation translate = new TranslateAnimation(w/2,xTranslation, h/2,yTranslation);
        translate.setDuration(duration);
        translate.setFillAfter(true);

        duration = 100;

        ScaleAnimation easing = new ScaleAnimation(easingFactor, 1f,easingFactor, 1f);
        easing.setFillAfter(true);
        easing.setStartOffset(300);
        easing.setDuration(duration);

        TranslateAnimation translatebackUpFromBottom = new TranslateAnimation(xTranslation,0,yTranslation,0);
        translatebackUpFromBottom.setDuration(duration);
        translatebackUpFromBottom.setStartOffset(300);
        translatebackUpFromBottom.setFillAfter(true);



        AnimationSet as = new AnimationSet(true);
        as.setStartOffset(delay);
        as.addAnimation(grow);
        as.addAnimation(translate);
        as.addAnimation(easing);
        as.addAnimation(translatebackUpFromBottom);
        as.setFillAfter(true);

        view.startAnimation(as);

    }

    /**
     * Reverse of the pop-in: the view swells to easingFactor for 100 ms, then over 300 ms shrinks
     * to 0 while moving to its centre point. Fill-after keeps it drawn at size 0, though it stays
     * laid out and visible.
     */
    public static void animateToSizeZeroWithEasing(View view, long delay){
        float w = view.getWidth();
        float centerX = w/2;
        float h = view.getHeight();
        float centerY = h/2;
        float xTranslation = -w*(easingFactor-1)/2;
        float yTranslation = -h*(easingFactor-1)/2;

        long duration = 100;


        ScaleAnimation grow = new ScaleAnimation(1f,easingFactor,1f,easingFactor);
        grow.setFillAfter(true);
        grow.setDuration(duration);

        TranslateAnimation translate = new TranslateAnimation(0,xTranslation, 0,yTranslation);
        translate.setDuration(duration);
        translate.setFillAfter(true);

        duration = 300;

        ScaleAnimation easing = new ScaleAnimation(easingFactor, 0f,easingFactor, 0f);
        easing.setFillAfter(true);
        easing.setStartOffset(100);
        easing.setDuration(duration);

        TranslateAnimation translatebackUpFromBottom = new TranslateAnimation(xTranslation,centerX,yTranslation,centerY);
        translatebackUpFromBottom.setDuration(duration);
        translatebackUpFromBottom.setStartOffset(100);
        translatebackUpFromBottom.setFillAfter(true);

        AnimationSet as = new AnimationSet(true);
        as.setStartOffset(delay);
        as.addAnimation(grow);
        as.addAnimation(translate);
        as.addAnimation(easing);
        as.addAnimation(translatebackUpFromBottom);
        as.setFillAfter(true);

        view.startAnimation(as);
    }

    /**
     * Fill-after keeps the view drawn transparent, but its alpha property and visibility do not
     * change, so it still takes space and touches.
     */
    public static void animateFadeOut(View view, long delay){

        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(100);
        fade.setStartOffset(delay);
        fade.setFillAfter(true);

        view.startAnimation(fade);
    }

    /**
     * startAnimation replaces any running or filled view animation, so this overrides an earlier
     * fade-out.
     */
    public static void animateFadeIn(View view, long delay){

        AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(100);
        fade.setStartOffset(delay);
        fade.setFillAfter(true);

        view.startAnimation(fade);
    }

    /**
     * Moves the view's real translation properties from their current values to the absolute (x,
     * y) over 300 ms. The new position persists, and touch handling follows it.
     */
    public static void mainNetworkButtonAnimation(View view,  float x, float y) {


        ObjectAnimator translateX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, x);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, y);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateX, translateY);
        animatorSet.setDuration(300);
        animatorSet.start();

    }

    /**
     * Going from 360 to 0 degrees about the view's centre turns it counter-clockwise, at constant
     * speed with the linear interpolator. repeat 0 spins forever; any other n repeats n times,
     * giving n + 1 turns.
     */
    public static void rotate(View view, int repeat, long duration){
        RotateAnimation rotation =  new RotateAnimation(
                360.0f,
                0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        rotation.setDuration(duration);
        rotation.setFillAfter(true);
        rotation.setRepeatCount(repeat == 0 ? Animation.INFINITE : repeat);
        rotation.setInterpolator(new LinearInterpolator());

        view.startAnimation(rotation);
    }

    /**
     * Splits the total duration into two equal halves, grow then shrink, so 600 ms gives 300 ms
     * each. Integer division drops an odd millisecond, so 601 also gives 300 + 300.
     */
    public static void pulse(View view, long duration, long startOffset){

        float w = view.getWidth();
        float h = view.getHeight();

        duration = duration/2;

        float xTranslation = -w*(easingFactor-1)/2;
        float yTranslation = -h*(easingFactor-1)/2;

        ScaleAnimation grow = new ScaleAnimation(1f,easingFactor,1f,easingFactor);
        grow.setFillAfter(true);
        grow.setDuration(duration);

        TranslateAnimation translate = new TranslateAnimation(0,xTranslation, 0,yTranslation);
        translate.setDuration(duration);
        translate.setFillAfter(true);

        ScaleAnimation deGrow = new ScaleAnimation(easingFactor, 1f,easingFactor, 1f);
        deGrow.setFillAfter(true);
        deGrow.setStartOffset(duration);
        deGrow.setDuration(duration);

        TranslateAnimation translateBack = new TranslateAnimation(xTranslation,0,yTranslation,0);
        translateBack.setDuration(duration);
        translateBack.setStartOffset(duration);
        translateBack.setFillAfter(true);

        AnimationSet as = new AnimationSet(true);
        as.addAnimation(grow);
        as.addAnimation(deGrow);
        as.addAnimation(translate);
        as.addAnimation(translateBack);
        as.setStartOffset(startOffset);
        as.setFillAfter(true);

        view.startAnimation(as);

    }
}
