// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served). The
// console is the data file remoteconfig/console.json in stubs/resources (one entry per key; an
// object or array is taken as its JSON text). fetchAndActivate reads it after a short delay on the
// main looper, as a network fetch would answer later, makes its values active and completes TRUE
// when they changed. getString gives the active value, else the default, else "".
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final long FETCH_DELAY_MS = 500;
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> consoleChanges = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Stand-in control for tests: a value changed in the console, taken by the next fetch. */
    public void setConsoleValue(String key, String value) {
        synchronized (consoleChanges) {
            consoleChanges.put(key, value);
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Settings such as the fetch interval are ignored, so every fetch reads the console.
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                result.setResult(activate(readConsole()));
            } catch (Exception e) {
                result.setException(e);
            }
        }, FETCH_DELAY_MS);
        return result.getTask();
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    private synchronized Boolean activate(Map<String, String> values) {
        boolean changed = !values.equals(active);
        active.clear();
        active.putAll(values);
        return changed;
    }

    private Map<String, String> readConsole() throws Exception {
        Map<String, String> values = new HashMap<>();
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remoteconfig/console.json")) {
            if (in != null) {
                JSONObject console = new JSONObject(readAll(in));
                for (Iterator<String> keys = console.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, console.get(key).toString());
                }
            }
        }
        synchronized (consoleChanges) {
            values.putAll(consoleChanges);
        }
        return values;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
