/*
 * A flow that fuse can combine with a new context, capacity and overflow setting. DefaultImpls
 * fills in defaults by mask bit: 1 for context, 2 for capacity -3 and 4 for SUSPEND; e.g. mask 3
 * replaces context and capacity.
 */
package app.flow;

public interface FusibleFlow extends x7.b_2 {

    abstract class DefaultImpls {
        public static x7.b_2 fuse(FusibleFlow fusibleFlow, c7.i_2 context, int capacity, w7.a_2 onBufferOverflow, int mask, Object defaultMarker) {
            if (defaultMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            return fusibleFlow.fuse((mask & 1) != 0 ? c7.j_2.q : context, (mask & 2) != 0 ? -3 : capacity, (mask & 4) != 0 ? w7.a_2.SUSPEND : onBufferOverflow);
        }
    }

    public x7.b_2 fuse(c7.i_2 context, int capacity, w7.a_2 onBufferOverflow);
}
