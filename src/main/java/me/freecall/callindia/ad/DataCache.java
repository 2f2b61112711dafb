/*
 * Process-wide map from string id to object, reached through a lazily created singleton. put
 * replaces any earlier value for the same id, and each accessor is synchronized on the instance.
 */
package me.freecall.callindia.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide key-to-object store created at application start; getInstance returns null before
 * that.
 */
public class DataCache {

    protected static DataCache sInstance;

    /**
     * Holds strong references to values until removeData is called.
     */
    protected Map<String, Object> mObjectCache;

    protected DataCache() {
        mObjectCache = new HashMap<String, Object>();
    }

    public static DataCache createInstance() {
        if (sInstance == null) {
            sInstance = new DataCache();
        }
        return sInstance;
    }

    public static DataCache getInstance() {
        return sInstance;
    }

    public synchronized void removeData(String id) {
        mObjectCache.remove(id);
    }

    public synchronized void putData(String id, Object object) {
        mObjectCache.put(id, object);
    }

    public synchronized Object getData(String id) {
        return mObjectCache.get(id);
    }
}
