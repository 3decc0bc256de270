/*
 * Assembles the app's dependency graph. The Builder collects optional modules, fills any left
 * unset with default instances and hands them to AppComponentImpl. Injecting an RSLApplication
 * builds an AppWorkerFactory from an IdpService and a BackupService, each made with its own
 * OkHttpClient and AppModule's IApplication, and stores it on the application. Nothing is cached,
 * so each injection creates new clients and services.
 */
package com.zenlano.android.rsl.dagger;

import com.zenlano.android.communications.backups.BackupService;
import com.zenlano.android.communications.dagger.NetworkServiceModule;
import com.zenlano.android.communications.dagger.NetworkServiceModule_ProvideOkHttpClientFactory;
import com.zenlano.android.communications.dagger.NetworkServiceModule_ProvideOkHttpLoggingInterceptorFactory;
import com.zenlano.android.communications.dagger.WebServicesModule;
import com.zenlano.android.communications.dagger.WebServicesModule_ProvideBackupServiceFactory;
import com.zenlano.android.communications.dagger.WebServicesModule_ProvideIdpServiceFactory;
import com.zenlano.android.communications.token.IdpService;
import com.zenlano.android.rsl.RSLApplication;
import com.zenlano.android.rsl.RSLApplication_MembersInjector;

import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  // Same as builder().build() with no modules supplied, so every module is default-constructed.
  public static AppComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private AppModule appModule;

    private NetworkServiceModule networkServiceModule;

    private WebServicesModule webServicesModule;

    private Builder() {
    }

    /**
     * Each setter rejects null at once rather than at build time.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkServiceModule(NetworkServiceModule networkServiceModule) {
      this.networkServiceModule = Preconditions.checkNotNull(networkServiceModule);
      return this;
    }

    public Builder webServicesModule(WebServicesModule webServicesModule) {
      this.webServicesModule = Preconditions.checkNotNull(webServicesModule);
      return this;
    }

    /**
     * Modules the caller did not set are created here with their no-argument constructors, so a
     * custom module instance must be set before build to take effect.
     */
    public AppComponent build() {
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      if (networkServiceModule == null) {
        this.networkServiceModule = new NetworkServiceModule();
      }
      if (webServicesModule == null) {
        this.webServicesModule = new WebServicesModule();
      }
      return new AppComponentImpl(appModule, networkServiceModule, webServicesModule);
    }
  }

  private static final class AppComponentImpl implements AppComponent {
    private final WebServicesModule webServicesModule;

    private final NetworkServiceModule networkServiceModule;

    private final AppModule appModule;

    private final AppComponentImpl appComponentImpl = this;

    private AppComponentImpl(AppModule appModuleParam,
        NetworkServiceModule networkServiceModuleParam,
        WebServicesModule webServicesModuleParam) {

      this.webServicesModule = webServicesModuleParam;
      this.networkServiceModule = networkServiceModuleParam;
      this.appModule = appModuleParam;
    }

    /**
     * Builds the logging interceptor first and passes it with the module to create a new client.
     * idpService and backupService each call this, so they get separate clients.
     */
    private OkHttpClient okHttpClient() {
      return NetworkServiceModule_ProvideOkHttpClientFactory.provideOkHttpClient(networkServiceModule, NetworkServiceModule_ProvideOkHttpLoggingInterceptorFactory.provideOkHttpLoggingInterceptor(networkServiceModule));
    }

    private IdpService idpService() {
      // The IApplication comes through the factory's static method, which throws if AppModule
      // returns null.
      return WebServicesModule_ProvideIdpServiceFactory.provideIdpService(webServicesModule, okHttpClient(), AppModule_ProvideGenericApplicationFactory.provideGenericApplication(appModule));
    }

    private BackupService backupService() {
      return WebServicesModule_ProvideBackupServiceFactory.provideBackupService(webServicesModule, okHttpClient(), AppModule_ProvideGenericApplicationFactory.provideGenericApplication(appModule));
    }

    private AppWorkerFactory appWorkerFactory() {
      return new AppWorkerFactory(idpService(), backupService());
    }

    @Override
    public void inject(RSLApplication app) {
      injectRSLApplication(app);
    }

    /**
     * Sets the worker factory field on the application through its members injector and returns
     * the same instance.
     */
    private RSLApplication injectRSLApplication(RSLApplication instance) {
      RSLApplication_MembersInjector.injectMWorkerFactory(instance, appWorkerFactory());
      return instance;
    }
  }
}
