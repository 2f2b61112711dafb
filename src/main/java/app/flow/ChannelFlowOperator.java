/*
 * An operator over a flow with a context, capacity and overflow setting; create copies it with new
 * settings, and flowCollect passes the collector straight to the flow.
 */
package app.flow;

public final class ChannelFlowOperator extends ChannelFlowOperatorBase {
    /**
     * Each mask bit swaps in a default, e.g. mask 6 gives c7.j_2.q and capacity -3 while keeping
     * onBufferOverflow; defaultMarker is not read.
     */
    public ChannelFlowOperator(x7.b_2 flow, c7.i_2 context, int capacity, w7.a_2 onBufferOverflow, int mask, m7.e_2 defaultMarker) {
        this(flow, (mask & 2) != 0 ? c7.j_2.q : context, (mask & 4) != 0 ? -3 : capacity, (mask & 8) != 0 ? w7.a_2.SUSPEND : onBufferOverflow);
    }

    @Override // app.flow.ChannelFlowOperatorBase
    protected ChannelFlow create(c7.i_2 context, int capacity, w7.a_2 onBufferOverflow) {
        return new ChannelFlowOperator(flow, context, capacity, onBufferOverflow);
    }

    @Override // app.flow.ChannelFlowOperatorBase
    protected Object flowCollect(x7.c_2 collector, c7.e_2 completion) {
        Object obj = flow.a(collector, completion);
        return obj == d7.b_2.e() ? obj : z6.s_2.a;
    }

    public ChannelFlowOperator(x7.b_2 flow, c7.i_2 context, int capacity, w7.a_2 onBufferOverflow) {
        super(flow, context, capacity, onBufferOverflow);
    }
}
