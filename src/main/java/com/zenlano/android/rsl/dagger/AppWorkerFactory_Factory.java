/*
 * Builds an AppWorkerFactory from two providers and pulls an IdpService and a BackupService from
 * them on each get call. create wraps the providers, and newInstance builds straight from services
 * already in hand.
 */
package com.zenlano.android.rsl.dagger;

import com.zenlano.android.communications.backups.BackupService;
import com.zenlano.android.communications.token.IdpService;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppWorkerFactory_Factory implements Factory<AppWorkerFactory> {
  private final Provider<IdpService> idpServiceProvider;

  private final Provider<BackupService> backupServiceProvider;

  public AppWorkerFactory_Factory(
      Provider<IdpService> idpServiceProvider,
      Provider<BackupService> backupServiceProvider) {
    this.idpServiceProvider = idpServiceProvider;
    this.backupServiceProvider = backupServiceProvider;
  }

  @Override
  public AppWorkerFactory get() {
    // No instance is kept, so every get call yields a new AppWorkerFactory.
    return newInstance(idpServiceProvider.get(), backupServiceProvider.get());
  }

  public static AppWorkerFactory_Factory create(Provider<IdpService> idpServiceProvider,
      Provider<BackupService> backupServiceProvider) {
    return new AppWorkerFactory_Factory(idpServiceProvider, backupServiceProvider);
  }

  // Skips the providers entirely and passes the services to the constructor in
  // identity-then-backup order.
  public static AppWorkerFactory newInstance(IdpService idpService, BackupService backupService) {
    return new AppWorkerFactory(idpService, backupService);
  }
}
