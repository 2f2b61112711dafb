/*
 * Checks runtime permissions and remembers the granted ones in a static set, so repeat checks skip
 * the system call. When a check is denied, it launches the request dialog with the given code. The
 * activity's result callback should then pass the result arrays to isGrantedOnResult, which adds
 * the permission to the set once granted. Below API 23, every permission counts as granted.
 */
package me.freecall.callindia.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.ArraySet;

import androidx.core.content.ContextCompat;

import java.util.Set;

public class PermissionUtil {

    protected static Set<String> mGrantedList;

    /**
     * Returns false right after asking, because the user's answer arrives later through the
     * activity's result callback. A grant that is revoked later still reads true from the set for
     * the rest of the process.
     */
    public static boolean isPermissonGrant(Activity activity, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionUtil.mGrantedList == null) {
                PermissionUtil.mGrantedList = new ArraySet<>(5);
            }
            if (PermissionUtil.mGrantedList.contains(permission)) {
                return true;
            }
            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                PermissionUtil.mGrantedList.add(permission);
            } else {
                activity.requestPermissions(new String[]{permission}, requestCode);
            }
            return granted;
        }
        return true;
    }

    /**
     * Only the first entry is read, which matches the single-permission request made above. An
     * empty result array gives false.
     */
    public static boolean isGrantedOnResult(String[] permissions, int[] grantResults){
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A fresh process (killed while the dialog was open) has no cache yet.
            if (PermissionUtil.mGrantedList == null) {
                PermissionUtil.mGrantedList = new ArraySet<>(5);
            }
            PermissionUtil.mGrantedList.add(permissions[0]);
            return true;
        }
        return false;
    }
}
