/*
 * Dependency-injection factory for the EventStore. get resolves the Context, Synchronizer,
 * SchemaConfig and Clock from its four providers and passes them to provideEventStore.
 * provideEventStore builds the store through EventStoreModule.create and passes it through
 * Preconditions.checkNotNull, with a message for a null result. create wraps a set of providers in
 * a new factory.
 */
package transport;

import android.content.Context;

import app.sync.EventStore;
import app.sync.SchemaConfig;

import inject.Factory;
import inject.Preconditions;

import persistence.Synchronizer;

import time.Clock;

import providers.Provider;

public final class EventStoreFactory implements Factory {
    private final Provider context;

    private final Provider synchronizer;

    private final Provider schemaConfig;

    private final Provider clock;

    public EventStoreFactory(
            Provider context,
            Provider synchronizer,
            Provider schemaConfig,
            Provider clock
    ) {
        this.context = context;
        this.synchronizer = synchronizer;
        this.schemaConfig = schemaConfig;
        this.clock = clock;
    }

    public static EventStoreFactory create(
            Provider context,
            Provider synchronizer,
            Provider schemaConfig,
            Provider clock
    ) {
        return new EventStoreFactory(context, synchronizer, schemaConfig, clock);
    }

    public static EventStore provideEventStore(
            Context context,
            Synchronizer synchronizer,
            SchemaConfig schemaConfig,
            Clock clock
    ) {
        return (EventStore) Preconditions.checkNotNull(EventStoreModule.create(context, synchronizer, schemaConfig, clock), "Cannot return null from a non-@Nullable @Provides method");
    }


    @Override
    public EventStore get() {
        // On every call the providers are queried left to right, from context to clock, and each
        // result is cast to its type, so a mismatch fails here with a ClassCastException.
        return provideEventStore((Context) context.get(),
                (Synchronizer) synchronizer.get(),
                (SchemaConfig) schemaConfig.get(),
                (Clock) clock.get());
    }
}
