/*
 * Replays stored events: syncEvents returns at once, and later, on the executor and inside the
 * block given to uploader.runGuarded, it loads every TransportContext from the Synchronizer and
 * passes each to EventStore.schedule with 1 as the second argument.
 */
package app.sync;

import app.transport.TransportContext;

import java.util.concurrent.Executor;

import app.store.Synchronizer;
import app.guard.Guard;

public class EventSyncTask {
    private final Executor executor;
    private final Synchronizer eventStore;
    private final EventStore dispatcher;
    private final Guard uploader;

    EventSyncTask(Executor executor, Synchronizer eventStore, EventStore dispatcher, Guard uploader) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.dispatcher = dispatcher;
        this.uploader = uploader;
    }

    public void syncEvents() {
        executor.execute(() -> uploader.runGuarded(() -> {
            for (TransportContext event : (Iterable<TransportContext>) eventStore.loadContexts()) {
                dispatcher.schedule(event, 1);
            }
            return null;
        }));
    }
}
