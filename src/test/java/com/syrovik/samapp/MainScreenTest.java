/*
 * Drives the paired main screen of the app under Robolectric against the home that StandIns
 * serves, and checks its four pages, the banners and dialogs shown over them, and the paths taken
 * when credentials no longer match. Each test gets setUp's order: Host.start brings up the servers
 * and Wi-Fi, the home is seeded, and Host.pair writes credentials and a mobile id into the Locker.
 * The helper launch() then resets the MainModel singleton as a new process would, builds
 * MainActivity and waits until the socket is authenticated and devices are counted. MainModel and
 * the home keep state across methods, and later tests read what earlier ones left, so
 * NAME_ASCENDING fixes the a_ to z_ order. Every activity built goes into started and is torn down
 * after its test; waits poll through Host.waitFor, or through await when the main looper's clock
 * must move on.
 */
package com.syrovik.samapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;
import com.syrovik.samapp.NetworkSettings.NetworkSettingsActivity;
import com.syrovik.samapp.Registration.RegistrationActivity;
import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.WebSocket.SamWebSocket;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import standin.Home;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paired main screen: its four pages and the notices it shows over them. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainScreenTest {

    /**
     * Every controller that start() built in this test, in build order. tearDown closes each; b_
     * removes and closes the latest one early, and f_ recreates the latest one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The seeded home for this test. Tests change its devices, zones, feed, passwords and flags,
     * and the app sees the changes only through its own network calls.
     */
    private Home home;

    @Before
    public void setUp() {
        // Must come first, since the servers and Wi-Fi gateway have to exist before the home is
        // seeded or the app is paired.
        Host.start();
        home = StandIns.home();
        home.seed();
        // Runs after seeding because pairing reads the home's id, password and owner phone and
        // registers a new mobile with it.
        Host.pair();
    }

    @After
    public void tearDown() {
        // JUnit makes a fresh instance per test, so this list holds only this test's controllers.
        // Closing them stops their activities before the next test's setUp.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    // ---- jobs ----

    @Test
    public void a_networkPage() {
        // Exercises each button on the first page: two Wi-Fi buttons, two page switches, the speed
        // test link and the about dialog.
        MainActivity main = launch();
        View page = page(main, NetworkFragment.class);

        for (int button : new int[]{R.id.wifi_name_button, R.id.wifi_password_button}) {
            page.findViewById(button).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop
            // checks the intent of its own click.
            Intent settings = shadowOf(main).getNextStartedActivity();
            assertEquals(NetworkSettingsActivity.class.getName(), settings.getComponent().getClassName());
            assertTrue(settings.getBooleanExtra("should_open_wifi_settings", false));
        }

        page.findViewById(R.id.devices_button).performClick();
        // The devices button switches the pager to the map page, so the shown title becomes the
        // map's.
        assertEquals(main.getString(R.string.network_map), shownTitle(main));
        // Goes back to the first page through the bottom bar before the next click; the page view
        // found earlier is still the first page's.
        setPageFromNav(main, R.id.bottom_nav_action1);
        page.findViewById(R.id.dashboard_button).performClick();
        assertEquals(main.getString(R.string.dashboard), shownTitle(main));

        page.findViewById(R.id.speedtest_button).performClick();
        Intent speedtest = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, speedtest.getAction());
        // The check only needs the link to name a speed test site, so any address holding
        // "speedtest" passes.
        assertTrue(speedtest.getDataString(), speedtest.getDataString().contains("speedtest"));

        page.findViewById(R.id.fragment_network_about_button).performClick();
        // The about dialog must show the paired home's id.
        assertTrue(message(ShadowDialog.getLatestDialog()).contains(home.samId));
    }

    @Test
    public void b_dashboard() {
        MainActivity main = launch();
        setPageFromNav(main, R.id.bottom_nav_action2);
        View page = page(main, DashboardFragment.class);
        // Waits until the security watch reads secured, which means the agent's status has
        // arrived.
        Host.waitFor("the watch", () -> Host.texts(page).contains(main.getString(R.string.protection_secured)));

        // Counts the home's online devices, so the counter and the pie must match it. For example,
        // three online devices out of five give a counter of "3" and three slices.
        long online = home.devices.values().stream().filter(d -> d.online).count();
        assertEquals(String.valueOf(online), text(page, R.id.dashboard_fragment_devices_counter));
        assertEquals(main.getString(R.string.connected), text(page, R.id.dashboard_fragment_internet_connection));
        PieChart pie = page.findViewById(R.id.pie_chart_object);
        assertEquals(online, pie.getData().getDataSetByIndex(0).getValues().size());
        LineChart total = page.findViewById(R.id.fragment_dashboard_total_bw).findViewById(R.id.line_chart_object);
        // The total bandwidth chart passes only after more than 13 points have arrived and the
        // last one is above zero, so at least one real report has been drawn.
        Host.waitFor("a bandwidth report", () -> {
            List<?> points = total.getData().getDataSetByIndex(0).getValues();
            return points.size() > 13 && ((com.github.mikephil.charting.data.Entry) points.get(points.size() - 1)).getY() > 0;
        });

        // Joining a new device on the home must raise the counter by exactly one.
        home.join("00:17:88:aa:bb:05");
        Host.waitFor("the counter", () -> text(page, R.id.dashboard_fragment_devices_counter).equals(String.valueOf(online + 1)));

        page.findViewById(R.id.home_network_settings).performClick();
        // The home network settings button opens NetworkSettingsActivity.
        assertEquals(NetworkSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once the screen is closed, the chart no longer follows the slice turned to the top.
        TextView name = page.findViewById(R.id.dashboard_fragment_current_device_name);
        // Closes the activity now and drops it from started, so tearDown does not close it a
        // second time. The name view is kept so its text can be checked afterwards.
        started.remove(started.size() - 1).pause().stop().destroy();
        String shownName = String.valueOf(name.getText());
        // Picks whichever of the first two slices is not at 270 degrees, the top of the chart, so
        // the spin below really changes the top slice.
        int other = pie.getIndexForAngle(270) == 0 ? 1 : 0;
        // Turns the chart so the middle of slice other sits at 270. The middle is its absolute end
        // angle minus half its drawn angle: a slice ending at 200 and 80 wide has its middle at
        // 160, so the rotation becomes 110.
        pie.spin(0, pie.getRotationAngle(), 270 - (pie.getAbsoluteAngles()[other] - pie.getDrawAngles()[other] / 2), null);
        assertEquals(other, pie.getIndexForAngle(270));
        // The condition is already true, so this only runs one pass and lets 100 ms of looper time
        // go by, which gives any chart listener its chance to run.
        await("the main looper", () -> true);
        // The name must still be the one shown before the spin, because the closed screen no
        // longer follows the chart.
        assertEquals(shownName, String.valueOf(name.getText()));
    }

    @Test
    public void c_devicesMap() {
        MainActivity main = launch();
        setPageFromNav(main, R.id.bottom_nav_action3);
        // The first visit to the map shows a tutorial dialog.
        assertEquals(main.getString(R.string.devices_tutorial), message(ShadowDialog.getLatestDialog()));
        View page = page(main, DevicesFragment.class);
        // Devices start in the zones set by the seeded home; the third check shows that a device
        // with that name is not on the map at first.
        assertTrue(Host.texts(zoneGrid(page, "Guest")).contains("Living room TV"));
        assertTrue(Host.texts(zoneGrid(page, "Home")).contains("Dana's iPhone"));
        assertFalse(Host.texts(page).contains("Hue bridge"));

        View phone = tile(page, "Dana's iPhone");
        ViewGroup guest = zoneGrid(page, "Guest");
        // The long click starts the app's drag. The three dispatched events then copy a real drag:
        // started on the page, drop on the Guest grid, ended on the page, each carrying the
        // phone's tile as local state.
        phone.performLongClick();
        page.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, phone));
        guest.dispatchDragEvent(drag(DragEvent.ACTION_DROP, phone));
        page.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, phone));
        // Passes only when the home's record of the phone holds the new zone, which shows the drop
        // was sent over the network and not only drawn.
        Host.waitFor("the zone on the cloud", () -> "Guest".equals(home.devices.get("a4:83:e7:12:34:01").zone));
        assertTrue(Host.texts(zoneGrid(page, "Guest")).contains("Dana's iPhone"));

        // The tile is looked up again after the drop, and clicking it must open DeviceActivity for
        // that MAC.
        tile(page, "Dana's iPhone").performClick();
        Intent device = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("a4:83:e7:12:34:01", device.getStringExtra("deviceMac"));

        // A device that leaves and comes back is on the map again.
        ViewGroup guestGrid = zoneGrid(page, "Guest");
        // The grid was captured before the device leaves, so the counts compare the same view.
        // Tiles come and go through looper timers, so await is used here.
        int guestTiles = guestGrid.getChildCount();
        home.leave("f4:f5:d8:89:ab:03");
        await("the tile gone", () -> guestGrid.getChildCount() == guestTiles - 1);
        home.join("f4:f5:d8:89:ab:03");
        await("the tile back", () -> guestGrid.getChildCount() == guestTiles);

        // A device the router moves into a zone the map has not added yet (the model holds the new
        // zone list, as after a reconnect, before its data is ready) does not stop the map's reloads.
        View tablet = tile(page, "Kids tablet");
        // Adds a zone to the model that the map has no view for yet. Moving the TV there first
        // shows in the model; the tablet's later move must still reach the map.
        MainModel.getInstance().zonesList.add("Kids");
        Home.Dev tv = home.devices.get("f4:f5:d8:89:ab:03"), kidsTablet = home.devices.get("b0:be:76:cd:ef:04");
        tv.zone = "Kids";
        home.updated(tv);
        await("the new zone in the model", () -> "Kids".equals(MainModel.getInstance().devicesList.get(tv.mac).zone));
        kidsTablet.zone = "Home";
        home.updated(kidsTablet);
        await("the tablet's move on the map", () -> zoneGrid(page, "Home").indexOfChild(tablet) != -1);
        // Puts the zone list and the TV's local zone back for later tests. The TV's change is not
        // sent with updated().
        MainModel.getInstance().zonesList.remove("Kids");
        tv.zone = "Guest";

        // a home whose only zone is Guest
        home.zones.clear();
        home.zones.add("Guest");
        MainActivity guestOnly = launch();
        assertTrue(Host.texts(zoneGrid(page(guestOnly, DevicesFragment.class), "Guest")).contains("Living room TV"));
    }

    @Test
    public void d_feed() {
        MainActivity main = launch();
        setPageFromNav(main, R.id.bottom_nav_action4);
        View page = page(main, FeedFragment.class);
        // The feed opens on the segment that shows threats and attacks but not join entries.
        Host.waitFor("the feed", () -> Host.texts(page).contains("Threat blocked on Kids tablet"));
        assertTrue(Host.texts(page).contains("Attack on the router stopped"));
        assertFalse(Host.texts(page).contains("Living room TV joined"));

        // The network segment lists only the joined and left entries, and stays chosen when the feed reloads.
        page.findViewById(R.id.feed_network_segment).performClick();
        await("the network entries", () -> Host.texts(page).contains("Living room TV joined"));
        assertFalse(Host.texts(page).contains("Attack on the router stopped"));
        // A device leaves, and the feed is reloaded by leaving the page and coming back. The
        // network segment must still be chosen, so the leave entry shows and the attack entry
        // stays hidden.
        home.leave("a4:83:e7:12:34:01");
        setPageFromNav(main, R.id.bottom_nav_action1);
        setPageFromNav(main, R.id.bottom_nav_action4);
        await("the reloaded network entries", () -> Host.texts(page).contains("Dana's iPhone left"));
        assertFalse(Host.texts(page).contains("Attack on the router stopped"));
        page.findViewById(R.id.feed_cyber_segment).performClick();
        await("the cyber entries", () -> Host.texts(page).contains("Attack on the router stopped") && !Host.texts(page).contains("Living room TV joined"));

        View threat = row(page, "Threat blocked on Kids tablet");
        // The threat's action button must open WebviewActivity with the help address, and building
        // that activity checks that its WebView loads the same address.
        threat.findViewById(R.id.feed_action_button).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://app-static.demo.vendor-static.example/help/device-malicious-domain", link.getStringExtra("url"));
        // setup() takes the activity through create, start and resume, so it has loaded its page
        // by the time the check runs.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, link).setup().get();
        WebView shown = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(link.getStringExtra("url"), shadowOf(shown).getLastLoadedUrl());

        threat.findViewById(R.id.feed_dismiss_button).performClick();
        // Takes the home's entry for the threat event. The dismissal is checked on the server's
        // copy, not on the screen.
        JsonObject entry = home.feed.stream().filter(f -> f.get("event").getAsString().equals("device:malicious:domain")).findFirst().get();
        Host.waitFor("the dismissal", () -> entry.get("dismissed").getAsBoolean());
        // Switching the segments does not bring a dismissed entry back.
        page.findViewById(R.id.feed_network_segment).performClick();
        page.findViewById(R.id.feed_cyber_segment).performClick();
        await("the cyber entries again", () -> Host.texts(page).contains("Attack on the router stopped"));
        assertFalse(Host.texts(page).contains("Threat blocked"));
        setPageFromNav(main, R.id.bottom_nav_action1);
        setPageFromNav(main, R.id.bottom_nav_action4);
        await("the reloaded feed", () -> Host.texts(page).contains("Attack on the router stopped") && !Host.texts(page).contains("Threat blocked"));

        // Dismiss all must mark every entry in the home's feed.
        page.findViewById(R.id.feed_dismiss_all_button).performClick();
        Host.waitFor("dismiss all", () -> home.feed.stream().allMatch(f -> f.get("dismissed").getAsBoolean()));
    }

    @Test
    public void e_connectionNotices() {
        MainActivity main = launch();
        // Banners are added as children of the content root, so their texts and count are read
        // from here.
        ViewGroup content = main.findViewById(android.R.id.content);

        home.join("00:17:88:aa:bb:05");
        // a device that left in the test before gets a banner of its own once a bandwidth report names it again
        Host.waitFor("the joined banner", () -> MainModel.getInstance().devicesList.containsKey("00:17:88:aa:bb:05")
                && Host.texts(content).contains(main.getString(R.string.label_new_device)));
        // The count is kept before the device leaves. The left banner must be a new last child
        // with a plain red background.
        int before = content.getChildCount();
        home.leave("00:17:88:aa:bb:05");
        Host.waitFor("the left banner", () -> content.getChildCount() > before
                && content.getChildAt(content.getChildCount() - 1).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) content.getChildAt(content.getChildCount() - 1).getBackground()).getColor() == Color.RED);

        // Restarts the router with a callback that does nothing. The no-connection banner comes
        // from a timer, so await moves the looper's clock on.
        MainModel.getInstance().restartRouter((success, error) -> { });
        await("the no-connection banner", () -> Host.texts(content).contains(main.getString(R.string.please_wait_or_check_internet)));
        long restarted = System.currentTimeMillis() + 3500; // the stand-in router refuses connections for 3 s
        // Waits the restart out in real time, so the following tests find the router accepting
        // connections again.
        Host.waitFor("the router's restart", () -> System.currentTimeMillis() > restarted);
    }

    // ---- rules ----

    @Test
    public void f_rtlPageMapping() {
        MainActivity main = launch();
        // The screen runs right to left, so pager positions are mirrored: it starts on pager item
        // 3, and nav item i shows pager item 3 - i. For example, the second nav item shows pager
        // item 2.
        assertTrue(main.isRTL);
        assertEquals(3, main.pager.getCurrentItem());
        int[] nav = {R.id.bottom_nav_action1, R.id.bottom_nav_action2, R.id.bottom_nav_action3, R.id.bottom_nav_action4};
        int[] titles = {R.string.main, R.string.dashboard, R.string.network_map, R.string.feed};
        for (int i = 0; i < 4; i++) {
            setPageFromNav(main, nav[i]);
            assertEquals(3 - i, main.pager.getCurrentItem());
            assertEquals(main.getString(titles[i]), shownTitle(main));
            // setPage takes the same unmirrored index as the bottom bar, and must check that bar's
            // item.
            main.setPage(i);
            assertEquals(3 - i, main.pager.getCurrentItem());
            assertTrue(main.bottomNavigationView.getMenu().getItem(i).isChecked());
        }
        // The loop ends on the feed. The first back returns to the main page, and the second only
        // shows the exit toast without finishing.
        main.onBackPressed();
        assertEquals(main.getString(R.string.main), shownTitle(main));
        main.onBackPressed();
        assertEquals(main.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // turned: a tab reaches the restored page it shows, so the feed reloads when shown again
        MainActivity turned = (MainActivity) started.get(started.size() - 1).recreate().get();
        setPageFromNav(turned, R.id.bottom_nav_action4);
        View feed = page(turned, FeedFragment.class);
        await("the feed", () -> Host.texts(feed).contains("Threat blocked on Kids tablet"));
        // Marks the threat dismissed straight on the home, so only a reload can hide it.
        home.feed.stream().filter(f -> f.get("event").getAsString().equals("device:malicious:domain")).findFirst().get().addProperty("dismissed", true);
        setPageFromNav(turned, R.id.bottom_nav_action1);
        setPageFromNav(turned, R.id.bottom_nav_action4);
        await("the reloaded feed", () -> !Host.texts(feed).contains("Threat blocked"));
    }

    @Test
    public void g_securityWatchStates() {
        // no password: the fix sets one (a weak one is refused) with WPA2
        home.encrypt24 = 2;
        home.pass24 = "";
        AlertDialog noPassword = watchDialog(R.string.protection_no_password);
        EditText input = findEdit(noPassword);
        input.setText("abc");
        noPassword.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(input.getError());
        input.setText("Green-Teapot-77");
        noPassword.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The home must end with the new password and encryption 0.
        Host.waitFor("the new password", () -> "Green-Teapot-77".equals(home.pass24) && home.encrypt24 == 0);

        // weak encryption: the fix keeps the password and sets WPA2
        home.encrypt24 = 1;
        // Only the encryption value changes here; the fix must leave the password that was set
        // just before.
        AlertDialog weakEncryption = watchDialog(R.string.protection_weak_encryption);
        weakEncryption.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("WPA2", () -> home.encrypt24 == 0 && "Green-Teapot-77".equals(home.pass24));

        // weak password (one class of characters)
        home.pass24 = "kettlekettle";
        AlertDialog weakPassword = watchDialog(R.string.protection_weak_password);
        findEdit(weakPassword).setText("Kettle-Blue-99");
        weakPassword.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("the stronger password", () -> "Kettle-Blue-99".equals(home.pass24));
    }

    @Test
    public void h_internetDownAndForceUpdate() {
        // With no internet and a minimum version no build meets, the dashboard must read
        // disconnected and the force-update dialog must appear.
        home.internet = false;
        home.minAppVersion = "99.0.0";
        MainActivity main = launch();
        View page = page(main, DashboardFragment.class);
        Host.waitFor("the internet state", () -> main.getString(R.string.disconnected).equals(text(page, R.id.dashboard_fragment_internet_connection)));
        Host.waitFor("the force-update dialog", () -> ShadowDialog.getLatestDialog() != null
                && main.getString(R.string.app_version_old).equals(message(ShadowDialog.getLatestDialog())));
        // The dialog's positive button must start a view intent and finish the activity.
        click((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void i_appRater() {
        // Switches the rater on through remote config with one use before the prompt, so the first
        // launch shows the rating dialog.
        home.remoteConfig.put("app_rater_toggle", true);
        home.remoteConfig.put("uses_until_prompt", 1);
        launch();
        Host.waitFor("the app rater", () -> ShadowDialog.getLatestDialog() instanceof RatingDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void y_wrongCertificate() throws Exception {
        // Loads a certificate from a different key store and stores it as the agent's certificate,
        // so the connection no longer matches.
        KeyStore other = KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = StandIns.class.getResourceAsStream("/standin/cloud.p12")) {
            other.load(in, "changeit".toCharArray());
        }
        Certificate wrong = other.getCertificate(other.aliases().nextElement());
        new Locker(RuntimeEnvironment.getApplication()).setCredentials(new Credentials(home.samId, home.samPwd, wrong));
        // Uses launchAsNewProcess and not launch, because the socket never authenticates and
        // launch's wait would time out.
        MainActivity main = launchAsNewProcess();
        Host.waitFor("the register-again dialog", () -> ShadowDialog.getLatestDialog() != null
                && main.getString(R.string.register_again_message).equals(message(ShadowDialog.getLatestDialog())));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void z_wrongPassword() {
        // Changes the password on the home side only. The app must go back to RegistrationActivity
        // and drop its pairing.
        home.samPwd = "changed-on-the-router";
        MainActivity main = launchAsNewProcess();
        Host.waitFor("registration", () -> main.isFinishing());
        assertEquals(RegistrationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MainModel.getInstance().sam.isPaired());
    }

    // ---- helpers ----

    private MainActivity launch() {
        // Returns only after the socket is authenticated and the device counter has moved off "0".
        // Tests can then read devices without waiting for the agent.
        MainActivity main = launchAsNewProcess();
        View dashboard = page(main, DashboardFragment.class);
        Host.waitFor("the agent's devices", () -> MainModel.getInstance().samState == SamWebSocket.SamState.Authenticated
                && !text(dashboard, R.id.dashboard_fragment_devices_counter).equals("0"));
        return main;
    }

    private MainActivity launchAsNewProcess() {
        // Resets the singleton first, so a state left authenticated by an earlier test cannot pass
        // the wait before this activity connects.
        Host.asNewProcess();
        return start();
    }

    private MainActivity start() {
        // The launcher intent copies a start from the home screen; setup() takes the activity
        // through create, start and resume.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        started.add(c);
        return c.get();
    }

    /** Host.waitFor, letting the main looper's clock run on (the app's reconnect and banner timers). */
    private static void await(String what, java.util.function.BooleanSupplier condition) {
        // Each poll moves the main looper's clock 100 ms, so delayed tasks run, which
        // Host.waitFor's plain idle() does not do. With 50 ms sleeps over 20 s, up to about 400
        // polls can advance the looper about 40 s.
        Host.waitFor(what, () -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private AlertDialog watchDialog(int state) {
        // Opens the dashboard, waits for the given watch state, clicks the watch, and returns the
        // dialog whose title matches that state.
        MainActivity main = launch();
        View page = page(main, DashboardFragment.class);
        Host.waitFor("the watch state", () -> Host.texts(page).contains(main.getString(state)));
        page.findViewById(R.id.dashboard_fragment_security_watch).performClick();
        Host.waitFor("its dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && main.getString(state).equals(title(ShadowDialog.getLatestDialog())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog) {
        // Clicks the positive button, then runs one pass of the main looper so the button's
        // handler has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("the button's handler", () -> true);
    }

    private static View page(MainActivity main, Class<? extends Fragment> type) {
        // Returns the root view of the first fragment of that type, and fails the test if there is
        // none.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void setPageFromNav(MainActivity main, int item) {
        // One looper pass after the click lets the pager finish switching before the caller reads
        // it.
        main.findViewById(item).performClick();
        Host.waitFor("the page", () -> true);
    }

    private static String shownTitle(MainActivity main) {
        // Reads the title of the pager's current position, so in right-to-left mode it follows the
        // mirrored index.
        return String.valueOf(main.pager.getAdapter().getPageTitle(main.pager.getCurrentItem()));
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static String message(Dialog dialog) {
        // Gives "" for a dialog without a message view, so comparisons fail as assertions rather
        // than throwing.
        TextView m = dialog.findViewById(android.R.id.message);
        return m == null ? "" : String.valueOf(m.getText());
    }

    private static String title(Dialog dialog) {
        // AlertDialog from appcompat puts its title in this view; any other dialog gives "".
        View t = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return t instanceof TextView ? String.valueOf(((TextView) t).getText()) : "";
    }

    private static EditText findEdit(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that checks the root first and then children in order; it returns the
        // first match or null.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** The nearest view of the given class name holding the given text. */
    private static View ancestor(View root, String text, String type) {
        // The text must match in full. The walk up stops at the first parent whose class has that
        // simple name, and fails if none does.
        View v = withText(root, text);
        while (v != null && !v.getClass().getSimpleName().equals(type)) v = (View) v.getParent();
        assertNotNull(type + " of " + text, v);
        return v;
    }

    private static View withText(View v, String text) {
        // Depth-first, children in order; it returns the first TextView whose whole text equals
        // the given one.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    private static View tile(View page, String name) {
        return ancestor(page, name, "DeviceView");
    }

    private static ViewGroup zoneGrid(View page, String zone) {
        // Finds the zone by the label it shows, so the zone key is mapped through zoneLabel:
        // "Guest" looks for "Guest network", and "Kids" looks for "Kids" itself.
        for (View z : all(page))
            if (z.getClass().getSimpleName().equals("ZoneView")) {
                if (text(z, R.id.zone_single_name).equals(zoneLabel(zone)))
                    return z.findViewById(R.id.zone_single_grid_layout);
            }
        throw new AssertionError("no zone " + zone);
    }

    private static String zoneLabel(String zone) {
        switch (zone) {
            case "Home": return "Home network";
            case "Guest": return "Guest network";
            default: return zone;
        }
    }

    private static List<View> all(View v) {
        // Lists the root and all its descendants in depth-first order, parents before children.
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static View row(View page, String title) {
        View v = withText(page, title);
        while (v != null && v.findViewById(R.id.feed_dismiss_button) == null) v = (View) v.getParent();
        assertNotNull(v);
        return v;
    }

    private static DragEvent drag(int action, View dragged) {
        // Calls the hidden DragEvent.obtain by reflection with the dragged view as local state,
        // null clip and permission arguments, zero positions and a true result. The parameter
        // types must match the platform's signature on the SDK being run, or the call fails.
        return ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ClassParameter.from(int.class, action), ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f),
                ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, dragged), ClassParameter.from(android.content.ClipDescription.class, null),
                ClassParameter.from(android.content.ClipData.class, null), ClassParameter.from(android.view.SurfaceControl.class, null),
                ClassParameter.from(ReflectionHelpers.loadClass(MainScreenTest.class.getClassLoader(), "com.android.internal.view.IDragAndDropPermissions"), null),
                ClassParameter.from(boolean.class, true));
    }
}
