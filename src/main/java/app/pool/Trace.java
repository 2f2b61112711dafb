/*
 * Every method is empty, so tracing calls have no effect and their arguments are ignored.
 */
package app.pool;

public abstract class Trace {

    public static void beginSection(String sectionName) {
    }

    public static void beginSectionWith(String sectionName, Object arg1) {
    }

    public static void logEvent(String eventName, Object arg1, Object arg2, Object arg3) {
    }

    public static void endSection() {
    }
}
