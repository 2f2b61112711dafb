/*
 * Works as a coroutine-context ExceptionHandler registered under ExceptionHandler.KEY.
 * handleException finds the pre-handler getter by reflection once and caches the outcome in
 * _preHandler. It then invokes the getter without a receiver and passes the exception, with the
 * current thread, to the handler it returns. On other API levels, or when any step yields nothing,
 * the call does nothing.
 */
package handler;

import android.os.Build;

import coroutinecontext.ContextElementBase;
import coroutinecontext.ExecutionContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import coroutines.ExceptionHandler;

/**
 * On API levels 26 and 27, passes an exception to the handler returned by
 * Thread.getUncaughtExceptionPreHandler, when that method exists.
 */
public final class PreHandlerExceptionHandler extends ContextElementBase implements ExceptionHandler {

    // Holds this until the lookup has run, then the found method or null.
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {
        super(ExceptionHandler.KEY);
    }

    private final Method getPreHandler() {
        Object cached = _preHandler;
        // Any value other than this means the lookup has already run; a cached null means nothing
        // usable was found, and the lookup is not retried.
        if (cached != this) {
            return (Method) cached;
        }
        Method method = null;
        try {
            Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is kept, because it is later invoked with a null
            // receiver.
            if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
                method = declaredMethod;
            }
        } catch (Throwable e) {}
        _preHandler = method;
        return method;
    }

    @Override
    public void handleException(ExecutionContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        int sdkInt = Build.VERSION.SDK_INT;
        if (Build.VERSION_CODES.O <= sdkInt && sdkInt < Build.VERSION_CODES.P) {
            Method method = getPreHandler();
            Thread.UncaughtExceptionHandler preHandler = null;
            Object result;
            if (method != null) {
                // invoke can throw IllegalAccessException or InvocationTargetException;
                // handleException declares both and lets them reach its caller.
                result = method.invoke(null);
            } else {
                result = null;
            }
            // instanceof is false for null, so a getter that returns null leads to no handler
            // call.
            if (result instanceof Thread.UncaughtExceptionHandler) {
                preHandler = (Thread.UncaughtExceptionHandler) result;
            }
            if (preHandler != null) {
                preHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
