/*
 * Presents and dismisses overlay views by adding them to an activity's content root and animating
 * a vertical slide. A single lazily created instance holds the animation length and a timer tick
 * that reposts itself once per second. show adds a view and slides it down from above; the timed
 * variant schedules the matching slide-out, and remove triggers it directly. The slide-out removes
 * the view from its parent when the animation ends, so callers only need to call remove or pass a
 * duration.
 */
package com.syrovik.samapp.CustomNotifications;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.HashSet;

public class NotificationsCenter {

    /**
     * Created on the first getInstance call, which also decides which thread the timer Handler is
     * bound to.
     */
    private static NotificationsCenter instance;

    private int animationDuration = 300;
    private HashSet<Activity> activities = new HashSet<>();

    /**
     * Built with the no-argument constructor, this Handler binds to the Looper of the thread that
     * first calls getInstance.
     */
    Handler mHandler;
    private Runnable mRunnable;
    int timeCounter = 0;

    private NotificationsCenter() {
        initTimerObjects();
    }

    public static NotificationsCenter getInstance() {
        if (instance == null) {
            instance = new NotificationsCenter();
        }

        return instance;
    }

    private void initTimerObjects() {

        mRunnable = new Runnable() {
            @Override
            public void run() {
                timeCounter++;
                timerLoop();
                // Reposting from inside run keeps the tick repeating about every 1000 ms, with
                // timeCounter counting the ticks.
                mHandler.postDelayed(mRunnable, 1000);
            }
        };

        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 1000);
    }

    public void show(View view, Activity onActivity, int duration) {
        animateViewIntoActivity(onActivity, view, animationDuration);
        // The delay counts from the start of the slide-in: with duration 3000 and the 300 ms
        // animation, the view slides in over 0–300 ms, starts leaving at 3000 ms and is removed
        // near 3300 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateViewOutOfActivity(onActivity, view, animationDuration);
            }
        }, duration);
    }

    public void show(View view, Activity activity) {
        animateViewIntoActivity(activity, view, animationDuration);
    }

    public void remove(View view, Activity activity) {
        animateViewOutOfActivity(activity, view, animationDuration);
    }

    // Inner timer stuff
    private void timerLoop()
    {
    }

    // Animations
    private void animateViewIntoActivity(Activity activity, View view, int duration) {
        // android.R.id.content is the activity's content root; a view added last is drawn on top,
        // so the banner overlaps existing content at its top edge.
        ViewGroup rootLayout = activity.findViewById(android.R.id.content);
        rootLayout.addView(view);

        // Relies on the caller having set layout params with a pixel height; the view starts one
        // full height above its resting place.
        int toHeight = view.getLayoutParams().height;
        TranslateAnimation animation = new TranslateAnimation(0, 0, -toHeight, 0);
        animation.setDuration(duration);
        // fillAfter keeps the view at the animation's end position after it finishes.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    private void animateViewOutOfActivity(Activity activity, View view, int duration) {
        final ViewGroup rootLayout = activity.findViewById(android.R.id.content);
        int toHeight = view.getLayoutParams().height;
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -toHeight);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the animation to end, so the view visibly leaves before it is
                // detached.
                rootLayout.removeView(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    public static void samIsDisconnected(Activity activity, View view) {
        // Creating red cover view, above all the others
        View redSquare = new View(activity);
        redSquare.setLayoutParams(new FrameLayout.LayoutParams(300, 300));
        redSquare.setBackgroundColor(Color.RED);
        // A click listener makes the square clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        redSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        viewGroup.addView(redSquare);
    }
}
