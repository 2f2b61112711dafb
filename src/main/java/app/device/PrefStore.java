/*
 * Wraps one private SharedPreferences file. Reads go straight to the file, while writes build up
 * on a single editor until commit().
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file. Setters only stage values on one shared editor, so nothing is
 * persisted until commit() is called.
 */
public class PrefStore {
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;

    public PrefStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The editor is made once and reused, so values from several setter calls are saved
        // together.
        editor = prefs.edit();
    }

    public int getInt(String key, int dft) {
        // The getters read saved values only, so a value that is staged but not yet committed is
        // not seen here.
        return prefs.getInt(key, dft);
    }

    public float getFloat(String key, float dft) {
        return prefs.getFloat(key, dft);
    }

    public boolean getBoolean(String key, boolean dft) {
        return prefs.getBoolean(key, dft);
    }

    public PrefStore putInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    public PrefStore putFloat(String key, float value) {
        editor.putFloat(key, value);
        return this;
    }

    public PrefStore putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    public void commit() {
        // Writes synchronously, on the calling thread.
        editor.commit();
    }
}
