/*
 * Stand-in for the EasyPermissions library (pub.devrel:easypermissions), which the code calls with a
 * shortened method name: checks and requests runtime permissions through the support library.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class EasyPermissions {
    private EasyPermissions() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Requests perms; the activity hears the answer in onRequestPermissionsResult(requestCode, ...). */
    public static void a(Activity activity, int requestCode, String... perms) {
        // This asks even when every permission is already granted, and shows no rationale, while
        // EasyPermissions reports the grant at once without asking.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
