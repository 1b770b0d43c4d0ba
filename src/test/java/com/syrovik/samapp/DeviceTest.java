/*
 * Robolectric tests of DeviceActivity against a Home from StandIns, opened after Host.asNewProcess
 * and a MainActivity launch, once the model is Authenticated. Each test opens the screen for one
 * MAC and then uses Host.waitFor to wait for effects in two places. The first is the home's device
 * records, which hold what the cloud and the agent received. The second is the views or MainModel,
 * which show what came back.
 */
package com.syrovik.samapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.syrovik.samapp.CustomWidgets.CustomLineChart;
import com.syrovik.samapp.CustomWidgets.DeviceDetails;
import com.syrovik.samapp.DB.Room.SamDB;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.WebSocket.SamWebSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import standin.Home;
import standin.StandIns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device screen (jobs 11-14), opened as the devices map opens it once the app is paired and connected. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * MAC addresses of three seeded devices; setUp waits only for PHONE and TABLET to appear in
     * the model.
     */
    static final String PHONE = "a4:83:e7:12:34:01", TABLET = "b0:be:76:cd:ef:04", MAC_BOOK = "3c:22:fb:45:67:02";
    /**
     * Seeded for each test; its devices map is keyed by these MACs and is read to confirm what
     * reached the cloud or the agent.
     */
    Home home;
    MainModel model;

    @Before
    public void setUp() {
        Host.start();
        Host.pair();
        home = StandIns.home();
        home.seed();
        Host.asNewProcess();
        // MainActivity is launched with the launcher intent, and setUp then waits until the socket
        // state is Authenticated and both devices are in devicesList.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        model = MainModel.getInstance();
        Host.waitFor("the devices", () -> model.samState == SamWebSocket.SamState.Authenticated
                && model.devicesList.containsKey(PHONE) && model.devicesList.containsKey(TABLET));
    }

    /**
     * Builds DeviceActivity for one MAC through the deviceMac extra. It then makes one
     * Host.waitFor call whose condition is already true, so any effect of that wait comes from
     * waitFor itself.
     */
    private DeviceActivity open(String mac) {
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class, new Intent().putExtra("deviceMac", mac)).setup().get();
        Host.waitFor("the device screen", () -> true);
        return a;
    }

    /**
     * Message text of the newest dialog, or an empty string when there is no dialog or it is no
     * longer showing.
     */
    private static String lastDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : "";
    }

    /**
     * Returns the first LineChart child of the CustomLineChart view, and throws AssertionError
     * when there is none.
     */
    private static LineChart chartOf(Activity a) {
        CustomLineChart c = a.findViewById(R.id.fragment_device_line_chart);
        for (int i = 0; i < c.getChildCount(); i++) if (c.getChildAt(i) instanceof LineChart) return (LineChart) c.getChildAt(i);
        throw new AssertionError("no chart");
    }

    @Test
    public void detailsShowTheAgentsDeviceAndTheNameIsSaved() {
        DeviceActivity a = open(PHONE);
        DeviceDetails d = a.findViewById(R.id.fragment_device_details);
        String shown = Host.texts(a);
        // The text dump begins with the device name and then its IP, each followed by a newline.
        assertTrue(shown, shown.startsWith("Dana's iPhone\n192.168.1.21\n"));
        assertTrue(shown, shown.contains(a.getString(R.string.home_network)));
        assertEquals("80%", d.signal.getText().toString());
        assertEquals(R.drawable.ic_iphone, shadowOf(d.icon.getDrawable()).getCreatedFromResId());

        // The first click switches the name into edit mode, shown by the Save label; the second
        // click, after the new text is set, sends the name.
        d.editName.performClick();
        assertTrue(Host.texts(d).contains(a.getString(R.string.save)));
        d.name.setText("Dana phone");
        d.editName.performClick();
        // Two waits in order: first the cloud record takes the new dname, then the model shows it
        // after the agent's update.
        Host.waitFor("the name on the cloud", () -> "Dana phone".equals(home.devices.get(PHONE).dname));
        Host.waitFor("the agent's update shown", () -> "Dana phone".equals(model.devicesList.get(PHONE).getNameForDisplay()));
        assertEquals("Dana phone", d.name.getText().toString());

        // bandwidth events: shown in KB/s and kept in SamDB, from where a new screen draws its chart
        Host.waitFor("bandwidth", () -> d.download.getText().toString().matches("[1-9][0-9.]* KB/s")
                && d.upload.getText().toString().matches("[1-9][0-9.]* KB/s"));
        // A second screen for the same device must show at least 13 chart points, and the one at
        // index 12 must be above 1e5.
        DeviceActivity again = open(PHONE);
        Host.waitFor("the stored history", () -> chartOf(again).getData() != null
                && chartOf(again).getData().getDataSetByIndex(0).getValues().size() >= 13
                && chartOf(again).getData().getDataSetByIndex(0).getValues().get(12).getY() > 1e5f);
    }

    @Test
    public void switchesChangeTheDeviceAndShowIt() {
        DeviceActivity a = open(TABLET);
        // dev is the home's record for the tablet, and the waits below read its fields again each
        // time, so they see each change as it lands.
        Home.Dev dev = home.devices.get(TABLET);
        Switch block = a.findViewById(R.id.block_device_switch), pc = a.findViewById(R.id.parental_control_switch),
                policy = a.findViewById(R.id.disable_policy_switch), track = a.findViewById(R.id.track_device_switch);
        assertFalse(block.isChecked());
        assertTrue(pc.isChecked());
        assertTrue(policy.isChecked());
        assertFalse(track.isChecked());

        // Each click is followed by a wait on the matching record field before the next click:
        // zone for block, pc on the agent for parental control, policyState for policy, and
        // tracked for tracking.
        block.performClick();
        Host.waitFor("blocked on the cloud", () -> "Blocked".equals(dev.zone));
        Host.waitFor("blocked shown", () -> Host.texts(a).contains(a.getString(R.string.blocked_short)));
        pc.performClick();
        Host.waitFor("parental control off on the agent", () -> !dev.pc);
        policy.performClick();
        Host.waitFor("protection off on the cloud", () -> dev.policyState == 0);
        track.performClick();
        Host.waitFor("tracked on the cloud", () -> dev.tracked == 1);
        // After all four clicks, each switch shows the opposite of its seeded state, and the
        // model's parental-control flag is off as well.
        Host.waitFor("the changes shown", () -> block.isChecked() && !pc.isChecked() && !policy.isChecked() && track.isChecked()
                && !model.devicesList.get(TABLET).isParentalControlEnabled);

        // A second block click reverses the first: the zone returns to Home and the home network
        // label comes back.
        block.performClick();
        Host.waitFor("back home", () -> "Home".equals(dev.zone));
        Host.waitFor("home shown", () -> Host.texts(a).contains(a.getString(R.string.home_network)) && !block.isChecked());
    }

    @Test
    public void photoIsPickedSavedAndShown() throws Exception {
        DeviceActivity a = open(PHONE);
        DeviceDetails d = a.findViewById(R.id.fragment_device_details);
        // Tapping the portrait starts PhotoActivity, which the test then builds from that captured
        // intent.
        d.portrait.performClick();
        Intent photoIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photoIntent.getComponent().getClassName());
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, photoIntent).setup().get();

        // A 400x300 red PNG in the app's files directory is the picture that the gallery result
        // will point to.
        File file = new File(photo.getFilesDir(), "dana.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo.findViewById(R.id.activity_photo_choose).performClick();
        // The choose button starts an activity for result with the gallery request code; the test
        // answers it with RESULT_OK and the file's URI.
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.CHOOSE_FROM_GALLERY_REQ_CODE, pick.requestCode);
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        photo.findViewById(R.id.activity_photo_save).performClick();
        assertTrue(photo.isFinishing());

        // The view must show the very Drawable object held by the model's device, compared with
        // ==, not just an equal picture.
        Host.waitFor("the portrait shown", () -> d.portrait.getDrawable() != null
                && d.portrait.getDrawable() == model.devicesList.get(PHONE).portrait);
        AtomicReference<Device> stored = new AtomicReference<>();
        // getDevice reports through a callback, so each check queries SamDB again and keeps the
        // result in the AtomicReference.
        Host.waitFor("the portrait stored", () -> {
            SamDB.getInstance().getDevice(PHONE, stored::set);
            return stored.get() != null && stored.get().portrait != null;
        });
        // The stored portrait is 384 pixels wide although the picked bitmap was 400, so the
        // picture is not stored at its original size.
        assertEquals(384, stored.get().portrait.getIntrinsicWidth());
    }

    @Test
    public void portForwardingListsAddsAndDeletesOnTheAgent() {
        // Port forwarding is reached through the advanced button and then the options entry, and
        // each step is waited for before the next click.
        DeviceActivity a = open(MAC_BOOK);
        a.findViewById(R.id.fragment_device_advanced_button).performClick();
        Host.waitFor("the options", () -> a.findViewById(R.id.fragment_options_port_forwarding) != null);
        a.findViewById(R.id.fragment_options_port_forwarding).performClick();
        // Each rule is listed as its name, two ports and protocol, one per line: ssh with 22 and
        // 2222 over tcp, and game with 27015 twice over udp.
        Host.waitFor("the agent's rules", () -> Host.texts(a).contains("ssh\n22\n2222\ntcp\ngame\n27015\n27015\nudp\n"));

        ((EditText) a.findViewById(R.id.fragment_port_forewarding_rule_name)).setText("web");
        ((EditText) a.findViewById(R.id.fragment_port_forewarding_incoming_port)).setText("8080");
        a.findViewById(R.id.port_forewarding_save).performClick();
        Host.waitFor("the rule on the agent", () -> home.devices.get(MAC_BOOK).rules.size() == 3);
        // Only the incoming port was typed, and it fills both ports; protocol 0 is the one listed
        // as tcp.
        assertEquals("{\"rule_name\":\"web\",\"internal_port\":8080,\"external_port\":8080,\"protocol\":0}",
                home.devices.get(MAC_BOOK).rules.get(2).toString());
        Host.waitFor("the rule listed", () -> Host.texts(a).contains("web\n8080\n8080\ntcp\n"));

        RecyclerView list = a.findViewById(R.id.fragment_port_forwarding_rv);
        // Clicking the first row loads the ssh rule into the form, and the delete button then acts
        // on that rule.
        list.getChildAt(0).performClick();
        assertEquals("ssh", ((EditText) a.findViewById(R.id.fragment_port_forewarding_rule_name)).getText().toString());
        a.findViewById(R.id.port_forewarding_delete).performClick();
        Host.waitFor("the rule deleted on the agent", () -> home.devices.get(MAC_BOOK).rules.stream().noneMatch(r -> r.get("rule_name").getAsString().equals("ssh")));
        Host.waitFor("the rule gone", () -> !Host.texts(a).contains("ssh"));
    }

    @Test
    public void portForwardingRefusesBadRules() {
        // back from the options, the device screen draws one chart point per bandwidth report
        ActivityController<DeviceActivity> c = Robolectric.buildActivity(DeviceActivity.class, new Intent().putExtra("deviceMac", MAC_BOOK)).setup();
        c.get().findViewById(R.id.fragment_device_advanced_button).performClick();
        Host.waitFor("the options", () -> c.get().findViewById(R.id.fragment_options_port_forwarding) != null);
        c.get().onBackPressed();
        Host.waitFor("the device", () -> c.get().findViewById(R.id.fragment_device_line_chart) != null);
        java.util.function.IntSupplier points = () -> chartOf(c.get()).getData() == null ? 0 : chartOf(c.get()).getData().getDataSetByIndex(0).getValues().size();
        Host.waitFor("the chart", () -> points.getAsInt() > 0);
        // drawn is read once at least one point exists; the next report must add exactly one
        // point, so drawn + 1 is expected.
        int drawn = points.getAsInt();
        Host.waitFor("the next report", () -> points.getAsInt() > drawn);
        assertEquals(drawn + 1, points.getAsInt());

        // the phone turned on the options: they stay, and Back still leads to the device
        c.get().findViewById(R.id.fragment_device_advanced_button).performClick();
        Host.waitFor("the options", () -> c.get().findViewById(R.id.fragment_options_port_forwarding) != null);
        c.recreate();
        // After recreate the test reads the new activity from c.get(), because the old reference
        // points at the destroyed activity.
        DeviceActivity a = c.get();
        Host.waitFor("the screen", () -> true);
        assertNotNull(a.findViewById(R.id.fragment_options_port_forwarding));
        a.onBackPressed();
        Host.waitFor("the device", () -> Host.texts(a).startsWith("Family MacBook\n192.168.1.22\n"));

        a.findViewById(R.id.fragment_device_advanced_button).performClick();
        Host.waitFor("the options", () -> a.findViewById(R.id.fragment_options_port_forwarding) != null);
        a.findViewById(R.id.fragment_options_port_forwarding).performClick();
        Host.waitFor("the agent's rules", () -> Host.texts(a).contains("ssh"));
        EditText name = a.findViewById(R.id.fragment_port_forewarding_rule_name), port = a.findViewById(R.id.fragment_port_forewarding_incoming_port);
        View save = a.findViewById(R.id.port_forewarding_save);

        // The validation cases in turn are: both fields empty; port 65001, which is past the
        // range; and the name ab with port 65000, which is too short. Each case is checked against
        // the newest dialog's message.
        save.performClick();
        assertEquals(a.getString(R.string.fields_are_empty), lastDialog());
        name.setText("web");
        port.setText("65001");
        save.performClick();
        assertEquals(a.getString(R.string.port_out_of_range), lastDialog());
        name.setText("ab");
        port.setText("65000");
        save.performClick();
        assertEquals(a.getString(R.string.name_too_short), lastDialog());
        // Dismissing the dialog makes lastDialog return an empty string, so the wait below cannot
        // match an earlier message.
        ShadowDialog.getLatestDialog().dismiss();

        // the agent refuses an external port that another device already forwards
        name.setText("hue");
        port.setText("8443");
        save.performClick();
        // The refusal comes from the agent, so the test waits for it; afterwards the agent still
        // has two rules and the typed name stays in the form.
        Host.waitFor("the agent's refusal", () -> lastDialog().equals(a.getString(R.string.error_adding_port)));
        assertEquals(2, home.devices.get(MAC_BOOK).rules.size());
        assertEquals("hue", name.getText().toString());
    }
}
