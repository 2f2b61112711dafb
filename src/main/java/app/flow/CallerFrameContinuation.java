/*
 * Wraps a delegate, forwarding g to it unchanged, while getContext reports the caller context
 * given at construction; c exposes the delegate only when it is an e7.e_2, otherwise null.
 */
package app.flow;

final class CallerFrameContinuation implements c7.e_2, e7.e_2 {
    private final c7.i_2 callerContext;
    private final c7.e_2 delegate;

    public CallerFrameContinuation(c7.e_2 delegate, c7.i_2 callerContext) {
        this.delegate = delegate;
        this.callerContext = callerContext;
    }

    @Override
    public e7.e_2 c() {
       return this.delegate instanceof e7.e_2 ? (e7.e_2)this.delegate : null;
    }

    @Override
    public void g(Object result) {
        this.delegate.g(result);
    }

    @Override
    public c7.i_2 getContext() {
      return this.callerContext;
    }
}
