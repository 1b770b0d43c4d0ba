/*
 * Shows one device. The activity expects a "deviceMac" extra, looks that key up in MainModel's
 * devicesList and hands the result to a DeviceFragment tagged "device" in fragment_container;
 * further fragments are pushed over it on the back stack. It registers with Notifications in
 * onCreate and unregisters in onDestroy.
 */
package com.syrovik.samapp;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrovik.samapp.CustomNotifications.Notifications;
import com.syrovik.samapp.Misc.MyContextWrapper;

public class DeviceActivity extends AppCompatActivity {


    @Override
    protected void attachBaseContext(Context base) {
        // The base is wrapped before super, so the context this activity runs on is the one
        // MyContextWrapper returns for "he".
        super.attachBaseContext(MyContextWrapper.wrap(base, "he"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        getWindow().setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        Notifications.addActivity(this);
        String deviceMac = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            deviceMac = extras.getString("deviceMac");
        }
        // With no MAC there is nothing to show. addActivity has already run, and onDestroy still
        // follows finish, so the Notifications removal stays paired with it.
        if (deviceMac == null) {
            finish();
            return;
        }

        final MainModel model = MainModel.getInstance();
        // After a recreation the restored fragments and back stack stand; the restored first
        // fragment only gets its device again.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("device");
        DeviceFragment firstFragment = restored != null ? (DeviceFragment) restored : new DeviceFragment();
        firstFragment.setDevice(model.devicesList.get(deviceMac));

        // A fresh fragment is added only when none was restored; adding one on recreation would
        // place a second DeviceFragment in the container.
        if (restored == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, firstFragment, "device")
                    .commit();
    }

    /**
     * Unlike the first fragment, these are untagged and go on the back stack, so Back returns to
     * the fragment beneath.
     */
    public void addFragmentToStack(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Notifications.removeActivity(this);
    }

}
