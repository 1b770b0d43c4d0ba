package com.syrovik.samapp;

import static org.junit.Assert.*;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.syrovik.samapp.CustomWidgets.Dialogs;
import com.syrovik.samapp.Misc.AppHolder;
import com.syrovik.samapp.Misc.MyContextWrapper;
import com.syrovik.samapp.RxEventBus.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SamappHelperScratchTest {

    @Test
    public void appHolderAndBus() throws Exception {
        assertNotNull(AppHolder.getApp());
        assertTrue(AppHolder.getApp() instanceof CustomApplication);
        RxBus bus = new RxBus();
        List<String> got = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        bus.listenFor("t", String.class, s -> { got.add(s); threads.add(Thread.currentThread()); });
        bus.listenFor("t", Integer.class, i -> got.add("int" + i));
        Thread th = new Thread(() -> { for (int i = 0; i < 500; i++) bus.post("x" + i); bus.post(5); });
        th.start(); th.join();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(501, got.size());
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
        bus.removeListener("t");
        bus.post("y");
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(501, got.size());
    }

    @Test
    public void globals() {
        assertTrue(GlobalFunctions.versionCompare("1.8.5", "1.9.0") < 0);
        assertTrue(GlobalFunctions.versionCompare("1.10.0", "1.9.0") > 0);
        assertEquals(0, GlobalFunctions.versionCompare("1.9", "1.9.0"));
        assertTrue(GlobalFunctions.evaluatePWDStrength("password") < 3);
        assertTrue(GlobalFunctions.evaluatePWDStrength("passw0rd") >= 3);
        assertFalse(GlobalFunctions.isShowWifiTogle(RuntimeEnvironment.getApplication()));
        GlobalFunctions.setShowWifiToggle(RuntimeEnvironment.getApplication(), true);
        assertTrue(GlobalFunctions.isShowWifiTogle(RuntimeEnvironment.getApplication()));
        System.out.println("conn=" + GlobalFunctions.getCurrentConnectionType(RuntimeEnvironment.getApplication())
            + " ssid=" + GlobalFunctions.getCurrentSSID(RuntimeEnvironment.getApplication())
            + " name=" + GlobalFunctions.getApplicationName(RuntimeEnvironment.getApplication()));
        System.out.println("he locale: " + MyContextWrapper.wrap(RuntimeEnvironment.getApplication(), "he").getResources().getConfiguration().getLocales().get(0)
            + " dir=" + MyContextWrapper.wrap(RuntimeEnvironment.getApplication(), "he").getResources().getConfiguration().getLayoutDirection());
    }

    @Test
    public void dialogsAndViews() {
        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class,
                new android.content.Intent().putExtra("url", "https://x.example/")).setup().get();
        Dialogs.aboutDialog(a, "3.0.12", null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        Dialogs.getSSIDDialog(a, "HomeNet");
        Dialogs.noPasswordSetWifiPasswordDialog(a);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(d.isShowing());
        Dialogs.fixWifiEncryption(a, "abc");
        Dialogs.devicesTutorial(a);
        Dialogs.portNumberIsOutOfRange(a);
        CustomViewPager p = new CustomViewPager(a);
        p.setPagingEnabled(false);
        View v = new View(a);
        FrameLayout f = new FrameLayout(a); f.addView(v);
        a.setContentView(f); v.layout(0, 0, 100, 100);
        try {
            Class<?> c = Class.forName("com.syrovik.samapp.CustomWidgets.DevicesView.LongClickListener");
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor(); k.setAccessible(true);
            View.OnLongClickListener l = (View.OnLongClickListener) k.newInstance();
            System.out.println("longclick ret=" + l.onLongClick(v) + " vis=" + v.getVisibility());
        } catch (Exception e) { throw new RuntimeException(e); }
        android.app.Activity ns = Robolectric.buildActivity(com.syrovik.samapp.NetworkSettings.NetworkSettingsActivity.class).setup().get();
        System.out.println("activity locale=" + ns.getResources().getConfiguration().getLocales().get(0) + " dir=" + ns.getWindow().getDecorView().getLayoutDirection());
    }
}
