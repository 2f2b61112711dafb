/*
 * Rethrows the exception unless its value is the very same object as token.
 */
package app.flow;

public abstract class AbortFlowExceptionKt {
    public static final void checkAbortToken(AbortFlowException exception, Object token) {
        if (exception.value != token) {
            throw exception;
        }
    }
}
