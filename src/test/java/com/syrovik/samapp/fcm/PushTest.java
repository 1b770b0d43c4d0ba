/*
 * Every test starts from setUp, which starts Host, seeds StandIns.home() and pairs. The first test
 * launches MainActivity, polls until the model is Authenticated, and takes the next service the
 * app started. It runs that service by hand, reads the token it stored, waits until the home's
 * pushes hold that token, and then checks that the cloud refuses an unknown mobile. The other two
 * tests feed MyFirebaseMessagingService an intent with title and message extras. They check the
 * notification it posts and the feed tab it opens, and that nothing is posted while MainActivity
 * is the top task.
 */
package com.syrovik.samapp.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.syrovik.samapp.Host;
import com.syrovik.samapp.MainActivity;
import com.syrovik.samapp.MainModel;
import com.syrovik.samtools.SamCloud.SamCloud;
import com.syrovik.samtools.WebSocket.SamWebSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the token registered with the cloud after login, and a pushed message turned into a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application for the running test; every context lookup and preference read
     * below goes through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
        StandIns.home().seed();
        Host.pair();
    }

    @Test
    public void tokenIsRegisteredWithTheCloudAfterLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The service intent is only looked up after this wait, so it is taken from what the app
        // started by the time login completed.
        Host.waitFor("login", () -> MainModel.getInstance().samState == SamWebSocket.SamState.Authenticated);
        // The system runs the service the app asked for.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FCMRegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric records started services but does not run them; create().handleIntent() runs
        // the service's work synchronously on the test thread.
        Robolectric.buildIntentService(FCMRegistrationIntentService.class, service).create().handleIntent();

        // The registration service is expected to have written the token under key "token" in this
        // preferences file; the same string is then searched for among the home's pushes.
        String token = app.getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE).getString("token", null);
        Host.waitFor("the token on the cloud", () -> StandIns.home().pushes.values().stream()
                .anyMatch(p -> token.equals(p.get("token").getAsString())));
        // Takes the first registration held by the home, which in this test is the one just
        // matched by token.
        JsonObject push = StandIns.home().pushes.values().iterator().next();
        assertEquals("android", push.get("os").getAsString());
        assertEquals(main.getPackageName(), push.get("app_id").getAsString());

        // the cloud refusing the token (an unknown mobile) is reported as a failure
        Boolean[] unknownMobile = new Boolean[1];
        // The one-element array lets the lambda store the answer; it stays null until the listener
        // runs, so the wait below tells "no answer yet" apart from false.
        SamCloud.getInstance().registerForPush("no-such-mobile", StandIns.home().samId, token, (ok, t, e) -> unknownMobile[0] = ok);
        Host.waitFor("the unknown mobile", () -> unknownMobile[0] != null);
        assertFalse(unknownMobile[0]);
    }

    @Test
    public void pushedMessageOpensTheFeedTab() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent message = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("title", "Threat blocked").putExtra("message", "Kids tablet tried to open a malicious site");
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, handing the service
        // the extras as a pushed message.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Threat blocked", shadowOf(posted).getContentTitle().toString());
        assertEquals("Kids tablet tried to open a malicious site", shadowOf(posted).getContentText().toString());
        // getSavedIntent unwraps the notification's PendingIntent into the Intent it will start.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("feed", open.getStringExtra("selected_tab"));

        // Opening MainActivity with that same intent must select the tab whose page title equals
        // the R.string.feed text.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(main.getString(com.syrovik.samapp.R.string.feed),
                String.valueOf(main.pager.getAdapter().getPageTitle(main.pager.getCurrentItem())));
        // The posted notification is expected to be gone once the activity has been opened from
        // it.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void noNotificationWhileTheAppIsInFront() {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        // Reports a single running task with MainActivity on top, which the service sees as the
        // app being in front.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent(app, MyFirebaseMessagingService.class).putExtra("title", "t").putExtra("message", "m")).create().startCommand(0, 1);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
