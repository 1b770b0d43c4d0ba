/*
 * Walks registration under Robolectric from the launcher through the registration pager against
 * the seeded home agent, with the phone's active network, Wi-Fi name and location permission set
 * through Robolectric shadows. The helpers build on each other: launch() reaches the welcome page,
 * toCheckWifi() accepts the terms to reach page 1, and toDigits() asks the agent for an SMS to
 * reach page 2. The static registration controller holds the activity most recently launched, so a
 * test can pause and resume it. The agent's replies are awaited with Host.waitFor, and idle() is
 * an always-true wait that lets queued screen changes run.
 */
package com.syrovik.samapp.Registration;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomWidgets.BarcodeScanner.ScannerFragment;
import com.syrovik.samapp.Host;
import com.syrovik.samapp.MainActivity;
import com.syrovik.samapp.MainModel;
import com.syrovik.samapp.R;
import com.syrovik.samapp.WebviewActivity;
import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.WebSocket.SamWebSocket;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import standin.Home;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration (jobs 1-5): from the launcher, unpaired, through the registration pager. The pairing
 * test runs first, while the app's singletons still hold this test's context; each test ends unpaired.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTest {

    private Home home;
    /**
     * Static because the static helpers set it; launch() replaces it on every call.
     */
    private static ActivityController<RegistrationActivity> registration;

    @Before
    public void setUp() {
        Host.start();
        home = StandIns.home();
        home.seed();
        // The phone starts on Wi-Fi under the home's 2.4 GHz network name, which the check-Wi-Fi
        // page shows; coarse location is granted because Android needs it before it reveals the
        // Wi-Fi name.
        network(ConnectivityManager.TYPE_WIFI, home.ssid24);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Resets the model and then disconnects it, so the next test starts unpaired and without a
        // connection.
        MainModel.getInstance().samReset();
        MainModel.getInstance().disconnect();
    }

    // ---- jobs ----

    @Test
    public void welcome() {
        RegistrationActivity a = launch();
        String screen = Host.texts(a.getWindow().getDecorView());
        assertTrue(screen, screen.contains(a.getString(R.string.intro_image_1_title)));

        // With the terms box unchecked the button only shows a toast, and the pager stays on page
        // 0.
        a.findViewById(R.id.welcome_button).performClick();
        assertEquals(a.getString(R.string.please_accept_terms_of_use), ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.mPager.getCurrentItem());

        a.findViewById(R.id.fragment_welcome_read_terms_of_use).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.fragment_welcome_register).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The register link opens the in-app web view with an https address passed in its "url"
        // extra.
        assertTrue(web.getStringExtra("url").startsWith("https://"));

        a.findViewById(R.id.fragment_welcome_about_button).performClick();
        // The about dialog is formatted with the version "3.0.12" and an empty second argument.
        assertTrue(Host.dialog().contains(a.getString(R.string.about_message, "3.0.12", "")));

        a.findViewById(R.id.fragment_welcome_terms_of_use_chkbx).performClick();
        a.findViewById(R.id.welcome_button).performClick();
        assertEquals(1, a.mPager.getCurrentItem());
    }

    @Test
    public void checkWifiAsksAgentForSms() {
        RegistrationActivity a = toCheckWifi();
        assertTrue(Host.texts(a.findViewById(R.id.fragment_check_wifi_network_name)).contains(home.ssid24));

        // The check asks the agent to send an SMS; once page 2 is shown the agent holds a pin.
        a.findViewById(R.id.check_wifi_button).performClick();
        Host.waitFor("the digits page", () -> a.mPager.getCurrentItem() == 2);
        assertNotNull(StandIns.agent().pin());
        String phone = home.ownerPhone;
        // The owner's number is masked except for its last three digits: the seeded 0521234567 is
        // shown as "XXX-XXXX567".
        assertEquals("XXX-XXXX" + phone.substring(phone.length() - 3), text(a, R.id.fragment_digits_phone_postfix));
    }

    @Test
    public void appPairsWhenPinMatches() throws Exception {
        RegistrationActivity a = toDigits();
        type(a, R.id.pincode_text_input, StandIns.agent().pin());
        a.findViewById(R.id.digits_button).performClick();
        Host.waitFor("MainActivity", () -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // A new Locker on the same context reads what pairing stored: the home's SAM id and
        // password, the agent's certificate, and a mobile id the home now lists.
        Locker locker = new Locker(a);
        Credentials stored = locker.getCredentials();
        assertEquals(home.samId, stored.samID);
        assertEquals(home.samPwd, stored.samPwd);
        assertEquals(StandIns.agentCertificate(), stored.cert);
        assertTrue(home.mobiles.containsKey(locker.getMobileID()));

        // Starting MainActivity with the intent registration handed over shows that the stored
        // credentials log in.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        Host.waitFor("login", () -> MainModel.getInstance().samState == SamWebSocket.SamState.Authenticated);
    }

    @Test
    public void phoneAndSerialScreens() {
        RegistrationActivity a = toDigits();
        a.switchToPage(0);

        a.addFragmentToStack(SerialFragment.newInstance("Serial Fragment", "Instance 1"));
        idle();
        a.findViewById(R.id.fragment_serial_cant_find_serial).performClick();
        idle();
        // The router menu leads to the photo screen, whose scan button returns to the serial
        // screen.
        a.findViewById(R.id.fragment_router_menu_vtech604_button).performClick();
        idle();
        assertTrue(shown(a) instanceof RouterPhotoFragment);
        a.findViewById(R.id.fragment_router_photo_scan).performClick();
        idle();
        assertTrue(shown(a) instanceof SerialFragment);

        a.findViewById(R.id.fragment_serial_scan_button).performClick();
        idle();
        ScannerFragment scanner = (ScannerFragment) shown(a);
        // In the background the camera is let go: a code is read only once the app is back in front.
        registration.pause();
        ((ZBarScannerView) scanner.getView()).decode(home.serial, BarcodeFormat.CODE128);
        idle();
        // Still the scanner, so the code decoded while paused was not taken.
        assertSame(scanner, shown(a));
        registration.resume();
        ((ZBarScannerView) scanner.getView()).decode(home.serial, BarcodeFormat.CODE128);
        // After resuming, the same code is read and, once verified, the pager shows page 1.
        Host.waitFor("serial verified", () -> a.mPager.getCurrentItem() == 1);

        int mobiles = home.mobiles.size();
        a.addFragmentToStack(PhoneFragment.newInstance("Phone Fragment", "Instance 1"));
        idle();
        // Entered in international form; the agent stores it as "0547654321", with +972 replaced
        // by a leading 0 and the dashes dropped.
        type(a, R.id.phone_text_input, "+972-54-7654321");
        a.findViewById(R.id.phone_button).performClick();
        Host.waitFor("phone registered", () -> a.mPager.getCurrentItem() == 2);
        assertEquals("0547654321", home.ownerPhone);
        // Registering the phone also adds one mobile to the home.
        assertEquals(mobiles + 1, home.mobiles.size());
    }

    @Test
    public void oldVersionMustUpdate() {
        // The app reports version 3.0.12, which is below the minimum of 3.1.0, so launching must
        // demand an update.
        home.minAppVersion = "3.1.0";
        RegistrationActivity a = launch();
        Host.waitFor("the force-update dialog", () -> Host.dialog().contains(a.getString(R.string.update_required)));
    }

    // ---- rules and error paths ----

    @Test
    public void turnedOrLeftWhileChecking() {
        // turned on the welcome page: the Wi-Fi page, once location is granted, is the one shown
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ActivityController<RegistrationActivity> c = Robolectric.buildActivity(RegistrationActivity.class).setup();
        idle();
        // Recreating the activity, as rotating the phone does, must keep the welcome page working
        // so the next steps still reach the Wi-Fi page.
        RegistrationActivity a = c.recreate().get();
        idle();
        a.findViewById(R.id.fragment_welcome_terms_of_use_chkbx).performClick();
        a.findViewById(R.id.welcome_button).performClick();
        idle();
        assertTrue(Host.texts(a.findViewById(R.id.fragment_check_wifi_network_name)).contains(home.ssid24));

        // left while connecting: the agent's answers and the ten-second check find no screen to tell
        RegistrationHelper helper = RegistrationHelper.getInstance();
        // Cleared so the wait below is met only by the postfix from this SMS request.
        helper.phonePostfix = null;
        a.findViewById(R.id.check_wifi_button).performClick();
        // Destroyed right after the click, so the agent's reply and the timed check have no
        // activity to report to.
        c.pause().stop().destroy();
        Host.waitFor("the SMS sent", () -> helper.phonePostfix != null);
        // Moves the main looper's clock ahead ten seconds, so the timed check runs while no screen
        // exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void checkWifiRefusals() {
        // On a mobile network the page shows "3G" in place of a Wi-Fi name; Wi-Fi is restored
        // before the check so the app goes on to look for the agent.
        network(ConnectivityManager.TYPE_MOBILE, null);
        RegistrationActivity a = toCheckWifi();
        assertEquals("3G", text(a, R.id.fragment_check_wifi_network_name));
        network(ConnectivityManager.TYPE_WIFI, home.ssid24);

        Host.gateway(0x0900007f); // 127.0.0.9: nothing listens on 5500 there
        a.findViewById(R.id.check_wifi_button).performClick();
        // The looper's clock is moved past the ten-second check so the failure is reported without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.waitFor("can't find SAM", () -> Host.dialog().contains(a.getString(R.string.cant_find_sam)));
        assertEquals(1, a.mPager.getCurrentItem());

        ShadowDialog.getLatestDialog().dismiss();
        Host.gateway(0x0100007f); // try again, now reaching the agent, which runs on another router model
        // A platform other than the one this app expects makes the agent answer, but the app
        // refuses with the wrong-router dialog and stays on page 1.
        home.platform = "963138gw";
        a.findViewById(R.id.check_wifi_button).performClick();
        Host.waitFor("wrong app", () -> Host.dialog().contains(a.getString(R.string.wrong_router_for_optimus)));
        assertEquals(1, a.mPager.getCurrentItem());
    }

    @Test
    public void digitsRules() {
        RegistrationActivity a = toDigits();
        String pin = StandIns.agent().pin();
        // Empty, five digits, seven digits and a letter are each refused locally, so a pin must be
        // exactly six digits.
        String[][] refused = {{"", a.getString(R.string.pincode_empty)}, {"12345", a.getString(R.string.pincode_too_short)},
                {"1234567", a.getString(R.string.pincode_too_long)}, {"12a456", a.getString(R.string.pincode_digits_only)}};
        for (String[] r : refused) {
            type(a, R.id.pincode_text_input, r[0]);
            a.findViewById(R.id.digits_button).performClick();
            assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
        }

        // One more than the real pin, wrapped and padded to six digits: 123456 gives "123457" and
        // 999999 gives "000000", so it is always well-formed and always wrong.
        type(a, R.id.pincode_text_input, String.format("%06d", (Integer.parseInt(pin) + 1) % 1_000_000));
        a.findViewById(R.id.digits_button).performClick();
        Host.waitFor("wrong pin dialog", () -> Host.dialog().contains(a.getString(R.string.pincode_wrong)));
        // A wrong pin stores no credentials.
        assertNull(new Locker(a).getCredentials());

        a.findViewById(R.id.no_sms_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("a new SMS", () -> !pin.equals(StandIns.agent().pin()));
    }

    @Test
    public void phoneAndSerialRules() {
        RegistrationActivity a = toDigits();
        a.addFragmentToStack(SerialFragment.newInstance("Serial Fragment", "Instance 1"));
        idle();
        // Empty, ten and fourteen characters are refused locally; "SAM0999999999" has a valid form
        // but is not this home's serial, so the agent refuses it.
        String[][] serials = {{"", a.getString(R.string.serial_number_empty)}, {"SAM0142857", a.getString(R.string.invalid_serial_number)},
                {"SAM01428571390", a.getString(R.string.invalid_serial_number)}};
        for (String[] s : serials) {
            type(a, R.id.fragment_serial_serial_edittext, s[0]);
            a.findViewById(R.id.fragment_serial_done_button).performClick();
            assertEquals(s[0], s[1], ShadowToast.getTextOfLatestToast());
        }
        type(a, R.id.fragment_serial_serial_edittext, "SAM0999999999");
        a.findViewById(R.id.fragment_serial_done_button).performClick();
        Host.waitFor("wrong serial", () -> Host.dialog().contains(a.getString(R.string.wrong_serial_number)));
        ShadowDialog.getLatestDialog().dismiss();
        // The home's serial typed in lower case is still accepted.
        type(a, R.id.fragment_serial_serial_edittext, home.serial.toLowerCase());
        a.findViewById(R.id.fragment_serial_done_button).performClick();
        // The scan button being enabled again marks the end of the check, with no dialog left
        // open.
        Host.waitFor("serial verified", () -> a.findViewById(R.id.fragment_serial_scan_button).isEnabled());
        assertEquals("", Host.dialog());

        a.addFragmentToStack(PhoneFragment.newInstance("Phone Fragment", "Instance 1"));
        idle();
        // A space, nine digits and eleven digits are each refused locally, so a number must be ten
        // digits with nothing else.
        String[][] phones = {{"", a.getString(R.string.phone_number_empty)}, {"050 1234567", a.getString(R.string.phone_number_only_digits)},
                {"050123456", a.getString(R.string.phone_number_too_short)}, {"05012345678", a.getString(R.string.phone_number_too_long)}};
        for (String[] p : phones) {
            type(a, R.id.phone_text_input, p[0]);
            a.findViewById(R.id.phone_button).performClick();
            assertEquals(p[0], p[1], ShadowToast.getTextOfLatestToast());
        }
        home.serial = "SAM0000000001"; // the cloud no longer matches the verified serial
        type(a, R.id.phone_text_input, "0501234567");
        a.findViewById(R.id.phone_button).performClick();
        Host.waitFor("phone refused", () -> Host.dialog().contains(a.getString(R.string.phone_number_wrong)));
        // The refused number leaves the seeded owner phone as it was.
        assertEquals("0521234567", home.ownerPhone);
    }

    // ---- the phone's part ----

    /** The phone's active network as the system reports it; Wi-Fi with the given network name. */
    private static void network(int type, String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected network of the given type to ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With a null name the WifiInfo keeps its default, which is what the mobile-network case
        // uses.
        if (ssid != null) shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    // ---- the user's steps ----

    /** Launches the app as the launcher does; unpaired, it goes on to registration. */
    private static RegistrationActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Unpaired, MainActivity's first step is to start RegistrationActivity, and that intent is
        // then used to build it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup();
        idle();
        return registration.get();
    }

    private static RegistrationActivity toCheckWifi() {
        RegistrationActivity a = launch();
        a.findViewById(R.id.fragment_welcome_terms_of_use_chkbx).performClick();
        a.findViewById(R.id.welcome_button).performClick();
        idle();
        return a;
    }

    private static RegistrationActivity toDigits() {
        RegistrationActivity a = toCheckWifi();
        a.findViewById(R.id.check_wifi_button).performClick();
        Host.waitFor("the digits page", () -> a.mPager.getCurrentItem() == 2);
        return a;
    }

    private static void type(RegistrationActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(RegistrationActivity a, int id) {
        // Trimmed so that exact comparisons ignore whitespace around the collected text.
        return Host.texts(a.findViewById(id)).trim();
    }

    private static Fragment shown(RegistrationActivity a) {
        // The fragment currently in the registration container, that is, the one on top of the
        // back stack.
        return a.getSupportFragmentManager().findFragmentById(R.id.registration_activity_fragment_container);
    }

    private static void idle() {
        Host.waitFor("the screen", () -> true);
    }
}
