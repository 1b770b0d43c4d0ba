/*
 * A button with a spinning background that slides and shrinks between two positions. init inflates
 * its layout into this view and passes the background image to AnimationHelper.rotate.
 * animateToState compares against currentState and records the new state before animating. It then
 * runs four ObjectAnimators together on this view's translation and scale, so a call asking for
 * the state already held, or already on its way, does nothing.
 */
package com.syrovik.samapp.CustomWidgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrovik.samapp.AnimationHelper;
import com.syrovik.samapp.R;

public class MainNetworkButton extends RelativeLayout {

    public enum MainNetworkButtonState {
        Open,
        Closed
    }

    ImageView backgroundImage;

    /**
     * Public and writable, so setting it directly makes animateToState treat that state as already
     * reached.
     */
    public MainNetworkButtonState currentState = MainNetworkButtonState.Closed;

    public MainNetworkButton(Context context) {
        super(context);
        init();
    }

    public MainNetworkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainNetworkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MainNetworkButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.main_network_button, this);

        backgroundImage = this.findViewById(R.id.main_network_button_background);
        AnimationHelper.rotate(backgroundImage, 0, 1800L);
    }

    public void animateToState(MainNetworkButtonState newState, long delay){
        if(newState != currentState){

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Offsets come from the screen size, divided as integers first: a 1080 by 1920 display
            // gives 1920 / 18 = 106 px down and 1080 / 5 = 216 px right.
            float height = displayMetrics.heightPixels / 18;
            float width = displayMetrics.widthPixels / 5;

            ObjectAnimator animation0;
            ObjectAnimator animation1;
            ObjectAnimator animation2;
            ObjectAnimator animation3;

            AnimatorSet as = new AnimatorSet();
            as.setDuration(300);

            // Open moves right and down while halving the size; Closed animates every property
            // back to its untransformed value.
            if(newState == MainNetworkButtonState.Open){
                currentState = MainNetworkButtonState.Open;
                animation0 = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, width);
                animation1 = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, height);
                animation2 = ObjectAnimator.ofFloat(this, View.SCALE_X, 0.5f);
                animation3 = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0.5f);
                // The delay holds back the whole 300 ms set before any property changes.
                as.setStartDelay(delay);
            }
            else {
                currentState = MainNetworkButtonState.Closed;
                animation0 = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0f);
                animation1 = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0f);
                animation2 = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f);
                animation3 = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f);
                as.setStartDelay(delay);
            }
            as.playTogether(animation0, animation1, animation2, animation3);
            as.start();
        }
    }
}
