/*
 * Exposes a single fixed int constant, contentViewId, to other classes.
 */
package app.sipcall;

public abstract class AppResources {

    public static final int contentViewId = 2131820800;
}
