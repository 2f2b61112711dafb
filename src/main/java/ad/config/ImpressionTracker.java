package ad.config;

import java.util.HashMap;

/**
 * Counts, per ad type, the requests that found an ad of the place already loaded.
 */
public class ImpressionTracker {
    /**
     * Keyed by ad type; a type with no entry has no requests counted yet.
     */
    private final HashMap<Integer, Integer> counts = new HashMap<>();

    public synchronized void recordAlreadyLoaded(int type) {
        Integer count = counts.get(type);
        counts.put(type, count == null ? 1 : count + 1);
    }
}
