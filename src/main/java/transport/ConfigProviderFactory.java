/*
 * Dependency-injection factory that builds a SchemaConfig from a Clock. get takes the Clock from
 * the stored provider and calls provideSchemaConfig. That method calls SchemaConfigModule.create
 * anew on every call and passes the result through Preconditions.checkNotNull, with a message for
 * a null result.
 */
package transport;

import app.sync.SchemaConfig;

import inject.Factory;
import inject.Preconditions;

import time.Clock;

import providers.Provider;

public final class ConfigProviderFactory implements Factory {
    private final Provider provider;

    public ConfigProviderFactory(Provider provider) {
        this.provider = provider;
    }

    public static SchemaConfig provideSchemaConfig(Clock clock) {
        return (SchemaConfig) Preconditions.checkNotNull(SchemaConfigModule.create(clock), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ConfigProviderFactory create(Provider provider) {
        return new ConfigProviderFactory(provider);
    }

    @Override
    public SchemaConfig get() {
        return provideSchemaConfig((Clock) provider.get());
    }
}
