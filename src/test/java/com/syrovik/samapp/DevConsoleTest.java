/*
 * Robolectric tests of DevConsoleActivity and OverlayService, run after Host.start and Host.pair.
 * The first test stores a cloud token with Locker and checks that the console shows it. It then
 * picks the dev environment and saves, and checks both the base URL written under KEY_BASE_URL and
 * the URLs that a new UrlManager builds from it. The second test creates the service, finds its
 * single overlay window in the shadow WindowManager, and checks that destroy removes it.
 */
package com.syrovik.samapp;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syrovik.samtools.Misc.GlobalFunctions;
import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.UrlManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Constructor;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The developer tools: the dev console (job 20) and the overlay service (job 21). */
@RunWith(RobolectricTestRunner.class)
public class DevConsoleTest {

    @Before
    public void setUp() {
        Host.start();
        Host.pair();
    }

    @Test
    public void chosenEnvironmentIsStoredAndTheUrlsFollowIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new Locker(app).setCloudToken("cloud-token-1");
        DevConsoleActivity console = Robolectric.buildActivity(DevConsoleActivity.class).setup().get();
        assertEquals("cloud-token-1", ((EditText) console.findViewById(R.id.cloud_token_txt)).getText().toString());

        // The environment click must come before the save click, which writes KEY_BASE_URL and
        // finishes the activity.
        console.findViewById(R.id.dev_env).performClick();
        console.findViewById(R.id.console_save_and_reload).performClick();
        assertEquals(".dev.app.example", GlobalFunctions.readValueForKey("KEY_BASE_URL", app));
        assertTrue(console.isFinishing());

        // the next start of the app builds its URLs from the stored environment
        Constructor<UrlManager> nextStart = UrlManager.class.getDeclaredConstructor();
        // Reflection with setAccessible builds a new UrlManager through its no-argument
        // constructor, whatever that constructor's visibility.
        nextStart.setAccessible(true);
        UrlManager urls = nextStart.newInstance();
        assertEquals("https://agent-gateway.dev.app.example/", urls.GATEWAY());
        assertEquals("wss://wsproxy.dev.app.example/proxy/app", urls.PROXY());
        assertEquals("https://crm.dev.app.example/v1.2/", urls.CRM());
    }

    @Test
    public void overlayServiceShowsItsWindowWhileItRuns() {
        ServiceController<OverlayService> service = Robolectric.buildService(OverlayService.class).create();
        WindowManager wm = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // Creating the service adds exactly one window, a LinearLayout whose type is an
        // application overlay.
        assertEquals(1, views.size());
        assertTrue(views.get(0) instanceof LinearLayout);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) views.get(0).getLayoutParams()).type);

        // Destroy must remove that same view from the WindowManager's list.
        service.destroy();
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(views.get(0)));
    }
}
