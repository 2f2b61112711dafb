/*
 * A cancellation exception carrying a value that checkAbortToken compares by identity;
 * fillInStackTrace sets an empty stack, so creating one captures no frames.
 */
package app.flow;

import java.util.concurrent.CancellationException;

public final class AbortFlowException extends CancellationException {
    public final transient Object value;

    public AbortFlowException(Object obj) {
        super("Flow was aborted, no more elements needed");
        this.value = obj;
    }

    @Override // java.lang.Throwable
    public Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
