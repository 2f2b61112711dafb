/*
 * Runs a collect function under a given context. withContextCollect applies oldValue through
 * k0_2.i and calls collect with a CallerFrameContinuation that reports that context. It then
 * restores through k0_2.f in a finally block, so the restore happens even when collect throws.
 * ensureCollector wraps any collector except a SuspendFunctionCollector in a ContextCollector.
 */
package app.flow;

import m7.z_2;

import z7.k0_2;

public abstract class FlowUtilsKt {
    public static final x7.c_2 ensureCollector(x7.c_2 collector, c7.i_2 context) {
        return wrapCollector(collector, context);
    }

    public static final Object withContextCollect(c7.i_2 context, Object newValue, Object oldValue, l7.p_2 collect, c7.e_2 completion) {
        Object result;
        Object oldConstraints = k0_2.i(context, oldValue);
        try {
            CallerFrameContinuation continuation = new CallerFrameContinuation(completion, context);

            if (collect instanceof e7.a_2) {
                result = ((l7.p_2) z_2.a(collect, 2)).k(newValue, continuation);
            } else {
                result = d7.b_2.d(collect, newValue, continuation);
            }
        } finally {
            k0_2.f(context, oldConstraints);
        }
        // When the result equals d7.b_2.e(), e7.h_2.c receives the original completion, not the
        // wrapper.
        if (result == d7.b_2.e()) {
            e7.h_2.c(completion);
        }
        return result;
    }

    public static Object withContextCollectDefault(c7.i_2 context, Object newValue, Object oldValue, l7.p_2 collect, c7.e_2 completion, int mask, Object ignored) {
        // Bit 4 replaces oldValue with k0_2.g(context); mask 0 keeps the caller's value, and the
        // ignored parameter is never read.
        if ((mask & 4) != 0) {
            oldValue = k0_2.g(context);
        }
        return withContextCollect(context, newValue, oldValue, collect, completion);
    }

    private static final x7.c_2 wrapCollector(x7.c_2 collector, c7.i_2 context) {
        return collector instanceof SuspendFunctionCollector ? collector : new ContextCollector(collector, context);
    }
}
