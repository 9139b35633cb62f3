/*
 * Base activity that runs an action only once the camera or external-storage runtime permission is
 * held. A subclass calls runPermissionRequest with its own request code and a permission code, and
 * the request code is remembered in pendingRequest. If the permission is already held,
 * handleRequest runs at once; otherwise a Snackbar explains the need and the system dialog is
 * shown. When the dialog returns, onRequestPermissionsResult reports the outcome through
 * onPermissionResult and, on a grant, replays the remembered request through retryPendingRequest.
 */
package com.cyvenia.DentalRecord.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.cyvenia.DentalRecord.R;
import com.cyvenia.DentalRecord.database.DebugHelper;

/*
    PermissionActivity
        - Helps deal with runtime permission requests
*/


public abstract class PermissionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    // Settings
    static final String TAG4 = "permissionActivity";

    // Constants
    protected static final int REQUEST_NONE = 0;
    /**
     * These two values serve both as the permission selector for runPermissionRequest and
     * hasPermission and as the request code given to requestPermissions, so
     * onRequestPermissionsResult can switch on them directly.
     */
    protected static final int REQUEST_STORAGE = 99;
    protected static final int REQUEST_CAMERA = 77;
    protected static final int REQUEST_RESET = 11904558;

    // Attributes
    CoordinatorLayout snackbarContainer = null;
    /**
     * Holds the request code to replay once a permission is granted; REQUEST_NONE means nothing is
     * waiting.
     */
    private int pendingRequest = REQUEST_NONE;

    // Events

    protected void handleRequest(int request) {
        // Only REQUEST_RESET is handled here, by clearing the pending request; any other code is
        // ignored unless a subclass overrides this method.
        switch(request) {
            case REQUEST_RESET:
                clearPendingRequest();
                break;
        }
    }

    public void runPermissionRequest(int request, int permission) {
        // Stored before the check so that, if the permission has to be asked for, the grant
        // callback can replay this request. A permission value other than the two codes sets the
        // pending request but neither runs it nor asks.
        pendingRequest = request;
        switch (permission) {
            case REQUEST_CAMERA:
                if (hasCameraPermission()) {
                    handleRequest(request);
                } else {
                    showCameraPermissionSnackbar();
                }
                break;
            case REQUEST_STORAGE:
                if (hasStoragePermission()) {
                    handleRequest(request);
                } else {
                    showStoragePermissionSnackbar();
                }
                break;
        }
    }

    /**
     * Called from onRequestPermissionsResult before any retry; in this class it takes no action
     * for any code.
     */
    protected void onPermissionResult(int request, boolean granted) {
        switch(request) {
        }
    }

    // Helpers

    public boolean hasPermission(int permission) {
        // Starts true, so below Marshmallow, where permissions are granted at install time, every
        // code reports granted; from Marshmallow on, an unknown code reports false.
        boolean response = true;
        // Runtime permissions only need checking on Marshmallow and above
        if (DebugHelper.hasMarshmallow()) {
            switch(permission) {
                case REQUEST_CAMERA:
                    response = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                                                                    == PackageManager.PERMISSION_GRANTED;
                    break;
                case REQUEST_STORAGE:
                    response = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                                                    == PackageManager.PERMISSION_GRANTED;
                    break;
                default:
                    response = false;
                    break;
            }
        }
        Log.i(TAG4, "Permission granted? "+( response ? "Yes": "No" ));
        return response;
    }

    public int getPendingRequest() {
        return pendingRequest;
    }

    public void clearPendingRequest() {
        pendingRequest = REQUEST_NONE;
    }

    public boolean hasStoragePermission() {
        return hasPermission(REQUEST_STORAGE);
    }

    public boolean hasCameraPermission() {
        return hasPermission(REQUEST_CAMERA);
    }

    // Interactions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_CAMERA:
                // Only the first result is read because each request asks for a single permission;
                // an empty array, as when the dialog is interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionResult(REQUEST_CAMERA, true);
                    // Replays the request saved by runPermissionRequest now that the permission is
                    // held.
                    retryPendingRequest();
                } else {
                    onPermissionResult(REQUEST_CAMERA, false);
                }
                break;
            case REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionResult(REQUEST_STORAGE, true);
                    retryPendingRequest();
                } else {
                    onPermissionResult(REQUEST_STORAGE, false);
                }
                break;
        }
    }

    /*
        Snackbars
     */

    public void showStoragePermissionSnackbar() {
        try {
            // If the lookup throws, snackbarContainer keeps whatever value it had before. If the
            // layout has no coordinatorLayout view, the field is null and the method returns
            // without asking for the permission.
            snackbarContainer = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        } catch (Exception e) {
        }
        if (snackbarContainer == null) return;

        // Android returns true here after the user has denied once without choosing not to be
        // asked again; in that case the system dialog is requested only from the Snackbar's OK
        // action.
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (showRationale) {
                String messageStr = getResources().getString(R.string.permission_request).
                        replace("%s", getResources().getString(R.string.permission_storage_access));
                Snackbar snack = Snackbar.make(snackbarContainer, messageStr,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(getResources().getString(R.string.common_bt_ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ActivityCompat.requestPermissions(
                                                PermissionActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_STORAGE);
                                    }
                                });
                snack.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                snack.show();

        }
        else {
            // With no rationale due, for example on the first request or after the user chose not
            // to be asked again, a short notice is shown and the dialog is requested straight
            // away. The message is built by replacing %s in the template with the permission's
            // name.
            String messageStr = getResources().getString(R.string.permission_not_available).
                    replace("%s", getResources().getString(R.string.permission_storage_access));
            Snackbar snack = Snackbar.make(snackbarContainer, messageStr,
                    Snackbar.LENGTH_SHORT);
            snack.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snack.show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);
        }
    }

    public void showCameraPermissionSnackbar() {
        try {
            // Uses the same lookup and early return as the storage case, applied to the camera
            // permission.
            snackbarContainer = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        } catch (Exception e) {
        }
        if (snackbarContainer == null) return;

        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.CAMERA );
        if (showRationale) {
            String messageStr = getResources().getString(R.string.permission_request).
                    replace("%s", getResources().getString(R.string.action_from_camera));
            Snackbar snack = Snackbar.make(snackbarContainer,
                    messageStr,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.common_bt_ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(PermissionActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            REQUEST_CAMERA);
                                }
                            });
            snack.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snack.show();
        }
        else {
            String messageStr = getResources().getString(R.string.permission_not_available).
                    replace("%s", getResources().getString(R.string.action_from_camera));
            Snackbar snack = Snackbar.make(snackbarContainer,
                    messageStr,
                    Snackbar.LENGTH_SHORT);
            snack.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            snack.show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        }
    }


    protected void retryPendingRequest() {
        // Replays whatever code is pending; with REQUEST_NONE the base handleRequest does nothing.
        handleRequest(getPendingRequest());
    }
}
