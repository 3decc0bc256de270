/*
 * Builds a BackupService through WebServicesModule.provideBackupService, feeding it an
 * OkHttpClient and an IApplication taken from two providers only when get() runs. The static
 * create method is how a component obtains the factory. The static provideBackupService lets a
 * caller pass the module and both instances directly, without going through providers.
 */
package com.zenlano.android.communications.dagger;

import com.zenlano.android.communications.backups.BackupService;
import com.zenlano.interfaces.IApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class WebServicesModule_ProvideBackupServiceFactory
    implements Factory<BackupService> {
  private final WebServicesModule module;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<IApplication> applicationProvider;

  public WebServicesModule_ProvideBackupServiceFactory(
      WebServicesModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<IApplication> applicationProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BackupService get() {
    // Java evaluates the arguments left to right, so the HTTP client provider is resolved before
    // the application provider on each call, and both are asked again every time.
    return provideBackupService(module, httpClientProvider.get(), applicationProvider.get());
  }

  public static WebServicesModule_ProvideBackupServiceFactory create(
      WebServicesModule module,
      Provider<OkHttpClient> httpClientProvider,
      Provider<IApplication> applicationProvider) {
    return new WebServicesModule_ProvideBackupServiceFactory(
        module, httpClientProvider, applicationProvider);
  }

  /**
   * Proxies {@link WebServicesModule#provideBackupService(OkHttpClient, IApplication)}.
   */
  public static BackupService provideBackupService(
      WebServicesModule instance, OkHttpClient httpClient, IApplication app) {
    // A null BackupService from the module becomes an exception here instead of reaching
    // consumers.
    return Preconditions.checkNotNullFromProvides(instance.provideBackupService(httpClient, app));
  }
}
