/*
 * Gives read access to one JSON configuration entry, chosen by a RemoteConfigManager.ConfigKey,
 * and keeps it current. The constructor subscribes to the manager. On the manager's update notice,
 * onGlobalUpdate queues invalidate, which re-reads the JSON through ensureLoaded and then tells
 * this object's own listeners. Reads go through lookup, which also calls ensureLoaded, so the
 * first read parses lazily if no update has come yet. The manager instance must already exist,
 * because register uses peekInstance.
 */
package cloudconfig;

import android.content.Context;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {

    private Context context;
    private RemoteConfigManager.ConfigKey key = null;

    // lazy loaded configuration.
    private JSONObject cache = null;
    /**
     * Guards cache: true once a load attempt has finished, whether or not it parsed; only
     * invalidate clears it.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    public RemoteConfig(Context context, RemoteConfigManager.ConfigKey key) {
        this.context = context;
        this.key = key;

        register();
    }

    /**
     * Walks path one key per level: every key but the last must name a nested object, or ref turns
     * null and the loop ends with defVal. At the leaf, a Boolean, Integer, Long, Double, String,
     * JSONObject or JSONArray is returned; an absent key or any other type gives defVal. Example:
     * path {"a","b"} over {"a":{"b":5}} returns Integer 5, while {"a","c"} returns defVal.
     */
    private Object lookup(String[] path, Object defVal) {
        JSONObject ref = ensureLoaded();
        if (ref != null) {
            try {
                int i = 0;
                while (i < path.length && ref != null) {
                    if (i == path.length - 1) {
                        // reach leaf node.
                        Object val = ref.opt(path[i]);
                        if (val == null)
                            return defVal;

                        if (val instanceof Boolean)
                            return ref.optBoolean(path[i]);
                        else if (val instanceof Integer)
                            return ref.optInt(path[i]);
                        else if (val instanceof Long)
                            return ref.optLong(path[i]);
                        else if (val instanceof Double)
                            return ref.optDouble(path[i]);
                        else if (val instanceof String)
                            return ref.optString(path[i]);
                        else if (val instanceof JSONObject)
                            return ref.optJSONObject(path[i]);
                        else if (val instanceof JSONArray)
                            return ref.optJSONArray(path[i]);

                        return defVal;
                    }

                    ref = ref.optJSONObject(path[i]);
                    i++;
                }
            } catch (Exception e) {
            }
        }

        return defVal;
    }

    /**
     * Register this config to listen for global notifications.
     */
    private void register() {
        RemoteConfigManager.peekInstance().addListener(() -> onGlobalUpdate());
    }

    /**
     * Invalidate the configuration. It can be called from background thread.
     */
    private void invalidate() {
        // Clearing the flag makes ensureLoaded re-read the manager's current value, and reloading
        // before notifying means listeners read the new data without parsing on their own thread.
        loaded.set(false);
        ensureLoaded();

        notifyListeners();
    }

    private void onGlobalUpdate() {
        // Queued rather than run directly, so each reload runs on the single worker thread after
        // the current notification pass has called every listener.
        RemoteConfigManager.execute( () -> invalidate());
    }

    /**
     * Ensure the configuration is loaded before it is used. It can be called in any thread.
     */
    private JSONObject ensureLoaded() {
        // Lock-free fast path; loaded is set only after cache is assigned, so a thread that sees
        // true also sees that cache.
        if (loaded.get())
            return cache;

        synchronized (this) {
            // Checked again under the lock so two threads that both missed the fast path parse the
            // value only once.
            if (loaded.get()) {
                return cache;
            } else {
                String val = RemoteConfigManager.peekInstance().getValue(key);
                // An empty or unparseable value leaves cache as it was, null before any successful
                // parse, and loaded is still set, so nothing reloads until the next invalidate.
                if (!val.isEmpty()) {
                    try {
                        cache = new JSONObject(val);
                    } catch (Exception e) {
                    }
                }

                loaded.set(true);
                return cache;
            }
        }
    }

    private void notifyListeners() {
        final HashSet listenersCopy;

        synchronized (listeners) {
            if (listeners.isEmpty()) {
                return;
            } else {
                // Callbacks run on a copy outside the lock, so a listener may add listeners
                // without disturbing this loop.
                listenersCopy = new HashSet(listeners);
            }
        }

        for (Iterator it = listenersCopy.iterator(); it.hasNext(); ) {
            Listener l = (Listener) it.next();
            l.onChanged();
        }

    }

    // ===========================================
    // Operations for managing listeners
    // ===========================================
    public static interface Listener {
        public void onChanged();
    }

    private HashSet listeners = new HashSet();
    public void addListener(Listener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }


    // ===========================================
    // Public API for disclosing configurations
    // ===========================================
    public JSONArray getJSONArray(String key) {
        try {
            // A value of another type makes the cast throw; the catch turns that into null, as for
            // a missing key.
            return (JSONArray) lookup(new String[] {key}, null);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject getJSONObject(String key) {
        try {
            return (JSONObject) lookup(new String[]{key}, null);
        } catch (Exception e) {
            return null;
        }
    }
}
