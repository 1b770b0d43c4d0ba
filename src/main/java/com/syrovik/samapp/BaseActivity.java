/*
 * Lets a subclass request a set of runtime permissions and have permissionAccepted called once all
 * of them are granted. That happens at once when they already are, or after the system reports
 * back with the remembered request code.
 */
package com.syrovik.samapp;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission-check base for activities, the same pattern as BaseFragment; subclasses override
 * permissionAccepted.
 */
public class BaseActivity extends AppCompatActivity {

    protected int PERMISSION_REQUEST;

    /**
     * Only one request code is remembered; a later call overwrites it.
     */
    protected void checkForPermissions(int code, String[] permissions) {
        PERMISSION_REQUEST = code;
        boolean hasPermissions = true;
        // The loop stops at the first permission that is not granted; an empty array leaves
        // hasPermissions true and calls permissionAccepted directly.
        for (String permission : permissions) {
            hasPermissions = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermissions) {
                break;
            }
        }
        if (!hasPermissions) {
            ActivityCompat.requestPermissions(this, permissions, code);
        } else {
            permissionAccepted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays mean the request was interrupted, so nothing is reported.
        if (permissions.length == 0) {
            return;
        }
        // Results for other request codes are ignored, and a denial calls nothing, so subclasses
        // only hear of success.
        if (requestCode == PERMISSION_REQUEST) {
            // An empty grantResults array counts as not granted.
            boolean allGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                permissionAccepted();
            }
        }
    }

    protected void permissionAccepted() {

    }

}
