/*
 * Pairs a failure throwable with a delegate context. Each of its four context methods forwards to
 * the delegate, so it behaves like that context while exposing the failure in a public field.
 */
package app.flow;

public final class ExceptionContext implements c7.i_2 {
    public final Throwable failure;

    private final c7.i_2 delegate;

    public ExceptionContext(Throwable failure, c7.i_2 delegate) {
        this.delegate = delegate;
        this.failure = failure;
    }

    @Override
    public Object b0(Object init, l7.p_2 operation) {
        return this.delegate.b0(init, operation);
    }

    @Override
    public c7.i_2.b_2 d(c7.i_2.c_2 key) {
        return this.delegate.d(key);
    }

    @Override
    public c7.i_2 p(c7.i_2.c_2 key) {
        return this.delegate.p(key);
    }

    @Override
    public c7.i_2 w(c7.i_2 context) {
        return this.delegate.w(context);
    }
}
