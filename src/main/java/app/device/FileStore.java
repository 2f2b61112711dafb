/*
 * Uses empty marker files in the app's internal files directory as persistent flags: writeTag
 * creates one, isTagExist tests for it and deleteTag removes it. The directory path is read once
 * from the application context and cached. Errors are caught, so writeTag never throws and the two
 * checks return false when an error occurs.
 */
package app.device;

import android.content.Context;

import java.io.File;

import me.freecall.callindia.CallIndiaApplication;

public class FileStore {

    protected static String sTagDir = "";
    public static String getTagDir() {
        if (sTagDir != null && sTagDir.length() == 0) {
            Context context = CallIndiaApplication.getAppContext();
            sTagDir = context.getFilesDir().getAbsolutePath();
        }
        return sTagDir;
    }

    public static void writeTag(String sTagFileName) {
        try {
            File dest = new File(getTagDir(), sTagFileName);
            if (!dest.exists()) {
                dest.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isTagExist(String sTagFileName) {
        try {
            File path = new File(getTagDir(), sTagFileName);
            return path.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A tag that is already absent counts as deleted and returns true.
     */
    public static boolean deleteTag(String sTagFileName) {
        try {
            File path = new File(getTagDir(), sTagFileName);
            if (!path.exists()) {
                return true;
            }
            return path.delete();
        } catch (Exception e) {
            return false;
        }
    }
}
