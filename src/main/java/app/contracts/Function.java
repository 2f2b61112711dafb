/*
 * Accessor whose get maps one input object to a result.
 */
package app.contracts;

import l7.l_2;

public interface Function extends Accessor, l_2 {
    Object get(Object input);
}
