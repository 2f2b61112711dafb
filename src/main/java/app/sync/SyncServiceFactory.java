/*
 * Dependency-injection factory for SyncService: it holds nine providers, and get() reads each once
 * per call and passes the values in constructor order to createService. The static create and
 * createService build the factory, or a service from already-resolved values, without going
 * through get(). Argument position is the only link between a provider and its constructor slot,
 * so adding or reordering a dependency means changing the fields, the constructor and both static
 * methods together.
 */
package app.sync;

import android.content.Context;

import app.backend.BackendRegistry;

import java.util.concurrent.Executor;

import app.inject.Provider;

import app.store.SyncConfig;
import app.store.Synchronizer;
import app.guard.Guard;
import app.time.Clock;
import app.di.Factory;

public final class SyncServiceFactory implements Factory<SyncService> {
  private final Provider<Context> contextProvider;
  private final Provider<BackendRegistry> configProvider;
  private final Provider<Synchronizer> storeProvider;
  private final Provider<EventStore> dispatcherProvider;
  private final Provider<Executor> executorProvider;
  private final Provider<Guard> uploaderProvider;
  /**
   * Both are Provider<Clock>, so the compiler cannot catch them being swapped; backoff must stay
   * before limit in every parameter list here.
   */
  private final Provider<Clock> backoffProvider;
  private final Provider<Clock> limitProvider;
  private final Provider<SyncConfig> schedulerProvider;

  public SyncServiceFactory(
      Provider<Context> contextProvider,
      Provider<BackendRegistry> configProvider,
      Provider<Synchronizer> storeProvider,
      Provider<EventStore> dispatcherProvider,
      Provider<Executor> executorProvider,
      Provider<Guard> uploaderProvider,
      Provider<Clock> backoffProvider,
      Provider<Clock> limitProvider,
      Provider<SyncConfig> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.storeProvider = storeProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.executorProvider = executorProvider;
    this.uploaderProvider = uploaderProvider;
    this.backoffProvider = backoffProvider;
    this.limitProvider = limitProvider;
    this.schedulerProvider = schedulerProvider;
  }

  public static SyncServiceFactory create(
      Provider<Context> contextProvider,
      Provider<BackendRegistry> configProvider,
      Provider<Synchronizer> storeProvider,
      Provider<EventStore> dispatcherProvider,
      Provider<Executor> executorProvider,
      Provider<Guard> uploaderProvider,
      Provider<Clock> backoffProvider,
      Provider<Clock> limitProvider,
      Provider<SyncConfig> schedulerProvider) {
    return new SyncServiceFactory(
        contextProvider,
        configProvider,
        storeProvider,
        dispatcherProvider,
        executorProvider,
        uploaderProvider,
        backoffProvider,
        limitProvider,
        schedulerProvider);
  }

  /**
   * Builds a service directly from resolved dependencies; get() uses it, and callers without
   * providers can too.
   */
  public static SyncService createService(
      Context context,
      BackendRegistry config,
      Synchronizer store,
      EventStore dispatcher,
      Executor executor,
      Guard uploader,
      Clock backoff,
      Clock limit,
      SyncConfig scheduler) {
    return new SyncService(
        context,
        config,
        store,
        dispatcher,
        executor,
        uploader,
        backoff,
        limit,
        scheduler);
  }

  @Override
  public SyncService get() {
    // A new SyncService is built on each call; whether its dependencies are shared depends on what
    // each provider returns.
    return createService(
        contextProvider.get(),
        configProvider.get(),
        storeProvider.get(),
        dispatcherProvider.get(),
        executorProvider.get(),
        uploaderProvider.get(),
        backoffProvider.get(),
        limitProvider.get(),
        schedulerProvider.get());
  }
}
