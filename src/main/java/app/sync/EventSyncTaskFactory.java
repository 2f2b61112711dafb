/*
 * Dependency-injection factory for EventSyncTask: get() asks each of the four providers for a
 * value once per call and passes the values, in constructor order, to createTask. The static
 * create and createTask let callers build the factory or a task directly; createTask can reach
 * EventSyncTask's package-private constructor because both classes share this package.
 */
package app.sync;

import java.util.concurrent.Executor;

import app.inject.Provider;

import app.store.Synchronizer;
import app.guard.Guard;
import app.di.Factory;

public final class EventSyncTaskFactory implements Factory<EventSyncTask> {
  private final Provider<Executor> executorProvider;
  private final Provider<Synchronizer> storeProvider;
  private final Provider<EventStore> dispatcherProvider;
  private final Provider<Guard> uploaderProvider;

  public EventSyncTaskFactory(
      Provider<Executor> executorProvider,
      Provider<Synchronizer> storeProvider,
      Provider<EventStore> dispatcherProvider,
      Provider<Guard> uploaderProvider) {
    this.executorProvider = executorProvider;
    this.storeProvider = storeProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.uploaderProvider = uploaderProvider;
  }

  public static EventSyncTaskFactory create(
      Provider<Executor> executorProvider,
      Provider<Synchronizer> storeProvider,
      Provider<EventStore> dispatcherProvider,
      Provider<Guard> uploaderProvider) {
    return new EventSyncTaskFactory(
        executorProvider, storeProvider, dispatcherProvider, uploaderProvider);
  }

  public static EventSyncTask createTask(
      Executor executor, Synchronizer store, EventStore dispatcher, Guard uploader) {
    return new EventSyncTask(executor, store, dispatcher, uploader);
  }

  @Override
  public EventSyncTask get() {
    // Providers are read on every call, so whether tasks share dependencies depends on what each
    // provider returns.
    return createTask(
        executorProvider.get(),
        storeProvider.get(),
        dispatcherProvider.get(),
        uploaderProvider.get());
  }
}
