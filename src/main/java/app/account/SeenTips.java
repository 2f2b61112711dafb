/*
 * Tracks tip ids already shown, in memory only, plus an enabled flag. init must run before
 * getInstance returns non-null.
 */
package app.account;

import java.util.HashSet;

/**
 * Set of tip ids that were already shown.
 */
public class SeenTips {
    protected static SeenTips instance;

    protected HashSet seen;
    protected boolean enabled = true;

    protected SeenTips() {
        seen = new HashSet();
    }

    public static void init() {
        if (instance == null) {
            instance = new SeenTips();
        }
    }

    public static SeenTips getInstance() {
        return instance;
    }

    public void markSeen(String id) {
        // Adding an id that is already present has no effect.
        seen.add(id);
    }

    public boolean isSeen(String id) {
        return seen.contains(id);
    }

    /**
     * Whether tips are enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void disable() {
        // Nothing in this class sets enabled back to true.
        enabled = false;
    }

}
