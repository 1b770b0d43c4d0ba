/*
 * Drives the network settings screens under Robolectric against the seeded home agent, checking
 * that each screen reads its values from the agent, sends the user's changes to it and shows the
 * result. setUp pairs, seeds the home, launches the app and waits until it is logged in and has
 * passed the version check for the Wi-Fi toggle; every test relies on that state. Each test opens
 * NetworkSettingsActivity through open() by clicking one row of the list, then polls with
 * Host.waitFor, because the agent's replies arrive asynchronously. Tests write to the shared home
 * object's fields directly to stand for changes made on the router itself, and read them to see
 * what the app sent.
 */
package com.syrovik.samapp.NetworkSettings;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.syrovik.samapp.CustomWidgets.DynamicButton;
import com.syrovik.samapp.GlobalFunctions;
import com.syrovik.samapp.Host;
import com.syrovik.samapp.MainActivity;
import com.syrovik.samapp.MainModel;
import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SamWebSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.Home;
import standin.StandIns;

import static org.junit.Assert.*;

/** Network settings (jobs 15-17), opened as the dashboard's home-network link opens them, once paired and connected. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {

    /**
     * The agent's state, shared between the tests and the app's requests: Wi-Fi bands, channels,
     * PPP credentials and version numbers.
     */
    Home home;
    MainModel model;

    @Before
    public void setUp() {
        Host.start();
        Host.pair();
        home = StandIns.home();
        home.seed();
        // Launched as the launcher does, so the paired credentials are used to log in; the
        // activity is kept only for the toggle check in the wait below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        model = MainModel.getInstance();
        // Both conditions are needed, because being authenticated can come before the version read
        // that decides whether the Wi-Fi toggle is shown.
        Host.waitFor("the login and the SAM version", () -> model.samState == SamWebSocket.SamState.Authenticated
                && GlobalFunctions.isShowWifiTogle(main));
    }

    /**
     * Builds a fresh settings activity and clicks the list row with the given view id; the
     * always-true wait, the same one the registration tests call idle(), lets the resulting screen
     * change settle before the activity is returned.
     */
    private NetworkSettingsActivity open(int row) {
        NetworkSettingsActivity a = Robolectric.buildActivity(NetworkSettingsActivity.class).setup().get();
        a.findViewById(row).performClick();
        Host.waitFor("the screen", () -> true);
        return a;
    }

    @Test
    public void wifiSettings() {
        NetworkSettingsActivity a = open(R.id.fragment_network_settings_set_wifi);
        View toggleRow = a.findViewById(R.id.lnrLayoutWifiToggle);
        // The toggle's label names the action, not the state: with both bands seeded on it reads
        // wifi_toggle_off, and it appears only once the row is made visible.
        Host.waitFor("the toggle row", () -> toggleRow.getVisibility() == View.VISIBLE && Host.texts(a).contains(a.getString(R.string.wifi_toggle_off)));

        a.findViewById(R.id.fragment_wifi_settings_wifi_name).performClick();
        // The name and password rows each open a dialog with the agent's current value; each is
        // dismissed so the next Host.dialog() reads the new one.
        Host.waitFor("the SSID", () -> Host.dialog().contains("HomeNet"));
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.fragment_wifi_settings_wifi_password).performClick();
        Host.waitFor("the password", () -> Host.dialog().contains("Blue-Kettle-42"));
        ShadowDialog.getLatestDialog().dismiss();

        // Two clicks make a round trip: the first turns both bands off and the label flips to
        // wifi_toggle_on, the second turns both back on and the label flips back.
        a.findViewById(R.id.fragment_wifi_settings_wifi_toggle).performClick();
        Host.waitFor("Wi-Fi off on the agent", () -> !home.wifi24On && !home.wifi5On);
        Host.waitFor("the toggle says on", () -> Host.texts(a).contains(a.getString(R.string.wifi_toggle_on)));
        a.findViewById(R.id.fragment_wifi_settings_wifi_toggle).performClick();
        Host.waitFor("Wi-Fi on again", () -> home.wifi24On && home.wifi5On);
        Host.waitFor("the toggle says off", () -> Host.texts(a).contains(a.getString(R.string.wifi_toggle_off)));

        // one band on: the toggle says off and turns both off
        home.wifi5On = false;
        // A new activity is opened so the screen reads the changed state from the agent; the first
        // activity still shows what it read before.
        NetworkSettingsActivity b = open(R.id.fragment_network_settings_set_wifi);
        Host.waitFor("the toggle says off", () -> b.findViewById(R.id.lnrLayoutWifiToggle).getVisibility() == View.VISIBLE
                && Host.texts(b).contains(b.getString(R.string.wifi_toggle_off)));
        b.findViewById(R.id.fragment_wifi_settings_wifi_toggle).performClick();
        Host.waitFor("both bands off", () -> !home.wifi24On && !home.wifi5On);
        Host.waitFor("the toggle says on", () -> Host.texts(b).contains(b.getString(R.string.wifi_toggle_on)));
    }

    @Test
    public void wifiToggleOnlyFromSamVersion312() {
        // Lowers the minor and patch numbers the agent reports, putting its version below the one
        // in the test's name.
        home.minor = 1;
        home.patch = 1;
        // A new MainActivity makes the app read the version again; the wait ends once
        // isShowWifiTogle turns false.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor("the older version read", () -> !GlobalFunctions.isShowWifiTogle(main));
        NetworkSettingsActivity a = open(R.id.fragment_network_settings_set_wifi);
        DynamicButton toggle = a.findViewById(R.id.fragment_wifi_settings_wifi_toggle);
        // the router model is asked before the Wi-Fi state, so once the toggle has its label the row is decided
        Host.waitFor("the Wi-Fi state", () -> !toggle.getText(null).isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.lnrLayoutWifiToggle).getVisibility());
        // The label has text yet must not be among the texts collected from the screen, because
        // its row is gone.
        assertFalse(Host.texts(a).contains(toggle.getText(null)));
    }

    @Test
    public void wifiChannelsAreReadAndSet() {
        NetworkSettingsActivity a = open(R.id.fragment_network_settings_set_wifi_channel);
        Spinner s24 = a.findViewById(R.id.wifi_channel_spinner_24ghz), s5 = a.findViewById(R.id.wifi_channel_spinner_5ghz);
        // The seeded channels are "0" on 2.4 GHz and "36" on 5 GHz; the 2.4 GHz spinner becomes
        // enabled only once the read has finished.
        Host.waitFor("the agent's channels", () -> s24.isEnabled() && "0".equals(s24.getSelectedItem()) && "36".equals(s5.getSelectedItem()));

        // Positions map to channel values: on 2.4 GHz position 0 is "0", so position 6 is "6"; on
        // 5 GHz position 0 is "36", and position 2 is "44".
        s24.setSelection(6);
        s5.setSelection(2);
        Host.waitFor("the choice", () -> "6".equals(s24.getSelectedItem()) && "44".equals(s5.getSelectedItem()));
        a.findViewById(R.id.fragment_wifi_channel_save_button).performClick();
        Host.waitFor("the channels on the agent", () -> "6".equals(home.channel24) && "44".equals(home.channel5));
        // The spinner is disabled while a save and its read-back are in progress, so becoming
        // enabled again marks that the read-back is done.
        Host.waitFor("read back", () -> s24.isEnabled());
        home.channel5 = "149"; // changed on the router meanwhile: the screen reads it back after the save
        s24.setSelection(11);
        Host.waitFor("the choice", () -> "11".equals(s24.getSelectedItem()));
        a.findViewById(R.id.fragment_wifi_channel_save_button).performClick();
        // The 5 GHz spinner still shows 44 when saving, yet the agent keeps 149: only the changed
        // channel is sent, and the read-back then shows 149.
        Host.waitFor("the new 2.4 GHz channel only", () -> "11".equals(home.channel24) && "149".equals(home.channel5));
        Host.waitFor("read back", () -> s24.isEnabled() && "149".equals(s5.getSelectedItem()));

        // the screen's view made again, back from another screen: each channel is offered once
        int channels24 = s24.getCount(), channels5 = s5.getCount();
        // Pushing another fragment destroys the channel view and popping it builds the view again;
        // equal counts show the channel lists are not filled a second time.
        a.addFragmentToStack(WifiSettingsFragment.newInstance());
        Host.waitFor("the other screen", () -> a.findViewById(R.id.wifi_channel_spinner_24ghz) == null);
        a.getSupportFragmentManager().popBackStack();
        Host.waitFor("the channels again", () -> a.findViewById(R.id.wifi_channel_spinner_24ghz) != null);
        assertEquals(channels24, ((Spinner) a.findViewById(R.id.wifi_channel_spinner_24ghz)).getCount());
        assertEquals(channels5, ((Spinner) a.findViewById(R.id.wifi_channel_spinner_5ghz)).getCount());
    }

    @Test
    public void internetStatusProviderAndPppCredentials() {
        // The password text appears only once the PPP values have loaded, so it serves as the sign
        // that the screen is ready.
        NetworkSettingsActivity a = open(R.id.fragment_network_settings_set_ppp_user);
        Host.waitFor("the PPP screen", () -> Host.texts(a).contains("ppp-pass-9"));
        // The screen opens with three label and value pairs in a fixed order, connection status,
        // provider and public IP, one text per line.
        assertTrue(Host.texts(a).startsWith(a.getString(R.string.label_internet_connection) + "\n" + a.getString(R.string.router_is_conected_to_internet)
                + "\n" + a.getString(R.string.label_provider) + "\nספק אחד\n" + a.getString(R.string.label_public_ip) + "\n203.0.113.45\n"));
        EditText user = a.findViewById(R.id.ppp_user), pass = a.findViewById(R.id.ppp_password);
        assertEquals("home42@isp-one.example", user.getText().toString());

        user.setText("home42@isp-two.example");
        pass.setText("ppp-pass-10");
        a.findViewById(R.id.ppp_save).performClick();
        Host.waitFor("the credentials on the agent", () -> "home42@isp-two.example".equals(home.pppUser) && "ppp-pass-10".equals(home.pppPass));
        // The provider shown is read again after the save and follows the new credentials.
        Host.waitFor("the new provider", () -> Host.texts(a).contains("ספק שתיים"));
        assertEquals("Credentials Saved", ShadowToast.getTextOfLatestToast());
        // Cleared so that the later wait for a toast can only be satisfied by a new one.
        ShadowToast.reset();

        // Second path: a separate form that sends the user and password together in one request.
        a.findViewById(R.id.btn_for_set_creds).performClick();
        Host.waitFor("the credentials form", () -> a.findViewById(R.id.fragment_wifi_settings_wifi_credentials) != null);
        ((EditText) a.findViewById(R.id.ppp_user)).setText("family@isp-three.example");
        ((EditText) a.findViewById(R.id.ppp_password)).setText("three-3");
        a.findViewById(R.id.fragment_wifi_settings_wifi_credentials).performClick();
        Host.waitFor("both on the agent", () -> "family@isp-three.example".equals(home.pppUser) && "three-3".equals(home.pppPass));
        Host.waitFor("saved", () -> "Credentials Saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingWhileARequestIsPending() {
        // Three cases, one for each request the screens send: reading the SSID, saving the PPP
        // user, and saving both credentials through the form.
        leaveWhilePending(R.id.fragment_network_settings_set_wifi, a -> a.findViewById(R.id.fragment_wifi_settings_wifi_name).performClick(), () -> true);
        leaveWhilePending(R.id.fragment_network_settings_set_ppp_user, a -> {
            Host.waitFor("the PPP screen", () -> Host.texts(a).contains("ppp-pass-9"));
            ((EditText) a.findViewById(R.id.ppp_user)).setText("home42@isp-two.example");
            a.findViewById(R.id.ppp_save).performClick();
        }, () -> "home42@isp-two.example".equals(home.pppUser));
        leaveWhilePending(R.id.fragment_network_settings_set_ppp_user, a -> {
            a.findViewById(R.id.btn_for_set_creds).performClick();
            Host.waitFor("the credentials form", () -> a.findViewById(R.id.fragment_wifi_settings_wifi_credentials) != null);
            ((EditText) a.findViewById(R.id.ppp_user)).setText("family@isp-three.example");
            ((EditText) a.findViewById(R.id.ppp_password)).setText("three-3");
            a.findViewById(R.id.fragment_wifi_settings_wifi_credentials).performClick();
        }, () -> "family@isp-three.example".equals(home.pppUser));
    }

    /** Leaves the screen right after the steps send their request, then lets the agent's answer arrive once it has made the change. */
    private void leaveWhilePending(int row, Consumer<NetworkSettingsActivity> steps, BooleanSupplier changed) {
        // The controller is kept so the activity can be paused, stopped and destroyed while its
        // request is still pending.
        ActivityController<NetworkSettingsActivity> c = Robolectric.buildActivity(NetworkSettingsActivity.class).setup();
        c.get().findViewById(row).performClick();
        Host.waitFor("the screen", () -> true);
        steps.accept(c.get());
        // The activity is torn down before the agent answers, so the answer must be handled when
        // there is no screen left.
        c.pause().stop().destroy();
        Host.waitFor("the agent's change", changed);
        AtomicBoolean answered = new AtomicBoolean();
        model.getSSID((ssid, error) -> answered.set(true)); // answered after the agent's reply to the request
        Host.waitFor("the answers", answered::get);
    }

    @Test
    public void invalidPppInputIsRefused() {
        NetworkSettingsActivity a = open(R.id.fragment_network_settings_set_ppp_user);
        Host.waitFor("the PPP screen", () -> Host.texts(a).contains("ppp-pass-9"));
        EditText user = a.findViewById(R.id.ppp_user);
        String invalid = a.getString(R.string.ppp_username_invalid);
        // Each one is refused before any request is sent: no "@", an empty name, an empty domain,
        // two "@", a space, and an underscore in the domain.
        for (String bad : new String[]{"home42", "@isp-one.example", "home42@", "a@b@isp-one.example", "home 42@isp-one.example", "home42@isp_one.example"}) {
            user.setText(bad);
            a.findViewById(R.id.ppp_save).performClick();
            assertTrue(bad, Host.dialog().contains(invalid));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // None of the refused names reached the agent.
        assertEquals("home42@isp-one.example", home.pppUser);

        a.findViewById(R.id.btn_for_set_creds).performClick();
        Host.waitFor("the credentials form", () -> a.findViewById(R.id.fragment_wifi_settings_wifi_credentials) != null);
        EditText formUser = a.findViewById(R.id.ppp_user);
        formUser.setText("family@isp-three.example");
        // The password field is still empty here, so the form refuses with a toast and sends
        // nothing.
        a.findViewById(R.id.fragment_wifi_settings_wifi_credentials).performClick();
        assertEquals("Please Fill All Fields", ShadowToast.getTextOfLatestToast());
        // "family" has no domain, yet the form sends it; the refusal comes from the agent instead,
        // shown as a toast that starts with "Failed: ".
        formUser.setText("family");
        ((EditText) a.findViewById(R.id.ppp_password)).setText("three-3");
        a.findViewById(R.id.fragment_wifi_settings_wifi_credentials).performClick();
        Host.waitFor("the agent's refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed: "));
        assertEquals("home42@isp-one.example", home.pppUser);
        assertEquals("ppp-pass-9", home.pppPass);

        // logged out, each change is refused once and the agent keeps its credentials
        Credentials paired = SamWebSocket.getInstance().locker.getCredentials();
        // With no stored credentials the socket counts as logged out for the three calls that
        // follow.
        SamWebSocket.getInstance().locker.setCredentials(null);
        List<String> answers = new ArrayList<>();
        SamWebSocket.getInstance().setPPPUser("family@isp-three.example", (ok, e) -> answers.add(e.description));
        SamWebSocket.getInstance().setPPPPassword("three-3", (ok, e) -> answers.add(e.description));
        SamWebSocket.getInstance().setPPPCredentials("family@isp-three.example", "three-3", (ok, e) -> answers.add(e.description));
        // Three seconds of wall-clock time, so every one of the three calls has had time to be
        // answered.
        long settled = System.currentTimeMillis() + 3000;
        Host.waitFor("a LAN login's time", () -> System.currentTimeMillis() > settled);
        // The paired credentials are put back before the assertions.
        SamWebSocket.getInstance().locker.setCredentials(paired);
        // Exactly three answers, one per call, each carrying the logged-out error's description.
        assertEquals(Collections.nCopies(3, SamError.loggedOut().description), answers);
        assertEquals("home42@isp-one.example", home.pppUser);
        assertEquals("ppp-pass-9", home.pppPass);
    }
}
