/*
 * Hosts the network settings screens in one fragment container, attaching a base context passed
 * through MyContextWrapper.wrap with "he". On creation it shows the network settings menu and,
 * when the launching intent carries a true should_open_wifi_settings extra, replaces it at once
 * with the Wi-Fi settings screen. Child fragments call addFragmentToStack to go deeper, and back
 * returns to the screen before. The activity is added to Notifications on create and removed on
 * destroy.
 */
package com.syrovik.samapp.NetworkSettings;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syrovik.samapp.CustomNotifications.Notifications;
import com.syrovik.samapp.Misc.MyContextWrapper;
import com.syrovik.samapp.R;

public class NetworkSettingsActivity extends AppCompatActivity{

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "he"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_network_settings);
        Notifications.addActivity(this);
        getWindow().setStatusBarColor(getResources().getColor(R.color.statusBarColor));

        // add fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, NetworkSettingsFragment.newInstance());
        fragmentTransaction.commit();

        // open the wifi settings directly if requested
        Bundle deeplinkInfo = getIntent().getExtras();
        // A missing extra and a false one both leave the menu screen in place.
        if (deeplinkInfo != null && deeplinkInfo.containsKey("should_open_wifi_settings")) {
            if (deeplinkInfo.getBoolean("should_open_wifi_settings")) {
                // add fragment
                FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
                // This replace adds no back-stack entry, so pressing back leaves the activity
                // instead of returning to the menu.
                fragmentTransaction2.replace(R.id.fragment_container, WifiSettingsFragment.newInstance());
                fragmentTransaction2.commit();
            }
        }
    }

    public void addFragmentToStack(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations (R.anim.enter,R.anim.exit,R.anim.pop_enter, R.anim.pop_exit);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The unnamed back-stack entry lets back undo this replace, playing the pop animations set
        // above.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Notifications.removeActivity(this);
    }
}
