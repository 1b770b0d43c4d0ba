/*
 * Serves as the app's main screen: on creation it sends an unpaired user to registration;
 * otherwise it checks whether this app version is still supported and builds a four-page pager
 * driven by a bottom navigation bar and a tab strip. When the layout is right-to-left, the page
 * order is mirrored, so a logical page index is converted to a physical one before use.
 * Connection, certificate and device events arrive through the shared MainModel event bus under a
 * per-instance tag and drive notifications, push-token registration and a return to registration.
 * Back presses, a delayed no-connection check, the rating dialog and a static device-type icon
 * lookup complete it.
 */
package com.syrovik.samapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.syrovik.samapp.CustomNotifications.Notifications;
import com.syrovik.samapp.CustomWidgets.BottomNavigationViewHelper;
import com.syrovik.samapp.CustomWidgets.Dialogs;
import com.syrovik.samapp.Misc.MyContextWrapper;
import com.syrovik.samapp.Registration.RegistrationActivity;
import com.syrovik.samapp.RemoteConfig.RemoteConfigWrapper;
import com.syrovik.samapp.RxEventBus.Events.Connection;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceConnected;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceDisconnected;
import com.syrovik.samapp.RxEventBus.Events.OnWrongCert;
import com.syrovik.samapp.fcm.PushNotificationsHelper;
import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SamWebSocket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import kotlin.jvm.functions.Function0;

public class MainActivity extends AppCompatActivity {

    /**
     * Pages are addressed two ways: setPage and onBackPressed take logical indexes (0 = first page
     * in reading order), while the pager itself uses physical ones. In right-to-left layout the
     * physical index is count - 1 - logical.
     */
    public CustomViewPager pager;
    /**
     * Stays false until onCreate reads the layout direction after setContentView. It must be set
     * before MyPagerAdapter is constructed, because the adapter's constructor reverses its lists
     * based on it.
     */
    public boolean isRTL = false;
    PushNotificationsHelper pushNotificationsHelper;
    RemoteConfigWrapper remoteConfig;
    RatingDialog ratingDialog;
    BottomNavigationView bottomNavigationView;
    /**
     * Holds bottom-menu position to pager position, and is read in both directions. Because the
     * list is either the identity or its reversal, it is its own inverse. In right-to-left layout
     * it is [3, 2, 1, 0]: menu action 1 opens page 3, and selecting page 3 checks menu item 0.
     */
    ArrayList<Integer> bottomTabIndexes;
    TabLayout tabLayout;
    /**
     * MainModel is a shared singleton, so its connection state and bus outlive this activity and
     * may already be set when a new instance is created.
     */
    MainModel mainModel = MainModel.getInstance();
    /**
     * Set by the first back press on the first page and cleared 2500 ms later. A second press
     * inside that window exits.
     */
    boolean shouldExit = false;
    /**
     * Used as the key for every listenFor call and for removeListener in onDestroy. The random
     * suffix keeps each instance's subscriptions under a key of its own.
     */
    String tag = "MainActivity" + String.valueOf(Math.random());
    private Locker locker;

