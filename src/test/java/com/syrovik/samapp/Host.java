package com.syrovik.samapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.Misc.SamInitProvider;
import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.WebSocket.SamWebSocket;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DeviceKeyStore;
import standin.Home;
import standin.StandIns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part that a phone would play: its key store, its Wi-Fi, and the servers it reaches. */
public final class Host {

    private static final List<Context> applications = new ArrayList<>();

    private Host() { }

    /**
     * Starts the manifest's content provider as the system would (Robolectric leaves that out), the
     * stand-ins on loopback, and puts the phone on the home Wi-Fi, whose DHCP gateway is this machine.
     */
    public static void start() {
        Robolectric.setupContentProvider(SamInitProvider.class, "com.syrovik.samapp.saminitprovider");
        DeviceKeyStore.install();
        allowPatch();
        StandIns.start();
        applications.add(RuntimeEnvironment.getApplication());
        gateway(0x0100007f); // 127.0.0.1
    }

    /**
     * The phone's DHCP gateway, little-endian as Android keeps it. Robolectric gives each test its
     * own application, while the app's singletons keep the one they were built with, as a process
     * keeps its one; so each of them gets it.
     */
    public static void gateway(int littleEndianIp) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = littleEndianIp;
        for (Context app : applications) shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Leaves the app as a finished pairing leaves it: the agent's credentials and certificate, and a mobile id. */
    public static void pair() {
        try {
            Context context = RuntimeEnvironment.getApplication();
            Home home = StandIns.home();
            Locker locker = new Locker(context);
            locker.setCredentials(new Credentials(home.samId, home.samPwd, StandIns.agentCertificate()));
            locker.setMobileID(home.newMobile(home.ownerPhone));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's connection and device list live across the test methods; this leaves them as a new
     * process has them, closed and empty, so a wait for the agent's devices sees this test's own.
     */
    public static void asNewProcess() {
        MainModel model = MainModel.getInstance();
        model.disconnect();
        model.samState = SamWebSocket.SamState.Close;
        model.devicesList = new Hashtable<>();
    }

    /** Android's HttpURLConnection takes PATCH; the JDK's, which serves the app here, needs to be told. */
    private static void allowPatch() {
        try {
            Field methods = HttpURLConnection.class.getDeclaredField("methods");
            methods.setAccessible(true);
            String[] names = (String[]) methods.get(null);
            names[names.length - 1] = "PATCH";
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's network threads work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The texts a person sees on an activity's screen, in order. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the dialog on screen, or "" when none is showing. */
    public static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /** The texts a person sees on a screen, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
