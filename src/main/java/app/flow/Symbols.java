/*
 * Three shared tokens, each created once with its own label.
 */
package app.flow;

import z7.d0_2;

public abstract class Symbols {
    public static final d0_2 NULL_TOKEN = new d0_2("NULL");
    public static final d0_2 UNINITIALIZED_TOKEN = new d0_2("UNINITIALIZED");
    public static final d0_2 DONE_TOKEN = new d0_2("DONE");
}
