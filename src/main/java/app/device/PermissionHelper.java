/*
 * Checks a runtime permission and asks the system for it when it is not granted. Granted
 * permissions are cached in a shared set, so later calls for them return true without a check.
 */
package app.device;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.ArraySet;

import java.util.Set;

public abstract class PermissionHelper {
    protected static Set grantedPermissions = null;


    public static boolean requestPermission(Activity activity, String permission, int permission_request_id) {
        if (grantedPermissions == null) {
            grantedPermissions = new ArraySet(5);
        }

        if (grantedPermissions.contains(permission)) {
            return true;
        }

        boolean granted;
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            grantedPermissions.add(permission);
            granted = true;
        } else {
            // Returns false at once; the user's answer arrives later in the activity's permission
            // result callback, tagged with permission_request_id.
            activity.requestPermissions(new String[]{permission}, permission_request_id);
            granted = false;
        }


        return granted;
    }
}
