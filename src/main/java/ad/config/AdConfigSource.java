package ad.config;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.device.TimeUtil;
import cloudconfig.RemoteConfig;
import cloudconfig.RemoteConfigManager;

/**
 * The ad places of the remote config AdPosCfg ({"places":[...]}, see AdPlace), re-read on each
 * config update, and the show records of this run that their limits are checked against.
 */
public class AdConfigSource {
    public interface PlacesListener {
        void onPlacesUpdated(Set<String> networks);
    }

    private final RemoteConfig config;
    private HashMap<String, AdPlace> places = new HashMap<>();
    private final HashMap<String, ShowRecord> records = new HashMap<>();
    private PlacesListener placesListener;

    public AdConfigSource(Context context) {
        this.config = new RemoteConfig(context, RemoteConfigManager.ConfigKey.ID_AdPosCfg);
        loadPlaces();
        this.config.addListener(() -> onConfigChanged());
    }

    private void onConfigChanged() {
        loadPlaces();
        notifyPlaces();
    }

    private void loadPlaces() {
        // The new map is filled aside and swapped in under the lock, so readers see either the old
        // or the new places, never a half-filled map.
        HashMap<String, AdPlace> loaded = new HashMap<>();
        JSONArray array = config.getJSONArray("places");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject cfg = array.optJSONObject(i);
            // Entries without an id are skipped; a later entry with the same id replaces the
            // earlier one.
            if (cfg != null && !cfg.optString("id").isEmpty()) {
                loaded.put(cfg.optString("id"), new AdPlace(cfg));
            }
        }
        synchronized (this) {
            places = loaded;
        }
    }

    /**
     * The listener hears the networks of the listed places now and after each config update.
     */
    public void setPlacesListener(PlacesListener listener) {
        this.placesListener = listener;
        notifyPlaces();
    }

    private void notifyPlaces() {
        // The networks are gathered under the lock, and the listener is then called outside it.
        HashSet<String> networks = new HashSet<>();
        synchronized (this) {
            for (AdPlace place : places.values()) {
                // Places with no "sdk" give no network, so placeholders made by ensurePlace are
                // left out.
                if (!place.getSid().isEmpty()) {
                    networks.add(place.getSid());
                }
            }
        }
        if (placesListener != null) {
            placesListener.onPlacesUpdated(networks);
        }
    }

    /**
     * Never null: an id that the config does not list gets a disabled place with no network.
     */
    public synchronized AdPlace ensurePlace(String id) {
        AdPlace place = places.get(id);
        if (place == null) {
            // The placeholder is stored so repeated calls return the same object; the next config
            // load drops it.
            place = new AdPlace(new JSONObject());
            places.put(id, place);
        }
        return place;
    }

    public AdPlace getPlace(String id) {
        return ensurePlace(id);
    }

    public String getSourceName() {
        return "AdPosCfg";
    }

    public boolean isEnabled(String id) {
        return getPlace(id).isEnabled();
    }

    /**
     * Checks the limits in the mask in this order and returns the first that fails, else 0: 1
     * disabled, 4 shows today, 8 interval since the place's ad was last on screen. The other
     * bits (2 no SDK, 16 clicks, 32 load interval) have no records here and pass.
     */
    public synchronized int checkLimit(int mask, String id) {
        AdPlace place = getPlace(id);
        ShowRecord record = record(id);
        long now = System.currentTimeMillis();
        if ((mask & 1) != 0 && !place.isEnabled()) {
            return 1;
        }
        // A maxShows of 0 means no daily limit.
        if ((mask & 4) != 0 && place.maxShows > 0 && record.showsOn(now) >= place.maxShows) {
            return 4;
        }
        // The later of show and close counts. With interval 30, an ad shown at t and closed at
        // t+20s blocks until t+50s. A place never shown has both times 0 and passes.
        if ((mask & 8) != 0 && now - Math.max(record.shownAt, record.closedAt) < place.interval * 1000L) {
            return 8;
        }
        return 0;
    }

    public synchronized void recordShown(String id) {
        ShowRecord record = record(id);
        long now = System.currentTimeMillis();
        // The first show on a new day restarts the count at 1, since showsOn gives 0 when the last
        // show was on another day.
        record.shows = record.showsOn(now) + 1;
        record.shownAt = now;
    }

    /**
     * Called when the place's ad is closed.
     */
    public synchronized void recordClosed(String id) {
        record(id).closedAt = System.currentTimeMillis();
    }

    private ShowRecord record(String id) {
        ShowRecord record = records.get(id);
        if (record == null) {
            record = new ShowRecord();
            records.put(id, record);
        }
        return record;
    }

    /**
     * Kept in memory only, so counts start over with each run.
     */
    private static class ShowRecord {
        int shows;
        long shownAt;
        long closedAt;

        int showsOn(long now) {
            return TimeUtil.isSameDay(shownAt, now) ? shows : 0;
        }
    }
}
