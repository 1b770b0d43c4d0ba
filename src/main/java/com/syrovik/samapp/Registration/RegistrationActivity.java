/*
 * Runs the registration flow as a three-page swipe pager (welcome, Wi‑Fi check, digits), with a
 * back stack of router-help fragments that can be laid over it. Selecting a page reports the
 * screen to SamTracker. On the Wi‑Fi page it also asks for coarse location, and a later grant
 * makes the Wi‑Fi fragment refresh its network name. In onCreate the activity registers itself
 * with RegistrationHelper, which then drives it through endRegistrationFlow or
 * stopRegistrationFlow. On success the activity replaces itself with MainActivity.
 */
package com.syrovik.samapp.Registration;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.syrovik.samapp.BaseActivity;
import com.syrovik.samapp.CustomWidgets.Dialogs;
import com.syrovik.samapp.CustomViewPager;
import com.syrovik.samapp.MainActivity;
import com.syrovik.samapp.MainModel;
import com.syrovik.samapp.Misc.MyContextWrapper;
import com.syrovik.samapp.R;
import com.syrovik.samapp.SamTracker.Enums.Screen;
import com.syrovik.samapp.SamTracker.SamTracker;
import com.syrovik.samtools.Misc.GlobalFunctions;

public class RegistrationActivity extends BaseActivity {

    /**
     * Created in onCreate and null before that, which is why permissionAccepted checks it.
     */
    private MyPagerAdapter mPagerAdapter;
    CustomViewPager mPager;

