/*
 * Boots Host, then builds MainActivity from a launcher intent with Robolectric's setup, which
 * takes it through create, start and resume. If that activity started another one, the recorded
 * intent is used to build that activity too, so the printed screen is the one the launch lands on
 * and not the launcher itself. Host.waitFor is then given a condition that is already true, and
 * the shown activity's simple class name and Host.texts are printed.
 */
package com.syrovik.samapp;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app on its host: the stand-ins, then the manifest's launcher activity; prints the texts
 * of the screen it reaches. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Host.start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Activity shown = main.get();
        // Returns the first activity intent MainActivity started, or null when it started none;
        // only that one hop is followed.
        Intent next = Shadows.shadowOf(main.get()).getNextStartedActivity();
        if (next != null) shown = Robolectric.buildActivity(activityClass(next), next).setup().get();
        Host.waitFor("the screen", () -> true);
        System.out.println("Screen: " + shown.getClass().getSimpleName() + "\n" + Host.texts(shown));
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit intent: getComponent is null for an implicit one, and this line
            // would then throw NullPointerException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
