/*
 * Robolectric tests of GlobalFunctions' version comparison, password scoring and character check,
 * and of RxBus delivery across threads and removal of listeners by tag.
 */
package com.syrovik.samapp;

import android.os.Looper;

import com.syrovik.samapp.RxEventBus.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own rules: version order, password strength, allowed characters, and the event bus. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    @Test
    public void versionsPasswordsAndCharacters() {
        // Components compare as numbers: 9 is below 12, although "9" sorts after "12" as text.
        assertTrue(GlobalFunctions.versionCompare("3.0.9", "3.0.12") < 0);
        assertTrue(GlobalFunctions.versionCompare("3.1", "3.0.12") > 0);
        // A missing component counts as zero, so 3.0 equals 3.0.0.
        assertEquals(0, GlobalFunctions.versionCompare("3.0", "3.0.0"));

        // A short password scores 0 even though it mixes upper case, lower case, a digit and a
        // symbol.
        assertEquals(0, GlobalFunctions.evaluatePWDStrength("Ab1!"));
        assertTrue(GlobalFunctions.evaluatePWDStrength("kettlekettle") < 3);
        assertTrue(GlobalFunctions.evaluatePWDStrength("Blue-Kettle-42") >= 3);

        // Letters, digits, dot, hyphen and underscore pass; a space or an at sign fails.
        assertTrue(GlobalFunctions.isValidChars("home42.isp-one_x"));
        assertFalse(GlobalFunctions.isValidChars("home 42"));
        assertFalse(GlobalFunctions.isValidChars("user@isp"));
    }

    @Test
    public void busDeliversOnTheMainThreadUntilItsTagIsRemoved() throws Exception {
        RxBus bus = new RxBus();
        List<String> got = new ArrayList<>();
        List<Thread> on = new ArrayList<>();
        bus.listenFor("screen", String.class, s -> { got.add(s); on.add(Thread.currentThread()); });
        bus.listenFor("other", String.class, s -> got.add("other:" + s));
        // Posts from a worker thread; both listeners filter on String, so both drop the Integer
        // 42.
        Thread network = new Thread(() -> { bus.post("joined"); bus.post(42); });
        network.start();
        network.join();
        // Running the main looper's queued tasks delivers the events that were posted through its
        // Handler.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertTrue(got.contains("joined") && got.contains("other:joined"));
        assertEquals(Looper.getMainLooper().getThread(), on.get(0));

        // Only the screen tag's subscriptions end; the other tag still receives events, so got
        // grows by exactly one.
        bus.removeListener("screen");
        bus.post("left");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("other:left", got.get(2));
        assertEquals(3, got.size());
    }
}
