/*
 * Process-wide singleton holding a set of phone-number strings; matching is exact string equality,
 * so differently formatted forms of a number differ. createInstance must run before getInstance
 * returns non-null.
 */
package me.freecall.callindia.core;

import java.util.HashSet;

public class GlobalData {

    protected static GlobalData sInstance;
    protected HashSet<String> mNumberSet = new HashSet<String>();

    protected GlobalData() {

    }

    public static void createInstance() {
        if (sInstance == null) {
            sInstance = new GlobalData();
        }
    }

    public static GlobalData getInstance() {
        return sInstance;
    }

    public void addPhoneNumber(String phoneNumber) {
        mNumberSet.add(phoneNumber);
    }

    public boolean hasPhoneNumber(String phoneNumber) {
        return mNumberSet.contains(phoneNumber);
    }

}