    //==============================================================================================
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource and configuration lookup in this activity,
        // including the layout direction read later, goes through the wrapped context built with
        // the tag "he".
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "he"));
    }


    //==============================================================================================
    @Override
    public void onBackPressed() {

        // In left-to-right layout the first page is index 0; in right-to-left it is the last
        // index. With 4 pages that is 3.
        int firstPageIndex = 0;

        if (isRTL) {
            firstPageIndex = pager.getAdapter().getCount() - 1;
        }

        // Off the first page, back returns to the first page instead of exiting. setPage(0)
        // mirrors the index, so in right-to-left layout this moves to page 3.
        if (pager.getCurrentItem() != firstPageIndex) {
            setPage(0);
        } else {

            // Double-press exit: the first press only shows a hint and arms shouldExit, and the
            // delayed runnable disarms it after 2500 ms.
            if (!shouldExit) {
                Toast.makeText(this, getResources().getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT).show();
                shouldExit = true;

                // A Handler created without a looper binds to the calling thread's looper, here
                // the main thread, so the reset runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shouldExit = false;
                    }
                }, 2500);

            } else {
                // Exit path for the second press inside the 2500 ms window: the activity is
                // finished and then the process is ended.
                finish();
                System.exit(0);
            }
        }

    }

    //==============================================================================================
    @Override
    public void onResume() {
        super.onResume();

        try {
            // getIntent keeps returning the launching intent, so while it carries selected_tab =
            // "feed", every resume jumps to logical page 3, the feed page. Any other value or no
            // extra leaves the page unchanged.
            String destination = getIntent().getStringExtra("selected_tab");

            if (destination != null) {
                if (destination.equals("feed")) {
                    setPage(3);
                }
            }

        } catch (Error e) {
            e.printStackTrace();
        }

        // Runs on every resume, so notifications from the helper are cleared whenever this screen
        // comes back to the foreground.
        pushNotificationsHelper.clearAllNotifications();
    }

    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are set before the registration check on purpose. An activity finished
        // inside onCreate still gets onDestroy, which calls removeListener on the model bus and
        // release on pushNotificationsHelper.
        this.locker = new Locker(this);
        this.pushNotificationsHelper = new PushNotificationsHelper(this);
        this.mainModel.appContext = getApplicationContext();
        this.mainModel.setContext(this);
        this.remoteConfig = new RemoteConfigWrapper(getApplicationContext());

        Notifications.addActivity(this);

        // An unpaired user is sent to registration. The return skips the layout, pager and bus
        // setup entirely, so none of the later fields are assigned on this path.
        if (!isRegistered()) {
            Intent intent = new Intent(this, RegistrationActivity.class);
            finish();
            startActivity(intent);
            overridePendingTransition(0, R.anim.fade_out);
            return;
        }

        try {
            // versionName from the package manager is sent to MainModel. Only the shouldUpdate
            // flag of the callback is used: true opens the forced-update dialog, and the other
            // arguments are ignored.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            this.mainModel.checkAppVersionSupport(version, (s, shouldUpdate, e) -> {
                if (shouldUpdate) {
                    Dialogs.appVersionOldForceUpdate(MainActivity.this);
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Schedules a one-shot check 7.5 seconds out. The connection state is read when the timer
        // fires, not now.
        showMessageIfNotConnected(7500);


        setContentView(R.layout.activity_main);

        isRTL = this.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        getWindow().setStatusBarColor(getResources().getColor(R.color.statusBarColor));

        pager = findViewById(R.id.view_pager);
        // With 4 pages, a limit of 4 covers all three other pages, so every fragment stays alive
        // while another is shown.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        // Opens on the logical first page: index 0, or the last index when right-to-left.
        int initialIndex = isRTL ? (pager.getAdapter().getCount() - 1) : 0;

        pager.setCurrentItem(initialIndex);
        pager.setPagingEnabled(false);

        bottomNavigationView = findViewById(R.id.main_activity_bottom_nav_view);

        BottomNavigationViewHelper.changeItemIconSize(bottomNavigationView, 20);
        BottomNavigationViewHelper.changeItemTextSize(bottomNavigationView, 10);
        BottomNavigationViewHelper.changeFontFamily(bottomNavigationView);

        // Identity mapping for the four menu items. It is reversed below for right-to-left so that
        // menu item 0 still opens logical page 0.
        this.bottomTabIndexes = new ArrayList<>(Arrays.asList(0, 1, 2, 3));

        if (isRTL) {
            Collections.reverse(bottomTabIndexes);
        }


        // Each of the four menu ids opens the pager position mapped for its slot. Returning true
        // lets the bar show the tapped item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.bottom_nav_action1:
                    pager.setCurrentItem(this.bottomTabIndexes.get(0));
                    break;
                case R.id.bottom_nav_action2:
                    pager.setCurrentItem(this.bottomTabIndexes.get(1));
                    break;
                case R.id.bottom_nav_action3:
                    pager.setCurrentItem(this.bottomTabIndexes.get(2));
                    break;
                case R.id.bottom_nav_action4:
                    pager.setCurrentItem(this.bottomTabIndexes.get(3));
                    break;
            }
            return true;
        });

        tabLayout = findViewById(R.id.tabs_layout);
        // The tabs take their labels from getPageTitle, whose title list is reversed together with
        // the fragments, so labels stay paired with their pages.
        tabLayout.setupWithViewPager(pager);

        // This method will be invoked when a new page becomes selected.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the bottom bar in step when the page changes by tab, setPage or
                // onBackPressed, not only by tapping the bar. The same list maps the position back
                // to a menu item.
                bottomNavigationView.getMenu().getItem(MainActivity.this.bottomTabIndexes.get(position)).setChecked(true);

                if (pager.getAdapter() instanceof FragmentPagerAdapter) {
                    // getItem returns the instance held in the adapter's list, which instantiateItem
                    // keeps as the shown one (the restored one after a recreation), so onShow
                    // reaches the fragment that is actually shown and not a new copy.
                    Fragment currentFragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);

                    if (currentFragment instanceof FragmentCallbacks) {
                        ((FragmentCallbacks) currentFragment).onShow();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Bus listeners are registered before connect is called below, so Connection events
        // produced by that connect are received.
        setListeners();


        // A model already past Close, for example when this activity is recreated while the socket
        // is alive, is handled right away from its stored state. Otherwise a connect is started
        // and its events arrive through the Connection listener.
        if (mainModel.samState != SamWebSocket.SamState.Close) {
            operationsForConnectionState(mainModel.samState);
        } else {
            mainModel.connect();
        }


        // Runs each time the remote configuration reports an update. The rating dialog is offered
        // only while the app_rater_toggle flag reads true.
        this.remoteConfig.addOnConfigUpdateBlock(new Function0<Integer>() {

            @Override
            public Integer invoke() {

                boolean appRaterEnabled;

                appRaterEnabled = MainActivity.this.remoteConfig.getBoolean("app_rater_toggle");

                if (appRaterEnabled) {
                    showAppRaterIfNeeded();

                }

                return 0;
            }
        });
    }

    //==============================================================================================
    public void setPage(int pageIndex) {
        // Converts a logical index to a physical one in right-to-left layout. With 4 pages,
        // logical 1 becomes 4 - 1 - 1 = 2, and logical 3 (feed) becomes 0.
        if (isRTL) {
            pageIndex = pager.getAdapter().getCount() - 1 - pageIndex;
        }

        pager.setCurrentItem(pageIndex);
    }

    //==============================================================================================
    private class MyPagerAdapter extends FragmentPagerAdapter {


        /**
         * All four fragments are created when the adapter is built. Their list order below defines
         * the logical page order: network, dashboard, devices, feed.
         */
        NetworkFragment networkFragment = NetworkFragment.newInstance("FirstFragment", "Instance 1");
        FeedFragment feedFragment = FeedFragment.newInstance("SecondFragment", "Instance 1");
        DashboardFragment dashboardFragment = DashboardFragment.newInstance("Fifth Fragment", "Instance 1");
        DevicesFragment devicesFragment = DevicesFragment.newInstance("Sixth Fragment", "Instance 1");

        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> tabTitles = new ArrayList<>();

        //==========================================================================================
        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            this.fragments.add(networkFragment);
            this.fragments.add(dashboardFragment);
            this.fragments.add(devicesFragment);
            this.fragments.add(feedFragment);

            // Titles pair with the fragments by list index, and both lists are reversed together
            // so each pair keeps its position match.
            this.tabTitles.add(getString(R.string.main));
            this.tabTitles.add(getString(R.string.dashboard));
            this.tabTitles.add(getString(R.string.network_map));
            this.tabTitles.add(getString(R.string.feed));

            if (isRTL) {
                Collections.reverse(this.fragments);
                Collections.reverse(this.tabTitles);
            }
        }

        //==========================================================================================
        // Returns total number of pages
        @Override
        public int getCount() {
            // Fixed at 4, matching the four fragments and titles added in the constructor.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the list yield null, since the fixed count and the list size are kept
            // equal by hand.
            if (position < fragments.size()) {
                return fragments.get(position);
            }
            return null;
        }

        // After a recreation the pager takes the restored fragment instead of calling getItem, so
        // the list holds that one.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        //==========================================================================================
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the title list get an empty label instead of an exception.
            if (position < tabTitles.size()) {
                return tabTitles.get(position);
            }
            return "";
        }
    }


    //==============================================================================================
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes only the subscriptions registered under this instance's tag, then releases the
        // push helper. This also runs after the early finish in onCreate.
        mainModel.bus.removeListener(tag);
        pushNotificationsHelper.release();
    }


    //==============================================================================================
    public void setListeners() {

        //----------------------------------------------------------------------------------------------
        mainModel.bus.listenFor(tag, Connection.class, connectionEvent -> {
            // Every connection-state change reported by the model is routed through one handler.
            operationsForConnectionState(connectionEvent.state);
        });


        mainModel.bus.listenFor(tag, OnWrongCert.class, onWrongCert -> {
            // A certificate rejection opens the dialog for restarting the app and registering
            // again.
            Dialogs.restartAppAndRegisterAgain(MainActivity.this);
        });

        // Device connect and disconnect events are turned directly into notifications for the
        // given device.
        mainModel.bus.listenFor(tag, OnDeviceConnected.class, e -> Notifications.deviceConnected(e.device));
        mainModel.bus.listenFor(tag, OnDeviceDisconnected.class, e -> Notifications.deviceDisconnected(e.device));
    }


    //----------------------------------------------------------------------------------------------
    private void operationsForConnectionState(SamWebSocket.SamState state) {
        //----------------------------------------------------------------------------------------
        if (state == SamWebSocket.SamState.Authenticated) {

            // The listener is assigned before getToken below, so the token reaches it. The token
            // is uploaded only when a "samid" value is stored.
            pushNotificationsHelper.listener = (token) -> {

                String samId = com.syrovik.samtools.Misc.GlobalFunctions.readValueForKey("samid", MainActivity.this);

                Log.i("notifications", "Token: " + token);

                if (samId == null) {
                    return;
                } else {
                    Log.i("notifications", "Updating token on cloud");
                    MainModel.getInstance().registerForPush(token, (isSuccessed, result, e) -> {

                        // Counted as success only when the flag is true and the returned error
                        // equals SamError.none(); anything else logs a failure.
                        if (isSuccessed && (e.equals(SamError.none()))) {
                            Log.i("notifications", "Token: " + result);
                        } else {
                            Log.i("notification", "registration to push failed");
                        }

                    });
                }

            };

            pushNotificationsHelper.getToken();
            // Being authenticated clears any no-connection notice, including one raised by the
            // delayed check from onCreate.
            Notifications.noConnection(false);


            // Asks the model for its version. On an error the stored wifi-toggle setting is left
            // as it was; otherwise Utils.isVersionHigher compares the result against 3, 1, 2, and
            // the outcome is saved through setShowWifiToggle.
            this.mainModel.getSamVersion((result, e) -> {
                if (e.equals(SamError.none())) {
                    if (Utils.isVersionHigher(3, 1, 2, result)) {
                        GlobalFunctions.setShowWifiToggle(MainActivity.this, true);
                    } else {
                        GlobalFunctions.setShowWifiToggle(MainActivity.this, false);
                    }
                }

            });

        }

        //----------------------------------------------------------------------------------------
        if (state == SamWebSocket.SamState.Close) {

            // The notice is raised only while this screen's pager is attached to a window.
            if (pager.isAttachedToWindow()) {
                Notifications.noConnection(true);
            }
        }

        //----------------------------------------------------------------------------------------
        if (state == SamWebSocket.SamState.WrongPwd) {
            // A wrong password resets the model, opens registration, finishes this screen and then
            // disconnects the socket.
            mainModel.samReset();

            Intent intent = new Intent(this, RegistrationActivity.class);
            startActivity(intent);

            overridePendingTransition(0, R.anim.fade_out);
            finish();

            mainModel.disconnect();
        }
    }


    //==============================================================================================
    private boolean isRegistered() {
        // Pairing state comes entirely from the model's sam object.
        return mainModel.sam.isPaired();
    }


    //==============================================================================================
    private void showAppRaterIfNeeded() {
        // The remote value is passed as the builder's session threshold, and the dialog is built
        // and shown each time the config update block runs with the flag on.
        int usesUntilPrompt = remoteConfig.getInt("uses_until_prompt");

        Drawable appRaterIcon  = getResources().getDrawable(R.drawable.bezeq_main_icon);

        new RatingDialog.Builder(this)
                .icon(appRaterIcon)
                .session(usesUntilPrompt)
                .title(getString(R.string.app_rater_title))
                .titleTextColor(R.color.black)
                .ratingBarColor(R.color.black)
                .positiveButtonText(getString(R.string.app_rater_positive_button))
                .negativeButtonText(getString(R.string.app_rater_negative_button))
                .build()
                .show();
    }


    //==============================================================================================
    private void showMessageIfNotConnected(long delay) {

        // The runnable reads the model state at fire time. If authentication has not happened by
        // then, the no-connection notice is raised.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (MainModel.getInstance().samState != SamWebSocket.SamState.Authenticated) {
                    Notifications.noConnection(true);
                }
            }
        }, delay);
    }


    //==============================================================================================
    public static Drawable getDrawableForDevice(Device device, Context context) {
        // Static lookup from a device's type to its icon, usable from any context. Passing null as
        // the theme loads the drawable without a theme. Some types share an icon.
        switch (device.type) {
            case Unknown:
                return context.getResources().getDrawable(R.drawable.ic_devices, null);
            case Camera:
                return context.getResources().getDrawable(R.drawable.icon_camera, null);
            case Lightbulb:
                return context.getResources().getDrawable(R.drawable.icon_lightbulb, null);
            case Xbox:
                return context.getResources().getDrawable(R.drawable.icon_xbox, null);
            case SonyPlaystation:
                return context.getResources().getDrawable(R.drawable.icon_playstation_brand, null);
            case Streamer:
                return context.getResources().getDrawable(R.drawable.icon_streamer, null);
            case TVAndroid:
                return context.getResources().getDrawable(R.drawable.icon_tvandroid, null);
            case TVApple:
                return context.getResources().getDrawable(R.drawable.icon_tvapple, null);
            case Printer:
                return context.getResources().getDrawable(R.drawable.icon_printer, null);
            case RaspberryPi:
                return context.getResources().getDrawable(R.drawable.icon_raspberry_pie, null);
            case Voip:
                return context.getResources().getDrawable(R.drawable.icon_voip, null);
            case Speakers:
                return context.getResources().getDrawable(R.drawable.icon_speakers, null);
            case UPS:
                return context.getResources().getDrawable(R.drawable.icon_ups, null);
            case Repeater:
                return context.getResources().getDrawable(R.drawable.icon_repeater, null);
            case AirConditioner:
                return context.getResources().getDrawable(R.drawable.icon_airconditioner, null);
            case NAS:
                return context.getResources().getDrawable(R.drawable.icon_nas, null);
            case DoorLock:
                return context.getResources().getDrawable(R.drawable.icon_doorlock, null);
            case MotionDetector:
                return context.getResources().getDrawable(R.drawable.icon_motiondetector, null);
            case SmokeDetector:
                return context.getResources().getDrawable(R.drawable.icon_smokedetector, null);
            case BezeqPiper:
                return context.getResources().getDrawable(R.drawable.ic_bhome, null);
            case BezeqRepeater:
                return context.getResources().getDrawable(R.drawable.icon_repeater, null);
            case Tablet:
                return context.getResources().getDrawable(R.drawable.icon_tablet, null);
            case TabletApple:
                return context.getResources().getDrawable(R.drawable.icon_tablet_apple, null);
            case TabletAndroid:
                return context.getResources().getDrawable(R.drawable.icon_tablet_android, null);
            case TabletWindows:
                return context.getResources().getDrawable(R.drawable.icon_tablet_windows, null);
            case Mobile:
                return context.getResources().getDrawable(R.drawable.icon_mobile, null);
            case IPhone:
                return context.getResources().getDrawable(R.drawable.ic_iphone, null);
            case Android:
                return context.getResources().getDrawable(R.drawable.icon_android, null);
            case Computer:
                return context.getResources().getDrawable(R.drawable.icon_computer, null);
            case ComputerApple:
                return context.getResources().getDrawable(R.drawable.icon_computer_apple, null);
            case ComputerWindows:
                return context.getResources().getDrawable(R.drawable.icon_computer_windows, null);
            case ComputerLinux:
                return context.getResources().getDrawable(R.drawable.icon_computer_linux, null);
            case AppleDevice:
                return context.getResources().getDrawable(R.drawable.icon_appledevice, null);
            case AndroidDevice:
                return context.getResources().getDrawable(R.drawable.icon_android_device, null);
            case WindowsDevice:
                return context.getResources().getDrawable(R.drawable.icon_windows_device, null);

            // Wearables, consoles and smart-home types follow; each maps to its own drawable.
            case SmartWatch:
                return context.getResources().getDrawable(R.drawable.icon_smartwatch, null);
            case AppleWatch:
                return context.getResources().getDrawable(R.drawable.icon_applewatch, null);
            case GameConsole:
                return context.getResources().getDrawable(R.drawable.icon_gameconsole, null);
            case SmartHomeHub:
                return context.getResources().getDrawable(R.drawable.icon_smarthomehub, null);
            case SmartBoiler:
                return context.getResources().getDrawable(R.drawable.icon_smartboiler, null);
            case SmartLightSwitch:
                return context.getResources().getDrawable(R.drawable.icon_smartswitch, null);
            case Doorbell:
                return context.getResources().getDrawable(R.drawable.icon_doorbell, null);
            case Alexa:
                return context.getResources().getDrawable(R.drawable.icon_amazonalexa, null);
            case GoogleHome:
                return context.getResources().getDrawable(R.drawable.icon_google_home, null);
            case SmartPlug:
                return context.getResources().getDrawable(R.drawable.icon_plug, null);
            case AmazonDot:
                return context.getResources().getDrawable(R.drawable.icon_amazon_dot, null);
            case Chromcast:
                return context.getResources().getDrawable(R.drawable.icon_chromecast, null);
            case Kindle:
                return context.getResources().getDrawable(R.drawable.icon_kindle, null);
            case LaptopHP:
                return context.getResources().getDrawable(R.drawable.icon_computer_hp, null);
            case LaptopDell:
                return context.getResources().getDrawable(R.drawable.icon_computer_dell, null);
            case PrinterHP:
                return context.getResources().getDrawable(R.drawable.icon_printer_hp, null);
            case PrinterCanon:
                return context.getResources().getDrawable(R.drawable.icon_printer_canon, null);
            case TVSony:
                return context.getResources().getDrawable(R.drawable.icon_tvsony, null);
            case TVSamsung:
                return context.getResources().getDrawable(R.drawable.icon_tvsumsung, null);

            // Types from this point on name a maker rather than a device kind and map to a general
            // icon for that maker. One of them reuses the drawable of a laptop type above.
            case Cannon:
                return context.getResources().getDrawable(R.drawable.icon_canon_device, null);
            case Dell:
                return context.getResources().getDrawable(R.drawable.icon_dell_device, null);
            case Google:
                return context.getResources().getDrawable(R.drawable.icon_google_device, null);
            case HP:
                return context.getResources().getDrawable(R.drawable.icon_computer_hp, null);
            case LG:
                return context.getResources().getDrawable(R.drawable.icon_lg_device, null);
            case Nest:
                return context.getResources().getDrawable(R.drawable.icon_nest_copy, null);
            case Philips:
                return context.getResources().getDrawable(R.drawable.icon_philips_device, null);
            case Sonos:
                return context.getResources().getDrawable(R.drawable.icon_sonos_copy, null);
            case Sony:
                return context.getResources().getDrawable(R.drawable.icon_sony_device, null);
            case Xiaomi:
                return context.getResources().getDrawable(R.drawable.icon_xiaomi, null);
            case Samsung:
                return context.getResources().getDrawable(R.drawable.icon_samsung_device, null);

            // A few types resolve to drawables whose names differ from the type name, so search by
            // drawable id when changing an icon.
            case SmartSocket:
                return context.getResources().getDrawable(R.drawable.icon_smartplug, null);
            case LaptopApple:
                return context.getResources().getDrawable(R.drawable.icon_apple_laptop_macbook, null);
            case BabyMonitor:
                return context.getResources().getDrawable(R.drawable.icon_babymonitor, null);
            case GoogleHomeMini:
                return context.getResources().getDrawable(R.drawable.icon_google_dot, null);
            case GoogleHomeMax:
                return context.getResources().getDrawable(R.drawable.icon_google_hub, null);
            case Huawei:
                return context.getResources().getDrawable(R.drawable.icon_huawei, null);
            case BoseSpeakers:
                return context.getResources().getDrawable(R.drawable.icon_speakers_bose, null);


            // Hobby, vehicle, network and virtualization types follow.
            case Amazon:
                return context.getResources().getDrawable(R.drawable.icon_amazon, null);
            case Arduino:
                return context.getResources().getDrawable(R.drawable.icon_arduino, null);
            case Medical:
                return context.getResources().getDrawable(R.drawable.icon_medical_iot, null);
            case SolarPanel:
                return context.getResources().getDrawable(R.drawable.icon_solarpanel, null);
            case StreamerTelenet:
                return context.getResources().getDrawable(R.drawable.icon_streamer_telent, null);
            case IRobot:
                return context.getResources().getDrawable(R.drawable.icon_irobot, null);
            case SmartCar:
                return context.getResources().getDrawable(R.drawable.icon_smart_car, null);
            case Gps:
                return context.getResources().getDrawable(R.drawable.icon_gps, null);
            case SmartBicycle:
                return context.getResources().getDrawable(R.drawable.icon_smart_bicycle, null);
            case Firewall:
                return context.getResources().getDrawable(R.drawable.icon_firewall, null);
            case SmartScooter:
                return context.getResources().getDrawable(R.drawable.icon_smart_scooter, null);
            case Wii:
                return context.getResources().getDrawable(R.drawable.icon_wii, null);
            case Nintendo:
                return context.getResources().getDrawable(R.drawable.icon_nintendo, null);
            case VMWARE:
                return context.getResources().getDrawable(R.drawable.icon_vmware, null);
            case Motorola:
                return context.getResources().getDrawable(R.drawable.icon_motorola, null);

            // Home-appliance and lifestyle types, added as a group after the others.
            case SmartWeatherStation:
                return context.getResources().getDrawable(R.drawable.icon_smart_weather_station, null);
            case AirQualityMonitor:
                return context.getResources().getDrawable(R.drawable.icon_air_quality_monitor, null);
            case CoffeeMachine:
                return context.getResources().getDrawable(R.drawable.icon_coffee_machine, null);
            case Cooking:
                return context.getResources().getDrawable(R.drawable.icon_cooking, null);
            case GardeningDevice:
                return context.getResources().getDrawable(R.drawable.icon_gardening_device, null);
            case PetFoodDispenser:
                return context.getResources().getDrawable(R.drawable.icon_pet_food_dispenser, null);
            case Fitness:
                return context.getResources().getDrawable(R.drawable.icon_fitenss, null);
            case SmartGlasses:
                return context.getResources().getDrawable(R.drawable.icon_smart_glasses, null);

            // Any type not listed, like Unknown, falls back to the generic devices icon, so new
            // enum values still get an image.
            default:
                return context.getResources().getDrawable(R.drawable.ic_devices, null);
        }

    }
}
