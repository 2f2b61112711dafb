/*
 * Accessor giving a nested Scope and a two-argument dispatch call.
 */
package app.contracts;

import l7.p_2;

public interface Dispatcher extends Accessor, p_2 {
    Scope scope();
    Object dispatch(Object input, Object other);

    public interface Scope extends ComponentCallback, p_2 {
    }
}
