package me.freecall.callindia.util;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    @Test
    public void aGrantInAFreshProcessIsCached() {
        // The process was killed while the permission dialog was open, so nothing is cached yet.
        PermissionUtil.mGrantedList = null;
        String[] asked = {Manifest.permission.RECORD_AUDIO};
        // isGrantedOnResult must build the list when it is null and not throw.
        assertTrue(PermissionUtil.isGrantedOnResult(asked, new int[] {PackageManager.PERMISSION_GRANTED}));
        assertTrue(PermissionUtil.mGrantedList.contains(Manifest.permission.RECORD_AUDIO));
    }
}
