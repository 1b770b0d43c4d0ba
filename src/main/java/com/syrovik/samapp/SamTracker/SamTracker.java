/*
 * Singleton that reports screens, clicks, actions and user errors to Firebase Analytics, using the
 * labels of the tracker enums. init must run before any tracking call; until it succeeds, each
 * method sees a null analytics handle and silently drops the event. Screen views go out as the
 * standard view-item event. Clicks, actions and errors each use a custom event named after its
 * category, with the enum label as both action and label.
 */
package com.syrovik.samapp.SamTracker;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syrovik.samapp.SamTracker.Enums.Action;
import com.syrovik.samapp.SamTracker.Enums.Button;
import com.syrovik.samapp.SamTracker.Enums.Screen;
import com.syrovik.samapp.SamTracker.Enums.UserError;

public class SamTracker extends Application
{
    private static SamTracker instance = null;

    private FirebaseAnalytics mFirebaseAnalytics = null;


    private SamTracker()
    {
    }

    /**
     * Creates the instance on first call and returns the same one on every later call.
     */
    public static SamTracker getInstance()
    {
        if(instance == null)
        {
            instance = new SamTracker();
        }

        return instance;
    }

    public void init(Context context)
    {
        initFirebase(context);
    }

    private void initFirebase(Context context)
    {
        try
        {
            // A failure here is only logged, leaving the handle null so every later tracking call
            // becomes a no-op.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void entered(Screen screen)
    {
        if (mFirebaseAnalytics == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, screen.getRawValue());
        // The item name is a fixed string; the screen label travels in the category parameter
        // instead.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "screen name");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public void clicked(Button button)
    {
        if (mFirebaseAnalytics == null)
            return;

        Bundle bundle = new Bundle();
        // The event name passed to logEvent repeats this category, so each event type can be
        // filtered by either value.
        bundle.putString("category", "Clicks");
        bundle.putString("action", button.getRawValue());
        bundle.putString("label", button.getRawValue());
        mFirebaseAnalytics.logEvent("Clicks", bundle);
    }

    public void performed(Action action)
    {
        if (mFirebaseAnalytics == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("category", "Actions");
        bundle.putString("action", action.getRawValue());
        bundle.putString("label", action.getRawValue());
        mFirebaseAnalytics.logEvent("Actions", bundle);
    }

    public void error(UserError exception)
    {
        if (mFirebaseAnalytics == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("category", "Errors");
        bundle.putString("action", exception.getRawValue());
        bundle.putString("label", exception.getRawValue());
        mFirebaseAnalytics.logEvent("Errors", bundle);
    }
}
