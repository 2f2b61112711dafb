// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): logged
// event names are kept in memory, in order; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> names = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle bundle) {
        // The bundle is dropped and only the name is kept.
        names.add(name);
    }

    /** Stand-in access for tests: the names of the events logged so far. */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(names);
    }
}
