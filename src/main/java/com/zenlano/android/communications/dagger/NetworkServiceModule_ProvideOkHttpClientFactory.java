/*
 * Supplies an OkHttpClient to the dependency graph by delegating to
 * NetworkServiceModule.provideOkHttpClient. The module and the interceptor provider are only
 * stored at construction, and nothing is built until get() runs. Each get() call asks the provider
 * for an HttpLoggingInterceptor and delegates again, so this class never caches a client itself.
 */
package com.zenlano.android.communications.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkServiceModule_ProvideOkHttpClientFactory
    implements Factory<OkHttpClient> {
  private final NetworkServiceModule module;

  private final Provider<HttpLoggingInterceptor> loggingProvider;

  public NetworkServiceModule_ProvideOkHttpClientFactory(
      NetworkServiceModule module, Provider<HttpLoggingInterceptor> loggingProvider) {
    this.module = module;
    this.loggingProvider = loggingProvider;
  }

  @Override
  public OkHttpClient get() {
    // The interceptor provider is resolved on every call, so whether the same interceptor is
    // reused depends on that provider, not on this factory.
    return provideOkHttpClient(module, loggingProvider.get());
  }

  public static NetworkServiceModule_ProvideOkHttpClientFactory create(
      NetworkServiceModule module, Provider<HttpLoggingInterceptor> loggingProvider) {
    return new NetworkServiceModule_ProvideOkHttpClientFactory(module, loggingProvider);
  }

  /** Proxies {@link NetworkServiceModule#provideOkHttpClient(HttpLoggingInterceptor)}. */
  public static OkHttpClient provideOkHttpClient(
      NetworkServiceModule instance, HttpLoggingInterceptor logging) {
    // If the module method returns null, checkNotNullFromProvides throws instead of handing null
    // to whatever injects the client.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(logging));
  }
}
