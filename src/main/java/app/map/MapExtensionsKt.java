/*
 * Returns defaultValue when values.b(key) yields null, after passing both arguments and their
 * names to j_2.e.
 */
package app.map;

import m7.j_2;

import y0.f_2;

public abstract class MapExtensionsKt {
    public static final Object getOrDefault(f_2 values, f_2.a_2 key, Object defaultValue) {
        j_2.e(values, "<this>");
        j_2.e(key, "key");
        Object value = values.b(key);
        return value == null ? defaultValue : value;
    }
}
