/*
 * Collects the permissions that the app's own package declares but does not yet hold, asks the
 * user for them through the given activity, and reports the outcome to a ResultListener. request
 * stores the listener and then either calls back at once or starts the system request. The
 * activity must forward its onRequestPermissionsResult call here so that the stored listener
 * receives permissionsGranted or permissionsDenied. A second request replaces the listener of the
 * first.
 */
package it.lac.intime;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsRequestor {

    /**
     * Marks the requests made here; results that carry any other code are ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;
    private final Activity activity;
    private ResultListener resultListener;

    public PermissionsRequestor(final Activity activity) {
        this.activity = activity;
    }

    public void request(final ResultListener resultListener) {
        this.resultListener = resultListener;
        final String[] permissionsToRequest = getPermissionsToRequest();
        // With nothing missing, the listener is called synchronously and no system dialog appears.
        if (permissionsToRequest.length == 0) {
            resultListener.permissionsGranted();
        } else {
            ActivityCompat.requestPermissions(activity, permissionsToRequest, PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * If the package lookup fails, the stack trace is printed and whatever was collected is
     * returned, possibly an empty array, which request treats as everything granted.
     */
    private String[] getPermissionsToRequest() {
        final List<String> permissionsToRequest = new ArrayList<>();
        try {
            final String packageName = activity.getPackageName();
            // API 33 and later use the PackageInfoFlags overload; older releases take the plain
            // int flags.
            final PackageInfo packageInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                    activity.getPackageManager().getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS)) :
                    activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (final String permission : packageInfo.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        // These permissions do not exist as runtime permissions before Android Q
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (permission.equals(Manifest.permission.ACTIVITY_RECOGNITION) || permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
                            continue;
                        } else {
                            permissionsToRequest.add(permission);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissionsToRequest.toArray(new String[0]);
    }

    public void onRequestPermissionsResult(final int requestCode, @NonNull final int[] grantResults) {
        // An empty grantResults array, which Android delivers when the request is cancelled,
        // produces no callback at all.
        if (resultListener == null || grantResults.length == 0) {
            return;
        }
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            boolean grantedAll = true;
            for (final int grantResult : grantResults) {
                // A single denial makes the whole result denied, e.g. [GRANTED, DENIED] gives
                // false and then permissionsDenied.
                grantedAll &= (grantResult == PackageManager.PERMISSION_GRANTED);
            }
            if (grantedAll) {
                resultListener.permissionsGranted();
            } else {
                resultListener.permissionsDenied();
            }
        }
    }

    public interface ResultListener {

        void permissionsDenied();

        void permissionsGranted();

    }

}
