/*
 * Accessor whose no-argument get supplies an object on demand.
 */
package app.contracts;

public interface Provider extends Accessor, l7.a_2 {
    Object get();
}
