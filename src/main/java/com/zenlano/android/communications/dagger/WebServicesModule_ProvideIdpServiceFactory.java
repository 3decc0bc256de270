/*
 * Builds an IdpService through WebServicesModule.provideIdpService, handing it an OkHttpClient and
 * an IApplication resolved from their providers each time get() is called. It follows the same
 * shape as the backup-service factory: create wraps construction, and the static provider method
 * can be called with concrete instances.
 */
package com.zenlano.android.communications.dagger;

import com.zenlano.android.communications.token.IdpService;
import com.zenlano.interfaces.IApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class WebServicesModule_ProvideIdpServiceFactory
    implements Factory<IdpService> {
  private final WebServicesModule module;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<IApplication> applicationProvider;

  public WebServicesModule_ProvideIdpServiceFactory(
      WebServicesModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<IApplication> applicationProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public IdpService get() {
    // Both providers are resolved on each call, in argument order, with the client first and the
    // application second; nothing is cached between calls.
    return provideIdpService(module, httpClientProvider.get(), applicationProvider.get());
  }

  public static WebServicesModule_ProvideIdpServiceFactory create(
      WebServicesModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<IApplication> applicationProvider) {
    return new WebServicesModule_ProvideIdpServiceFactory(
        module, httpClientProvider, applicationProvider);
  }

  /**
   * Proxies {@link WebServicesModule#provideIdpService(OkHttpClient, IApplication)}.
   */
  public static IdpService provideIdpService(
      WebServicesModule instance, OkHttpClient httpClient, IApplication app) {
    // A null IdpService from the module is rejected by checkNotNullFromProvides with an exception.
    return Preconditions.checkNotNullFromProvides(instance.provideIdpService(httpClient, app));
  }
}
