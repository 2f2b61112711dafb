/*
 * Moves event scheduling off the caller's thread: schedule returns at once and the work runs on
 * the injected Executor. There it looks up the backend named by the TransportContext and lets it
 * decorate the payload. Then, inside the Guard's critical section, it persists the payload through
 * the Synchronizer and schedules the context in the EventStore. The outcome goes to the
 * TransportCallback: null on success, or the exception that stopped the work.
 */
package transport;

import app.sync.EventStore;

import scheduling.TransportCallback;

import runtime.EventPayload;
import runtime.TransportContext;
import runtime.TransportRuntime;

import backend.BackendRegistry;
import backend.TransportBackend;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import persistence.Synchronizer;

import synchronization.Guard;

public class EventScheduler implements ScrollAnimator {
    
    /**
     * Logs under the TransportRuntime class name rather than this class's.
     */
    private static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final EventStore eventStore;
    private final Synchronizer synchronizer;
    private final Guard guard;

    public EventScheduler(
            Executor executor,
            BackendRegistry backendRegistry,
            EventStore eventStore,
            Synchronizer synchronizer,
            Guard guard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
        this.guard = guard;
    }

    @Override
    public void schedule(TransportContext transportContext, EventPayload eventPayload, TransportCallback transportCallback) {
        executor.execute(
                () -> {
                    try {
                        TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
                        // An unregistered backend name is reported to the callback as an
                        // IllegalArgumentException, and nothing is persisted or scheduled.
                        if (backend == null) {
                            String message =
                                    String.format(
                                            "Transport backend '%s' is not registered",
                                            transportContext.getBackendName());
                            LOGGER.warning(message);
                            transportCallback.onSchedule(new IllegalArgumentException(message));
                            return;
                        }
                        EventPayload payload = backend.decorate(eventPayload);
                        // Both steps run inside one runCriticalSection call: the decorated payload
                        // is persisted first, then the store's schedule is called with 1 as its
                        // second argument.
                        guard.runCriticalSection(
                                () -> {
                                    synchronizer.persist(transportContext, payload);
                                    eventStore.schedule(transportContext, 1);
                                    return null;
                                });
                        transportCallback.onSchedule(null);
                    } catch (Exception e) {
                        LOGGER.warning("Error scheduling event " + e.getMessage());
                        transportCallback.onSchedule(e);
                    }
                });
    }
}
