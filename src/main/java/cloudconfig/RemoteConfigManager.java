/*
 * Holds the process-wide Firebase Remote Config client and serves named string values from it,
 * with an encrypted local backup. getInstance must create the singleton and init must run before
 * getValue or execute, since init creates both the Firebase client and the single worker thread.
 * init loads the backup, pushes it once as Firebase defaults and starts a fetch; a successful
 * activation is handed to the worker thread, which tells every registered listener, such as each
 * RemoteConfig, to reload.
 */
package cloudconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.account.CallSettings;

import app.device.EncryptedAssetReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides remote configuration feature based on FirebaseRemoteConfig.
 */
public class RemoteConfigManager {

    /**
     * Set by getInstance; peekInstance returns it without creating it, so it is null until
     * getInstance has run.
     */
    private static RemoteConfigManager instance = null;

    private FirebaseRemoteConfig firebaseConfig = null;
    private Context context;

    // handle remote config works on thread.
    private ExecutorService executor = null;

    /**
     * Backup values keyed by Firebase parameter name, each a JSON object as a string; empty until
     * init loads them.
     */
    private HashMap cachedValues = new HashMap();

    private RemoteConfigManager(Context context) {
        this.context = context;
    }

    public static RemoteConfigManager getInstance(Context context) {
        // Creation is unsynchronized, and the context from the first call is the one kept; later
        // contexts are ignored.
        if (instance == null) {
            instance = new RemoteConfigManager(context);
        }
        return instance;
    }

    public static void execute(Runnable task) {
        // A task is dropped while no instance exists; otherwise it runs on the one worker thread,
        // so tasks run one at a time in submission order.
        if (task != null && peekInstance() != null)
            peekInstance().executor.execute(task);
    }

    public static RemoteConfigManager peekInstance() {
        return instance;
    }


    /**
     * Called when Firebase Remote Config has just completed an update
     * and should notify all subscribers. All operations happen on the
     * internal worker thread.
     */
    private void onRemoteUpdate() {
        notifyListeners();
    }

    /**
     * Handle the fetching task's completion and notify the listener so they can interact with
     * the activated data.
     */
    private void handleFetchResult(final Task task) {
        // Listeners are told only when the task succeeded and its result is TRUE, meaning fetched
        // values were activated.
        if (task != null && task.isSuccessful() && task.getResult() == Boolean.TRUE) {
            execute(() -> onRemoteUpdate());
        }
    }

    private void notifyListeners() {
        final HashSet listenersCopy;

        synchronized (listeners) {
            if (listeners.isEmpty()) {
                return;
            } else {
                // Copied under the lock so listeners run without holding it and may register
                // others meanwhile.
                listenersCopy = new HashSet(listeners);
            }
        }

        for (Iterator it = listenersCopy.iterator(); it.hasNext(); ) {
            Listener l = (Listener)it.next();
            l.onUpdated();
        }
    }

    /**
     * For cache data from local, just for backup.
     */
    private HashMap loadCachedValues() {
        HashMap rVal = new HashMap();

        EncryptedAssetReader reader = new EncryptedAssetReader(context);
        // When loadDecrypted returns null, the backup is an empty map.
        byte[] buf = reader.loadDecrypted("cloud.dat");
        if (buf == null)
            return rVal;

        String s = new String(buf);
        try {
            JSONObject jo = new JSONObject(s);
            Iterator i = jo.keys();
            while (i.hasNext()) {
                String key = (String)i.next();
                // getJSONObject throws when a top-level value is not an object; the catch below
                // then ends the loop, keeping only entries already read.
                JSONObject cfg = jo.getJSONObject(key);
                if (cfg != null)
                    rVal.put(key, cfg.toString());
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return rVal;
    }

    // =======================================
    // Update operations
    // =======================================
    public static interface Listener {
        public void onUpdated();
    }

    private HashSet listeners = new HashSet();

    public void addListener(Listener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public enum ConfigKey {
        ID_AdPosCfg,
        ID_AdEvent,
    }

    public String getValue(ConfigKey id) {
        String val = "";
        switch (id) {
            case ID_AdPosCfg:
                val = firebaseConfig.getString("AdPosCfg");
                // The Firebase value wins; the backup is used only when it is empty.
                if (val.isEmpty() && cachedValues.containsKey("AdPosCfg")) {
                    val = (String) cachedValues.get("AdPosCfg");
                }
                break;
            case ID_AdEvent:
                val = firebaseConfig.getString("AdEvent");
                if (val.isEmpty() && cachedValues.containsKey("AdEvent")) {
                    val = (String) cachedValues.get("AdEvent");
                }
                break;
            default:
                return val;
        }

        return val;
    }

    public void init() {
        executor = Executors.newFixedThreadPool(1);
        firebaseConfig = FirebaseRemoteConfig.getInstance();

        // Fetches are throttled to at most one per 3 * 60 * 60 = 10800 seconds, three hours.
        FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3 * 60 * 60).build();
        firebaseConfig.setConfigSettingsAsync(config);

        cachedValues = loadCachedValues();
        //Save cached values first time when using.
        if (!CallSettings.getInstance().getBoolean("scldv", false) && cachedValues.size() > 0) {
            firebaseConfig.setDefaultsAsync(cachedValues).addOnCompleteListener( task -> {
                CallSettings.getInstance().putBoolean("scldv", true).commit();
            });
        }

        // The completion listener runs on the worker thread, so handleFetchResult and the
        // notifications it queues stay on that thread.
        firebaseConfig.fetchAndActivate().addOnCompleteListener(executor, task -> handleFetchResult(task));
    }
}
