/*
 * A developer console screen for editing the SAM ID and password held by Locker, picking an
 * environment string and toggling two flags on the Sam singleton. onCreate finds the views,
 * attaches the listeners, then fills the fields from Locker and the switches from Sam. The switch
 * listeners write to Sam at once. The radio group only updates env, which the save button persists
 * under KEY_BASE_URL along with the new credentials before going back. The two scan buttons push a
 * ScannerFragment onto this activity's back stack, and its callback fills the matching text field.
 */
package com.syrovik.samapp;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrovik.samapp.CustomWidgets.BarcodeScanner.ScannerFragment;
import com.syrovik.samtools.Misc.GlobalFunctions;
import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.Misc.SamInitProvider;
import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.Sam;

public class DevConsoleActivity extends AppCompatActivity {

    EditText samIDtxt;
    EditText samPwdTxt;
    EditText mobielIDTxt;
    EditText samCloudTokenTxt;

    Button scanSamIDBtn;
    Button scanSamPwdBtn;
    Button scanMobileIDBtn;
    Button openURLSettingsBtn;
    Button scanCloudTokenBtn;

    Button saveBtn;
    Switch verifyCertSwitch;
    Switch registerForPushSwitch;
    RadioGroup envGroup;

    TextView samIDTitleTextView;


    Locker locker;
    /**
     * Read from Locker at creation. The save handler reuses its cert, so saving a new ID and
     * password keeps the stored cert, or stores null when nothing was stored.
     */
    Credentials credentials;
    String token;
    /**
     * Only the radio group listener changes this, so if no listed environment button is ever
     * checked, save writes this initial value under KEY_BASE_URL.
     */
    String env = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_console);

        // The views must be found before listeners are attached; otherwise the setOn…Listener
        // calls would run on null fields.
        initUI();
        setListeners();

        // Locker is created after the listeners exist, but they only touch it on a click, which
        // cannot be handled before onCreate returns on the main thread.
        locker = new Locker(this);
        credentials = locker.getCredentials();
        token = locker.getCloudToken();

        // When nothing is stored, the fields keep their layout defaults.
        if (credentials != null) {
            samIDtxt.setText(credentials.samID);
            samPwdTxt.setText(credentials.samPwd);
        }
        if (token != null) {
            samCloudTokenTxt.setText(locker.getCloudToken());
        }
        String mobielID = locker.getMobileID();
        if (mobielID != null) {
            mobielIDTxt.setText(mobielID);
        }

        Sam sam = Sam.getInstance();
        // The switch listeners are already attached. A true value flips the switch and fires its
        // listener, which sets the same true back on Sam. A false value leaves the switch
        // unchanged and fires nothing.
        verifyCertSwitch.setChecked(sam.getShouldVerifyCert());
        registerForPushSwitch.setChecked(sam.getShouldRegisterForPush());
    }

    private void initUI() {
        samIDtxt = findViewById(R.id.sam_id_txt);
        samPwdTxt = findViewById(R.id.sam_pwd_txt);
        mobielIDTxt = findViewById(R.id.mobile_id_txt);
        samCloudTokenTxt = findViewById(R.id.cloud_token_txt);
        samIDTitleTextView = findViewById(R.id.textView32);
        scanSamIDBtn = findViewById(R.id.sam_id_scan_btn);
        scanSamPwdBtn = findViewById(R.id.sam_pwd_scan_btn);
        scanMobileIDBtn = findViewById(R.id.mobile_id_scan_btn);
        openURLSettingsBtn = findViewById(R.id.open_urls_console_btn);
        saveBtn = findViewById(R.id.console_save_and_reload);
        verifyCertSwitch = findViewById(R.id.verify_cert_switch);
        registerForPushSwitch = findViewById(R.id.register_for_push_switch);
        envGroup = findViewById(R.id.env_group);
    }

    private void setListeners() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the switch was on, this fires its listener, so Sam's register-for-push flag
                // is off after every save.
                registerForPushSwitch.setChecked(false);
                // Built from whatever text the fields hold now, including text filled in by the
                // scanner.
                Credentials creds = new Credentials(samIDtxt.getText().toString(), samPwdTxt.getText().toString(),
                        credentials != null ? credentials.cert: null);
                locker.setCredentials(creds);

                GlobalFunctions.writeValueForKey("KEY_BASE_URL", env, SamInitProvider.context);
                // This pops a scanner fragment if one is still on the back stack; otherwise it
                // finishes the activity.
                onBackPressed();
            }
        });

        envGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This reads the same ID as checkedId. Any ID not listed below, including -1 when
                // the group is cleared, leaves env as it was.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.dev_env:
                        env = ".dev.app.example";
                        break;
                    case R.id.staging_io_env:
                        env = ".staging.app.example";
                        break;
                    case R.id.staging_com_env:
                        env = ".staging.app2.example";
                        break;
                    case R.id.demo_env:
                        env = ".demo.app.example";
                        break;
                    case R.id.rcn_env:
                        env = ".demo.partner-a.example";
                        break;
                    case R.id.tln_pre_prod_env:
                        env = ".int.partner-b.example";
                        break;
                    case R.id.tln_prod_env:
                        env = ".prd.partner-b.example";
                        break;
                    case R.id.bzq_prd_env:
                        env = ".prod.partner-c.example";
                        break;
                    case R.id.securing_sam_env:
                        env = ".app.example";
                        break;
                }
            }
        });

        // Changes here reach Sam immediately, not on save.
        verifyCertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Sam.getInstance().setShouldVerifyCert(isChecked);
            }
        });

        registerForPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Sam.getInstance().setShouldRegisterForPush(isChecked);
            }
        });

        scanSamIDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh fragment is made on every tap. Its callback writes the scanned string
                // into the SAM ID field.
                ScannerFragment scannerFragment = ScannerFragment.newInstance("Scanner Fragment", "Instance 1");
                scannerFragment.scanOnlySerial = false;
                scannerFragment.listener = new ScannerFragment.ScannedResult() {
                    @Override
                    public void onSerialArrived(String result) {
                        samIDtxt.setText(result);
                    }
                };

                // The fragment is committed before the camera permission is requested, so it is
                // already showing while the permission prompt appears.
                addFragmentToStack(scannerFragment);
                grantCameraPermissionIfNeeded();
            }
        });

        scanSamPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the SAM ID button, but the result goes into the password field.
                ScannerFragment scannerFragment = ScannerFragment.newInstance("Scanner Fragment", "Instance 1");
                scannerFragment.scanOnlySerial = false;
                scannerFragment.listener = new ScannerFragment.ScannedResult() {
                    @Override
                    public void onSerialArrived(String result) {
                        samPwdTxt.setText(result);
                    }
                };

                addFragmentToStack(scannerFragment);
                grantCameraPermissionIfNeeded();
            }
        });
    }

    /**
     * Replaces the container's contents and records the change on the back stack, so Back or
     * popFragmentFromStack brings back the previous content.
     */
    public void addFragmentToStack(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.console_activity_fragment_container, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * The request is made on every scan tap. Android shows a prompt only while the permission is
     * not yet granted.
     */
    private void grantCameraPermissionIfNeeded() {
        String[] perms = {Manifest.permission.CAMERA};
        int requestCode = 1;

        ActivityCompat.requestPermissions(this, perms, requestCode);
    }


    /**
     * Undoes the most recent addFragmentToStack; this does nothing when the back stack is empty.
     */
    public void popFragmentFromStack() {
        getSupportFragmentManager().popBackStack();
    }
}
