/*
 * Gives fragments a permission check that calls the overridable permissionAccepted hook once every
 * requested permission is granted, either at once or after the system dialog returns.
 */
package com.syrovik.samapp;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    protected int PERMISSION_REQUEST;

    /**
     * Stops at the first permission not granted and requests the whole array under code. An empty
     * array counts as granted.
     */
    protected void checkForPermissions(int code, String[] permissions) {
        PERMISSION_REQUEST = code;
        boolean hasPermissions = true;
        for (String permission : permissions) {
            hasPermissions = ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermissions) {
                break;
            }
        }
        if (!hasPermissions) {
            requestPermissions(permissions, code);
        } else {
            permissionAccepted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0) {
            return;
        }
        // Only the code from the latest checkForPermissions call matches. A denial, or an
        // interrupted request with empty arrays, calls nothing.
        if (requestCode == PERMISSION_REQUEST) {
            boolean allGranted = false;
            if (grantResults.length > 0) {
                allGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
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
