/*
 * A single shared zero-length array that callers needing an empty one can reuse.
 */
package app.flow;

public abstract class EmptyCollectors {
    public static final c7.e_2[] EMPTY_COLLECTORS = new c7.e_2[0];
}
