/*
 * Dependency-injection factory for EventScheduler. It keeps one Provider for each of the
 * scheduler's five dependencies. get resolves all of them at call time, casts each to its expected
 * type and hands them to newInstance, which calls the EventScheduler constructor. create wraps a
 * set of providers in a factory, and newInstance can also be called directly with ready objects.
 */
package transport;

import app.sync.EventStore;

import backend.BackendRegistry;

import inject.Factory;

import java.util.concurrent.Executor;

import persistence.Synchronizer;

import synchronization.Guard;

import providers.Provider;

public final class EventSchedulerFactory implements Factory {
    /**
     * Each field holds a Provider, not the dependency itself, so nothing is resolved until get.
     */
    private final Provider executor;

    private final Provider backendRegistry;

    private final Provider eventStore;

    private final Provider synchronizer;

    private final Provider guard;

    public EventSchedulerFactory(
            Provider executor,
            Provider backendRegistry,
            Provider eventStore,
            Provider synchronizer,
            Provider guard
    ) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
        this.guard = guard;
    }

    public static EventSchedulerFactory create(
            Provider executor,
            Provider backendRegistry,
            Provider eventStore,
            Provider synchronizer,
            Provider guard
    ) {
        return new EventSchedulerFactory(executor, backendRegistry, eventStore, synchronizer, guard);
    }

    public static EventScheduler newInstance(
            Executor executor,
            BackendRegistry backendRegistry,
            EventStore eventStore,
            Synchronizer synchronizer,
            Guard guard
    ) {
        return new EventScheduler(
                executor,
                backendRegistry,
                eventStore,
                synchronizer,
                guard
        );
    }

    @Override
    public EventScheduler get() {
        // Every get asks each provider again and builds a new EventScheduler; a provider yielding
        // the wrong type fails here with a ClassCastException.
        return newInstance(
                (Executor) executor.get(),
                (BackendRegistry) backendRegistry.get(),
                (EventStore) eventStore.get(),
                (Synchronizer) synchronizer.get(),
                (Guard) guard.get()
        );
    }
}
