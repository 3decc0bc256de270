/*
 * Supplies an HttpLoggingInterceptor by calling
 * NetworkServiceModule.provideOkHttpLoggingInterceptor on the stored module. It has no other
 * inputs, and each get() delegates afresh without caching, so any reuse comes from the module or
 * the scope that wraps this factory.
 */
package com.zenlano.android.communications.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkServiceModule_ProvideOkHttpLoggingInterceptorFactory
    implements Factory<HttpLoggingInterceptor> {
  private final NetworkServiceModule module;

  public NetworkServiceModule_ProvideOkHttpLoggingInterceptorFactory(
      NetworkServiceModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideOkHttpLoggingInterceptor(module);
  }

  public static NetworkServiceModule_ProvideOkHttpLoggingInterceptorFactory create(
      NetworkServiceModule module) {
    return new NetworkServiceModule_ProvideOkHttpLoggingInterceptorFactory(module);
  }

  /**
   * Proxies {@link NetworkServiceModule#provideOkHttpLoggingInterceptor()}.
   */
  public static HttpLoggingInterceptor provideOkHttpLoggingInterceptor(
      NetworkServiceModule instance) {
    // checkNotNullFromProvides turns a null return from the module method into an exception at
    // injection time.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpLoggingInterceptor());
  }
}
