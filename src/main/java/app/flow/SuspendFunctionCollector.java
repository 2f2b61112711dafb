/*
 * A collector that hands each value to its delegate; a d7.b_2.e() result passes through, and any
 * other becomes z6.s_2.a.
 */
package app.flow;

import w7.w_2;

public final class SuspendFunctionCollector implements x7.c_2 {
    private final w_2 delegate;

    public SuspendFunctionCollector(w_2 delegate) {
        this.delegate = delegate;
    }

    @Override // x7.c_2
    public Object l(Object value, c7.e_2 continuation) {
        Object result = this.delegate.a(value, continuation);
        return result == d7.b_2.e() ? result : z6.s_2.a;
    }
}