    /**
     * Request code passed to checkForPermissions for the location prompt, and matched again in
     * permissionAccepted.
     */
    public final static int PERMISSION_REQUEST_LOCATION = 101;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes the base, so resource lookups such as the dialog strings in
        // stopRegistrationFlow go through what MyContextWrapper.wrap returns for "he".
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "he"));
    }

    @Override
    public void onBackPressed() {
        // There are entries only while fragments pushed by addFragmentToStack are showing; back
        // then pops one of them.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        }
        else {
            // With nothing to pop, the task is sent to the background instead of finishing the
            // activity, so the pager and its state are kept for when the user returns.
            moveTaskToBack(true);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);

        mPager = findViewById(R.id.registration_pager);

        // Instantiate the PagerAdapter and attach it to the ViewPager.
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);


        // Track the screen whenever a page is selected
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // getItem returns the adapter's own fragment instances, so the instanceof checks
                // below match the page that was selected; a page not covered by a branch is not
                // tracked.
                if (mPager.getAdapter() instanceof FragmentPagerAdapter) {
                    FragmentPagerAdapter adapter = (FragmentPagerAdapter)mPager.getAdapter();
                    Fragment f = adapter.getItem(i);

                    if ((f) instanceof WelcomeFragment) {
                        SamTracker.getInstance().entered(Screen.Welcome);
                    }
                    else if ((f) instanceof CheckWifiFragment) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ) {
                            // Coarse location is requested here only on API 27 and later, each
                            // time page 1 is selected; the result comes back through
                            // permissionAccepted.
                            checkForPermissions(PERMISSION_REQUEST_LOCATION, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
                        }

                        SamTracker.getInstance().entered(Screen.CheckWifi);
                    }
                    else if ((f) instanceof SerialFragment) {

                        SamTracker.getInstance().entered(Screen.Serial);
                    }
                    else if ((f) instanceof PhoneFragment) {
                        SamTracker.getInstance().entered(Screen.Phone);
                    }
                    else if ((f) instanceof DigitsFragment) {
                        SamTracker.getInstance().entered(Screen.Pincode);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Gives RegistrationHelper the activity it calls back into when validation succeeds.
        RegistrationHelper.getInstance().registrationActivity = this;

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Only a forced update produces a dialog; any other result, including an error, is
            // ignored.
            MainModel.getInstance().checkAppVersionSupport(info.versionName, (res, forceUpdate, error) -> {
                if (forceUpdate) {
                    Dialogs.appVersionOldForceUpdate(this);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // This cannot normally happen for the app's own package; the version check is then
            // skipped.
            e.printStackTrace();
        }
    }




    public void switchToPage(int pageIndex) {
        // Animated scroll; the page change listener above then fires for the new page.
        mPager.setCurrentItem(pageIndex, true);
    }

    public void endRegistrationFlow(String mobileID) {
        // Stores the ID in the app's key-value storage under "mobile_id" before leaving, so it is
        // already in place when MainActivity starts.
        GlobalFunctions.writeValueForKey("mobile_id", mobileID, this);

        startSplashScreen();
    }


    public void stopRegistrationFlow() {
        // Posted to the UI thread so this can be called from a network callback, since the dialog
        // must be built there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title        = getResources().getString(R.string.an_error_occurred);
                String msg          = getResources().getString(R.string.connect_to_wifi_and_start_again);
                String btnText      = getResources().getString(R.string.start_over);

                AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(msg);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, btnText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            } });

                // Dismissing by the button or by cancelling ends up here and sends the pager back
                // to page 0, so the flow starts over.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mPager.setCurrentItem(0);
                    }
                });
                alertDialog.show();
            }
        });
    }


    public void startSplashScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        // Calling finish first still lets startActivity run, and it removes this activity from the
        // stack so going back from MainActivity does not return here.
        finish();
        startActivity(intent);
        // MainActivity gets no enter animation, while this activity fades out with
        // R.anim.fade_out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Puts the given fragment in the container over the pager and records the swap on the back
     * stack without a name, so each popBackStack undoes exactly one call; commit is asynchronous
     * and runs later on the main thread.
     */
    void addFragmentToStack(Fragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.replace(R.id.registration_activity_fragment_container, to);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }

    public void popFragmentFromStack() {
        // Asynchronous; it undoes the most recent addFragmentToStack, or does nothing when the
        // stack is empty.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void permissionAccepted() {
        super.permissionAccepted();

        // PERMISSION_REQUEST is inherited from BaseActivity; only the location request is handled
        // here.
        if (PERMISSION_REQUEST == PERMISSION_REQUEST_LOCATION) {

            // Guards against a grant arriving before onCreate has built the adapter.
            if (mPagerAdapter != null && mPagerAdapter.wifiFragment != null) {
                mPagerAdapter.wifiFragment.updateNetworkName();
            }
        }

    }

    /**
     * The three pages are created once, together with the adapter. getItem hands back these same
     * instances, which onPageSelected relies on; after a recreation the pager shows restored pages
     * instead, so instantiateItem keeps wifiFragment on the one shown, for permissionAccepted.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Created when the adapter is constructed, before the pager asks for any page.
         */
        WelcomeFragment     welcomeFragment = WelcomeFragment.newInstance("Welcome Fragment", "Instance 1");
        CheckWifiFragment   wifiFragment    = CheckWifiFragment.newInstance("Wifi Fragment", "Instance 1");
        DigitsFragment      digitsFragment  = DigitsFragment.newInstance("Digits Fragment", "Instance 1");


        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof CheckWifiFragment) wifiFragment = (CheckWifiFragment) item;
            return item;
        }


        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem, which cover positions 0 to 2.
            return 3;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: // Fragment # 0 - This will show Welcome fragment
                    return welcomeFragment;
                case 1: // Fragment # 1 - This will show Wifi Fragment
                    return wifiFragment;
                case 2: // Fragment # 2 - This will show Digits fragment
                    return digitsFragment;
                default:
                    // Not reached while getCount returns 3.
                    return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles go by position; any position without a case gets an empty string.
            switch (position) {
                case 0:
                    return "Zones";
                case 1:
                    return "Router";
                case 2:
                    return "Devices";
                case 3:
                    return "Feed";
            }
            return "";
        }
    }
}
