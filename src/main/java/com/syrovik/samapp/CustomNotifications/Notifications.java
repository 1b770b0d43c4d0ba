/*
 * Builds in-app banner views and sends them to every registered activity through the
 * NotificationsCenter singleton, which slides them in over the activity's content. Activities join
 * and leave the static set through addActivity and removeActivity, so a banner reaches only the
 * activities registered at the moment of the call. Timed banners pass standardDuration and slide
 * back out on their own. The no-connection and credentials banners stay until removed, and the
 * no-connection views are kept per activity so that a later noConnection(false) can take them
 * down. Heights come from standardHeight in dp, converted to pixels for each activity's display.
 */
package com.syrovik.samapp.CustomNotifications;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.Device;

import java.util.HashMap;
import java.util.HashSet;

public class Notifications {

    /**
     * Milliseconds from the start of the slide-in until the slide-out begins, for timed banners.
     */
    public static int standardDuration = 3000;
    /**
     * Banner height in dp; each use converts it to pixels per activity, e.g. 90 dp at 480 dpi
     * becomes 270 px.
     */
    public static int standardHeight = 90;

    private static HashSet<Activity> activities= new HashSet<>();
    /**
     * Holds the no-connection banner currently shown on each activity, so repeated calls don't
     * stack copies and a hide call can find the views.
     */
    private static HashMap<Activity, View> noConnectionMessages = new HashMap<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    // Shows or removes the "no connection" message on every registered activity
    public static void noConnection(boolean show) {

        if (show) {
            for (Activity activity : activities) {

                // An activity whose banner is still attached is skipped; a stored banner that has
                // been detached is replaced by a fresh one below.
                if (noConnectionMessages.containsKey(activity) && noConnectionMessages.get(activity).isAttachedToWindow())
                    continue;
                View view = LayoutInflater.from(activity).inflate(R.layout.msg_general, null, false);
                // The banner spans the window's current decor width, and its pixel height also
                // drives the slide offset in NotificationsCenter.
                view.setLayoutParams(new ViewGroup.LayoutParams(activity.getWindow().getDecorView().getWidth(), (int)convertDpToPixel(standardHeight, activity)));
                TextView title = view.findViewById(R.id.msg_general_title);
                TextView text = view.findViewById(R.id.msg_general_text);
                title.setText(R.string.connecting);
                text.setText(R.string.please_wait_or_check_internet);

                noConnectionMessages.put(activity, view);

                NotificationsCenter.getInstance().show(view, activity);
            }
        } else {

            // Iterates the stored map rather than the registered set, so banners are removed even
            // from activities unregistered since they were shown.
            for (Activity activity : noConnectionMessages.keySet())
                NotificationsCenter.getInstance().remove(noConnectionMessages.get(activity), activity);

            // Clearing afterwards lets the next show call inflate new banners everywhere.
            noConnectionMessages.clear();
        }
    }

    public static void deviceConnected(Device device) {

        for (Activity activity : activities) {

            View view = LayoutInflater.from(activity).inflate(R.layout.msg_device, null, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(activity.getWindow().getDecorView().getWidth(), (int)convertDpToPixel(standardHeight, activity)));
            TextView title = view.findViewById(R.id.msg_title);
            TextView text = view.findViewById(R.id.msg_text);
            ImageView icon = view.findViewById(R.id.msg_device_icon);

            NotificationsCenter.getInstance().show(view, activity, standardDuration);
        }
    }

    public static void deviceDisconnected(Device device) {

        for (Activity activity : activities) {

            View view = new View(activity);
            // This banner is 300 raw pixels high, not converted from dp like the others;
            // FrameLayout params match the content root it is added to.
            view.setLayoutParams(new FrameLayout.LayoutParams(activity.getWindow().getDecorView().getWidth(), 300));
            view.setBackgroundColor(Color.RED);
            NotificationsCenter.getInstance().show(view, activity, standardDuration);
        }
    }

    public static void credentialsDeleted() {
        for (Activity activity : activities) {

            View view = LayoutInflater.from(activity).inflate(R.layout.msg_general, null, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(activity.getWindow().getDecorView().getWidth(), (int)convertDpToPixel(standardHeight, activity)));
            TextView title = view.findViewById(R.id.msg_general_title);
            TextView text = view.findViewById(R.id.msg_general_text);
            title.setText("Credentials Deleted");
            text.setText("Please restart the application");

            // Shown without a duration, so it stays until something removes it.
            NotificationsCenter.getInstance().show(view, activity);
        }
    }

    // Utils
    private static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DENSITY_DEFAULT is 160 dpi, so the factor is densityDpi / 160; at 320 dpi, 90 dp gives
        // 180 px.
        return dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
