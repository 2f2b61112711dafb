/*
 * A shared singleton whose g discards its result and whose context is always c7.j_2.q.
 */
package app.flow;

final class NoOpContinuation implements c7.e_2 {
    public static final NoOpContinuation INSTANCE = new NoOpContinuation();
    private static final c7.i_2 EMPTY_CONTEXT = c7.j_2.q;

    private NoOpContinuation() {
    }

    @Override // c7.e_2
    public void g(Object result) {
    }

    @Override // c7.e_2
    public c7.i_2 getContext() {
        return EMPTY_CONTEXT;
    }
}
