package com.garmelio.classes;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Run-time permission checks and requests. The answers reach the activity's
 * onRequestPermissionsResult under these request codes: MainActivity hands 2 (storage) to the
 * product detail screen's share and opens the call dialog on 6 (call).
 */
public class MarshMallowPermission {

    private static final int STORAGE_PERMISSION_REQUEST_CODE = 2;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    private static final int CALL_PERMISSION_REQUEST_CODE = 6;

    private final Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissionForCall() {
        return isGranted(Manifest.permission.CALL_PHONE);
    }

    public boolean checkPermissionForCamera() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public boolean checkPermissionForExternalStorage() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermissionForCall() {
        requestPermissionForCall(false);
    }

    /**
     * With explain, a user who has turned the request down before is first told why it is asked
     * again.
     */
    public void requestPermissionForCall(boolean explain) {
        if (explain && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
            Toast.makeText(activity, "Call permission is needed to call customer service.", Toast.LENGTH_LONG).show();
        }
        request(Manifest.permission.CALL_PHONE, CALL_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForCamera() {
        request(Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForExternalStorage() {
        request(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_REQUEST_CODE);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void request(String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
