/*
 * Covers the whole screen with a semi-transparent red layer while the service runs. onCreate adds
 * a full-size, non-focusable view to the WindowManager, and onDestroy removes it again. The
 * service cannot be bound, only started and stopped.
 */
package com.syrovik.samapp;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class OverlayService extends Service
{
    LinearLayout oView;
    public OverlayService() {}

    @Override
    public void onCreate()
    {
        super.onCreate();

        oView = new LinearLayout(this);
        // Semi-transparent red
        oView.setBackgroundColor(0x88FF0000);

        WindowManager.LayoutParams params;
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                // Apps may add only application overlays from Android 8.0 on.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        // Adding an overlay window requires the app to hold the permission to draw over other
        // apps.
        wm.addView(oView, params);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes the same view that onCreate added, so the overlay disappears once the service
        // stops.
        if (oView != null)
        {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(oView);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind to this service; it can only be started.
        return null;
    }
}
